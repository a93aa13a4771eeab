/*
 * Draws open-high-low-close bars from four values per visible point. A vertical stroke at the slot
 * centre joins values 0 and 1. A tick from the left padding edge marks value 2, and a tick from
 * the right edge marks value 3. The Y range is computed over all four values.
 */
package unnamed;

import android.graphics.PointF;

/**
 * All three strokes per point use the point's own style through the shared drawer.
 */
public final class OhlcRenderer extends SeriesRenderer {

    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final boolean isStacked() {
        return true;
    }

    @Override
    public final Range getRangeFor(final Series series) {
        // Passes all four value indices so every tick lies within the Y range.
        return computeRange(this, series, 0, 1, 2, 3);
    }

    // implementation

    @Override
    public final void render(final PlotContext context) {
        Series series = context.series;
        Range padding = context.getPadding();

        // range here is the X offset of the slot centre, not a value range. Example: padding -0.4
        // and 0.4 give 0.
        double range = 0.5 * (padding.right + padding.left);
        DataPoint[] points = series.getPoints();
        int limit = points.length - 1;

        // Sweep only visible points:
        double fromX = context.xAxis.getScale().getViewStart();
        double toX = context.xAxis.getScale().getViewEnd();

        int lowerIndex = findIndexBelow(points, fromX, limit);
        int upperIndex = findIndexAbove(points, toX, lowerIndex, limit);

        PointF open = new PointF();
        PointF close = new PointF();
        PointF high = new PointF();
        PointF high2 = new PointF();
        PointF low = new PointF();
        PointF low2 = new PointF();
        drawer.begin(context);
        for (int index = lowerIndex; index <= upperIndex; ++index) {
            DataPoint point = points[index];
            context.toPoint(point.getValue() + range, point.getValueAt(0), open);
            context.toPoint(point.getValue() + range, point.getValueAt(1), close);

            // Value 2 gets a tick from the left edge at X - 0.4 in that example, ending at the
            // centre.
            context.toPoint(point.getValue() + padding.left, point.getValueAt(2), low);
            context.toPoint(point.getValue() + range, point.getValueAt(2), low2);
            // Value 3 gets a tick from the right edge back to the centre.
            context.toPoint(point.getValue() + padding.right, point.getValueAt(3), high);
            context.toPoint(point.getValue() + range, point.getValueAt(3), high2);

            drawer.drawLine(open, close, point);
            drawer.drawLine(low, low2, point);
            drawer.drawLine(high, high2, point);

        }

        drawer.context = null;
        drawer.canvas = null;
    }
}
