/*
 * Fills the area between a series line and the zero baseline for the points in the visible X
 * range. It builds one closed path that starts on the baseline, follows each visible point and
 * drops back to the baseline. It optionally hands that path to the context for labels, then
 * strokes and fills it through the shared drawer.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * Renderer of area symbols.
 *
 */
public final class AreaRenderer extends SeriesRenderer {

    /**
     * Shared path drawer.
     */
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final boolean isRangeClamped() {
        return true;
    }

    // implementation

    @Override
    public final void render(final PlotContext context) {
        Series series = context.series;
        DataPoint[] points = series.getPoints();
        // An area needs at least two points, so empty and single-point series draw nothing.
        if (points.length <= 1) {
            return;
        }

        Path path = new Path();
        int limit = points.length - 1;

        // Sweep only visible points:
        double fromX = context.xAxis.getScale().getViewStart();
        double toX = context.xAxis.getScale().getViewEnd();

        int lowerIndex = findIndexBelow(points, fromX, limit);
        // The upper search starts at the lower index, so the loop range never runs backwards.
        int upperIndex = findIndexAbove(points, toX, lowerIndex, limit);

        // Start the area on the baseline below the lower point:
        DataPoint point = points[lowerIndex];
        PointF p = new PointF();
        // Y of 0.0 puts the first vertex on the baseline under the first visible point.
        context.toPoint(point.getValue(), 0.0, p);
        path.moveTo(p.x, p.y);
        for (int index = lowerIndex; index <= upperIndex; ++index) {
            point = points[index];
            context.toPoint(point.getValue(), point.getValueAt(0), p);
            path.lineTo(p.x, p.y);
        }
        // After the loop, point holds points[upperIndex], so the outline closes straight down
        // under the last drawn point.
        context.toPoint(point.getValue(), 0.0, p);
        path.lineTo(p.x, p.y);

        path.close();

        if (context.showLabels) {
            context.fillPath(path, context.bounds, series);
        }

        drawer.begin(context);
        drawer.drawPath(path, series, drawer.context.bounds);
        // Clearing these fields keeps the drawer from holding the context and canvas between
        // calls.
        drawer.context = null;
        drawer.canvas = null;
    }
}
