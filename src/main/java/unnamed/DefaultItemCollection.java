/*
 * Supplies legend items from the series bound to the parent legend, using the legend-entry factory
 * as the combiner.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DefaultItemCollection extends ItemCollection
{
    public DefaultItemCollection()
    {
    	this(LegendEntryFactory.INSTANCE);
    }

	private DefaultItemCollection(Combiner converter)
	{
		super(converter);
	}
	

	@Override
	protected final List loadItems()
	{
		List result;
        ArrayList activeSeries = this.collectPoints();

		// One series yields its points as items, several yield the series themselves, and none
		// falls back to the base method, which returns null.
		if (activeSeries.size() == 1)
        {
			result = ((Series)activeSeries.get(0)).values.points;
        }
		else if (activeSeries.size() > 0)
        {
			result = activeSeries;
        }
		else
        {
			result = super.loadItems();
        }
		
		return result;
	}
	
	@Override
	final boolean isVisibleAt(int index)
	{
        return (index & 0x20) == 0x20 || (index & 0x10) == 0x10;
	}
}
