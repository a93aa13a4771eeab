// Stand-in for aiCharts' Axis (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A chart area with its axes: the x and y models, the screen area, the label paint and the scale.
 */
public class Axis {
    // getMode() of an axis of dates
    public static final int DATE_MODE = 1;

    public ChartModel xModel = new ChartModel();
    public ChartModel yModel = new ChartModel();
    public final Rect area = new Rect();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AxisScale scale = new AxisScale();
    private int mode;
    private CoordinateType coordinateType = CoordinateType.Cartesian;
    // false until laid out again after a change
    boolean layoutValid;
    boolean visualValid;

    public Rect getBounds() {
        return area;
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    public int getMode() {
        return mode;
    }

    public AxisScale getScale() {
        return scale;
    }

    /**
     * A change on one side (0 x, 1 y): the area is laid out again.
     */
    public static void wrapAroundEdges(Axis axis, int side) {
        if (axis != null) {
            axis.layoutValid = false;
        }
    }

    public static void invalidateVisualState(Axis axis) {
        if (axis != null) {
            axis.visualValid = false;
        }
    }
}
