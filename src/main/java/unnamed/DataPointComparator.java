package unnamed;

import java.util.Comparator;

final class DataPointComparator implements Comparator
{	
	@Override
	public final int compare(Object o1, Object o2)
	{
		DataPoint i = (DataPoint) o1;
		DataPoint j = (DataPoint) o2;
		// Ascending by value; NaN compares equal to everything.
		return i.value < j.value ? -1 : i.value > j.value ? 1 : 0;
	}
}
