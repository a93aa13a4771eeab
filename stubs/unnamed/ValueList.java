// Stand-in for aiCharts' ValueList (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import java.util.ArrayList;

/**
 * The points of a series, in the order of their x values.
 */
public final class ValueList {
    public final ArrayList<DataPoint> points = new ArrayList<DataPoint>();

    public int size() {
        return points.size();
    }

    public DataPoint get(int index) {
        return points.get(index);
    }

    public int indexOf(Object point) {
        return points.indexOf(point);
    }
}
