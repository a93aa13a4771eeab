/*
 * Draws each visible point as a circle or an icon centred on its mapped position. The radius runs
 * from the min-radius to the max-radius property in proportion to the point's second value. The
 * largest second value across all points gets the full extra radius. Points that have an icon draw
 * it in the circle's bounds instead of filling an oval.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Bubble renderer.
 *
 */
public class BubbleRenderer extends SeriesRenderer {

    /**
     * Defaults are 10 for the smallest radius and 20 for the largest; both are per-series
     * properties.
     */
    private static Attribute minRadiusProp = Attribute.create("bubble-min_radius", BubbleRenderer.class, Integer.class, 10);
    private static Attribute maxRadiusProp = Attribute.create("bubble-max_radius", BubbleRenderer.class, Integer.class, 20);
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final void render(final PlotContext context) {
        DataPoint[] points = context.series.getPoints();

        int minRadius = (Integer) context.series.getProperty(minRadiusProp);
        int maxRadius = (Integer) context.series.getProperty(maxRadiusProp);
        int range = maxRadius - minRadius;

        // Starting at 0 means negative or absent sizes never raise the maximum; points with one
        // value are skipped.
        double maxValue = 0.0;
        for (DataPoint point : points) {
            if (point.getValues().length > 1) {
                maxValue = Math.max(maxValue, point.getValueAt(1));
            }
        }

        drawer.begin(context);

        // Example: min 10, max 20, largest size 50 gives factor 0.2, so a size of 25 yields radius
        // 10 + 5 = 15. With no positive size, every bubble gets the minimum radius.
        double factor = maxValue > 0.0 ? (double) range / maxValue : 0.0;
        int limit = points.length - 1;

        // Sweep only visible points:
        double fromX = context.xAxis.getScale().getViewStart();
        double toX = context.xAxis.getScale().getViewEnd();

        int lowerIndex = findIndexBelow(points, fromX, limit);
        int upperIndex = findIndexAbove(points, toX, lowerIndex, limit);

        Path path = new Path();
        PointF p = new PointF();
        RectF rect = new RectF();
        for (int index = lowerIndex; index <= upperIndex; ++index) {

            DataPoint point = points[index];
            context.toPoint(point.getValue(), point.getValueAt(0), p);
            // The rect starts as a zero-size box at the centre and is grown outward by the
            // negative inset below.
            rect.set(p.x, p.y, p.x, p.y);
            if (point.getValues().length > 1) {
                // The cast truncates, so a computed radius of 14.9 draws as 14.
                int radius = (int) (minRadius + point.getValueAt(1) * factor);
                rect.inset(-radius, -radius);
            } else {
                rect.inset(-minRadius, -minRadius);
            }

            if (context.showLabels) {
                context.adjustRect(rect, point);
            }

            // draw bubble
            Drawable icon = point.getIcon();
            // The oval path is reset each time because one path object is reused for every bubble.
            if (null == icon) {
                path.reset();
                path.addOval(rect, Path.Direction.CW);
                drawer.drawPath(path, point, drawer.context.bounds);
            } else {
                Rect bounds = new Rect();
                rect.round(bounds);
                // MULTIPLY blends the tint with the icon's own colours; untinted icons keep
                // whatever filter they already carry.
                if (point.isTinted()) {
                    icon.setColorFilter(point.getTintColor(), PorterDuff.Mode.MULTIPLY);
                }
                icon.setBounds(bounds);
                icon.draw(context.canvas);
            }
        }

        drawer.context = null;
        drawer.canvas = null;
    }
}
