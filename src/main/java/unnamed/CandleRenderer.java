/*
 * Draws candlestick symbols from four values per point. Values 0 and 1 give a thin shadow line at
 * the slot centre. Values 2 and 3 give the body rectangle spanning the padding slot. The body is
 * filled with the up or down colour and is optionally outlined. The range covers all four values,
 * and the renderer reports itself as stacked.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Renderer of candle symbols.
 *
 */
public class CandleRenderer extends SeriesRenderer {

    /**
     * The up colour defaults to white and the down colour to black; both are read per series on
     * each render.
     */
    private static Attribute priceUpProp = Attribute.create("candle-price_up", CandleRenderer.class, Integer.class, Color.WHITE);
    private static Attribute priceDownProp = Attribute.create("candle-price_down", CandleRenderer.class, Integer.class, Color.BLACK);
    /**
     * Shared drawer.
     */
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final Range getRangeFor(final Series series) {
        // Passes all four value indices so the Y range includes shadow and body extremes.
        return computeRange(this, series, 0, 1, 2, 3);
    }

    @Override
    public final boolean isRangeClamped() {
        return false;
    }

    @Override
    public final boolean isStacked() {
        // we should work as stack
        return true;
    }

    // implementation

    @Override
    public final void render(final PlotContext context) {
        Series series = context.series;
        Range padding = context.getPadding();
        DataPoint[] points = series.getPoints();

        int priceUp = (Integer) series.getProperty(priceUpProp);
        int priceDown = (Integer) series.getProperty(priceDownProp);

        int limit = points.length - 1;

        // Sweep only visible points:
        double fromX = context.xAxis.getScale().getViewStart();
        double toX = context.xAxis.getScale().getViewEnd();

        int lowerIndex = findIndexBelow(points, fromX, limit);
        int upperIndex = findIndexAbove(points, toX, lowerIndex, limit);

        PointF low = new PointF();
        PointF high = new PointF();
        RectF body = new RectF();
        drawer.begin(context);
        for (int index = lowerIndex; index <= upperIndex; ++index) {
            DataPoint point = points[index];
            // Centres the shadow line in the slot. Example: padding left 0.1 and right 0.5 shift X
            // by 0.3.
            double valueX = point.getValue() + 0.5 * (padding.right + padding.left);
            context.toPoint(valueX, point.getValueAt(0), low);
            context.toPoint(valueX, point.getValueAt(1), high);
            // draw the shadow line
            drawer.drawLine(low, high, point);
            // draw the body
            context.toRect(point.getValue() + padding.left, point.getValueAt(2), point.getValue() + padding.right, point.getValueAt(3), body);

            Paint paint = drawer.paint;
            // The style is reset to FILL on every point because the border step below leaves the
            // shared paint in STROKE.
            paint.setStyle(Paint.Style.FILL);
            // A point whose value 2 exceeds value 3 gets the down colour; for example 12 then 10
            // is down, and equal values count as up.
            if (point.getValueAt(2) > point.getValueAt(3)) {
                paint.setColor(priceDown);
            } else {
                paint.setColor(priceUp);
            }

            context.canvas.drawRect(body, paint);

            // draw the border of the body
            int borderColor = point.getBorderColor();
            // A border colour of 0 means no outline is drawn.
            if (borderColor != 0) {
                drawer.paint.setColor(borderColor);
                drawer.paint.setStrokeWidth(point.getBorderWidth());
                // Clearing the path effect makes the border solid even if the shared paint carried
                // one from earlier drawing.
                drawer.paint.setPathEffect(null);
                drawer.paint.setStyle(Paint.Style.STROKE);
                drawer.canvas.drawRect(body, drawer.paint);
            }
        }

        drawer.context = null;
        drawer.canvas = null;
    }
}
