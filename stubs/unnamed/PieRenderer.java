// Stand-in for aiCharts' PieRenderer (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a series as a pie: one sector per point, its share of the sum of the values.
 */
public class PieRenderer extends SeriesRenderer {
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public CoordinateType getCoordinateSystem() {
        return CoordinateType.None;
    }

    @Override
    public void render(PlotContext context) {
        DataPoint[] points = context.series.getPoints();
        double sum = 0;
        for (DataPoint point : points) {
            sum += Math.abs(point.getValueAt(0));
        }
        if (sum == 0) {
            return;
        }
        float size = Math.min(context.bounds.width(), context.bounds.height());
        RectF bounds = new RectF(context.bounds.centerX() - size / 2, context.bounds.centerY() - size / 2,
                context.bounds.centerX() + size / 2, context.bounds.centerY() + size / 2);
        Path path = new Path();
        float angle = -90;
        drawer.begin(context);
        for (DataPoint point : points) {
            float sweep = (float) (360 * Math.abs(point.getValueAt(0)) / sum);
            drawSector(new RectF(bounds), angle, sweep, path);
            drawer.drawPath(path, point, context.bounds);
            angle += sweep;
        }
        drawer.context = null;
        drawer.canvas = null;
    }

    protected void drawSector(RectF bounds, float angle, float sweepAngle, Path path) {
        path.reset();
        path.moveTo(bounds.centerX(), bounds.centerY());
        path.arcTo(bounds, angle, sweepAngle);
        path.close();
    }
}
