// Stand-in for aiCharts' PlotContext (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * What a renderer draws one series with: the series, its axes, the canvas and the plot bounds, and
 * the mapping of values to screen points.
 */
public class PlotContext {
    public Series series;
    public Axis xAxis;
    public Axis yAxis;
    public final Rect clipRect = new Rect();
    public final Rect bounds = new Rect();
    public Canvas canvas;
    public boolean showLabels;
    // the x offsets of a point's column around its value, and of its stack
    private final Range padding = new Range(-0.4, 0.4);
    private final Range stackRange = new Range(0, 0);
    // the area the labels must keep clear of, grown by fillPath and adjustRect
    public final RectF labelArea = new RectF();

    public PointF toScreen(double valueX, double valueY) {
        return toPoint(valueX, valueY);
    }

    public PointF toPoint(double valueX, double valueY) {
        PointF point = new PointF();
        toPoint(valueX, valueY, point);
        return point;
    }

    public void toPoint(double valueX, double valueY, PointF destination) {
        new LinearMapper(bounds, xAxis.getScale(), yAxis.getScale()).mapPoint(valueX, valueY, destination);
    }

    public void toRect(double x1, double y1, double x2, double y2, RectF destination) {
        PointF a = toPoint(x1, y1);
        PointF b = toPoint(x2, y2);
        destination.set(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

    public void adjustRect(RectF rect, DataPoint point) {
        labelArea.union(rect);
    }

    public boolean isInside(float left, float top, float right, float bottom) {
        return RectF.intersects(new RectF(clipRect), new RectF(left, top, right, bottom));
    }

    public double getStackedValue(DataPoint point, int index, boolean sum) {
        return computeStackedValue(yAxis, series, point, index, sum);
    }

    public Range getStackRange() {
        return stackRange;
    }

    public Range getPadding() {
        return padding;
    }

    public void fillPath(Path path, Rect area, Marker marker) {
        RectF shape = new RectF();
        path.computeBounds(shape, true);
        if (shape.intersect(new RectF(area))) {
            labelArea.union(shape);
        }
    }

    /**
     * The x offsets of the series' stack. The stand-in charts put no series side by side.
     */
    public static Range computeStackRange(Series series, SeriesRenderer renderer, Axis axis) {
        return new Range(0, 0);
    }

    /**
     * The point's value on top of the series stacked below it; with no series stacked, its own.
     */
    public static double computeStackedValue(Axis axis, Series series, DataPoint point, int index, boolean sum) {
        return point.getValueAt(index);
    }
}
