// Stand-in for aiCharts' ChartModel (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Rect;

/**
 * One direction of a chart area: its scale and the screen bounds it maps to.
 */
public class ChartModel {
    private final AxisScale scale = new AxisScale();
    private final Rect bounds = new Rect();

    public AxisScale getScale() {
        return scale;
    }

    public Rect getBounds() {
        return bounds;
    }
}
