/*
 * Draws a series as a polyline through the visible points. Depending on the line mode property,
 * the line may be broken into separate segments. In Auto mode a break happens when the X step from
 * the previous point exceeds the threshold. In any other enabled mode a break happens after a
 * point whose flag property is set. Each finished segment is drawn as its own path.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * Renderer of line symbols.
 *
 */
public final class LineRenderer extends SeriesRenderer {

    /**
     * Shared path drawer.
     */
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final void drawSeries(final PlotContext context) {
        // Nothing to do
    }

    @Override
    public final void render(final PlotContext context) {
        Series series = context.series;
        DataPoint[] points = series.getPoints();

        // Empty series return early, still clearing the drawer fields.
        if (points.length <= 0) {
            drawer.context = null;
            drawer.canvas = null;
            return;
        }

        int limit = points.length - 1;

        // Sweep only visible points:
        double fromX = context.xAxis.getScale().getViewStart();
        double toX = context.xAxis.getScale().getViewEnd();

        // APPLY ALGORITHM
        LineMode mode = (LineMode) series.getProperty(LineProps.mode);
        boolean enabled = (mode != LineMode.None);
        boolean auto = (mode == LineMode.Auto);
        double threshold = (Double) series.getProperty(LineProps.threshold);

        if (auto) {
            // An infinite threshold turns Auto into no breaking at all.
            enabled = !Double.isInfinite(threshold);
        }

        int lowerIndex = findIndexBelow(points, fromX, limit);
        int upperIndex = findIndexAbove(points, toX, lowerIndex, limit);

        drawer.begin(context);

        // Seeding prev with the first visible point makes its X step 0, so the first point never
        // triggers a break.
        DataPoint prev = points[lowerIndex];
        PointF p = new PointF();
        Path path = new Path();
        boolean init = true;
        for (int index = lowerIndex; index <= upperIndex; ++index) {
            DataPoint point = points[index];
            context.toPoint(point.getValue(), point.getValueAt(0), p);
            boolean draw = true;
            if (enabled) {
                if (auto) {
                    // Example: threshold 2 with X values 1 then 4 gives a step of 3, so the line
                    // breaks before 4.
                    draw = ((point.getValue() - prev.getValue()) <= threshold);
                } else {
                    draw = !(Boolean) prev.getProperty(LineProps.flag);
                }
            }

            // On a break, the path built so far is drawn and cleared. The current point then opens
            // a new segment with moveTo.
            if (!draw) {
                // draw the path
                drawer.drawPath(path, series);
                init = true;
                path.reset();
            }

            if (init) {
                path.moveTo(p.x, p.y);
                init = false;
            } else {
                path.lineTo(p.x, p.y);
            }

            prev = point;
        }

        // Draws the last open segment, which holds all points when no break occurred.
        drawer.drawPath(path, series);
        drawer.context = null;
        drawer.canvas = null;
    }
}
