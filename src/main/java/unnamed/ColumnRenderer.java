/*
 * Draws each visible point as a column from the zero baseline up to its first value. The column
 * spans the X padding slot around the point. Columns are drawn only when their rectangle passes
 * the plot-area test. computePoint gives the label anchor, chosen by the label-align property and
 * centred horizontally in the same slot.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Renderer of column symbols.
 *
 */
public class ColumnRenderer extends SeriesRenderer {

    /**
     * Align of the labels.
     */
    private static Attribute labelAlignProp = Attribute.create("column-label_align", ColumnRenderer.class, LabelAlign.class, LabelAlign.Near);
    /**
     * Shared path drawer.
     */
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final boolean isStacked() {
        return true;
    }

    @Override
    public final boolean isRangeClamped() {
        return true;
    }

    // implementation

    @Override
    public final PointF computePoint(final PlotContext context, final DataPoint point) {
        double valueX = point.getValue();
        double valueY;

        // Near anchors at the column top, Center at its middle, and Far on the baseline.
        switch ((LabelAlign) point.getProperty(labelAlignProp)) {
            case Near:
                valueY = point.getValueAt(0);
                break;
            case Center:
                // Halfway between the value and the zero baseline; a value of 8 anchors at 4.
                valueY = (point.getValueAt(0) + 0) * 0.5f;
                break;
            case Far:
            default:
                // Far and any unknown alignment anchor at Y = 0, the column's base.
                valueY = 0;
                break;
        }

        // shift to the middle of the column
        Range padding = context.getPadding();
        // Example: padding left -0.4 and right 0.4 give no shift, so the label sits over the
        // point's X value.
        valueX += 0.5 * (padding.right + padding.left);

        return context.toPoint(valueX, valueY);
    }

    @Override
    public final void render(final PlotContext context) {
        Range padding = context.getPadding();
        DataPoint[] points = context.series.getPoints();

        int limit = points.length - 1;

        // Sweep only visible points:
        double fromX = context.xAxis.getScale().getViewStart();
        double toX = context.xAxis.getScale().getViewEnd();

        int lowerIndex = findIndexBelow(points, fromX, limit);
        int upperIndex = findIndexAbove(points, toX, lowerIndex, limit);

        RectF column = new RectF();
        drawer.begin(context);
        for (int index = lowerIndex; index <= upperIndex; ++index) {
            DataPoint point = points[index];

            // make rectangle
            context.toRect(point.getValue() + padding.left, point.getValueAt(0), point.getValue() + padding.right, 0.0, column);

            // The context may adjust the column rectangle for this point before it is drawn.
            if (context.showLabels) {
                context.adjustRect(column, point);
            }
            // render column only if it is inside the plot area.
            if (context.isInside(column.left, column.top, column.right, column.bottom)) {
                // The drawer uses the point itself for styling, so each column can carry its own
                // colours.
                drawer.drawRect(column, point);
            }
        }
        drawer.context = null;
        drawer.canvas = null;
    }
}
