/*
 * Orders data points by the value at a chosen index, largest first, by negating Double.compare.
 */
package unnamed;

import java.util.Comparator;

final class ValueComparator implements Comparator {

    private int index = 0;

    ValueComparator(int index) {
        this.index = index;
    }

    @Override
    public final int compare(Object o1, Object o2) {

        DataPoint a = (DataPoint) o1;
        DataPoint b = (DataPoint) o2;
        return -Double.compare(a.getValueAt(index), b.getValueAt(index));
    }
}
