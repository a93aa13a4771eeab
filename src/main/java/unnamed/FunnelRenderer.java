/*
 * Draws a funnel that fills the whole plot bounds without axes. Each point becomes one horizontal
 * band stacked from the top. In YIsWidth style, points are sorted largest first, and each band's
 * top and bottom widths come from two neighbouring points. Otherwise each band's height is
 * proportional to its value, and the outline narrows linearly to a straight neck. Labels are
 * placed at the vertical centre of their band.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * Funnel renderer.
 *
 */
public class FunnelRenderer extends SeriesRenderer {

    /**
     * The default style uses the value as band height; the other properties are fractions of the
     * plot size.
     */
    private static Attribute styleProp = Attribute.create("funnel-style", FunnelRenderer.class, FunnelStyle.class, FunnelStyle.YIsHeight);
    private static Attribute minimalProp = Attribute.create("funel-minimal", FunnelRenderer.class, Float.class, 0.05f);
    private static Attribute gapRatioProp = Attribute.create("funel-gap_ratio", FunnelRenderer.class, Float.class, 0.0f);
    private static Attribute neckWidthProp = Attribute.create("funel-neck_width", FunnelRenderer.class, Float.class, 0.1f);
    private static Attribute neckHeightProp = Attribute.create("funel-neck_height", FunnelRenderer.class, Float.class, 0.1f);
    private final PathDrawer drawer = new PathDrawer();

    @Override
    public final boolean isVisibleLabels() {
        return true;
    }

    @Override
    public final CoordinateType getCoordinateSystem() {
        return CoordinateType.None;
    }

    /**
     * Empty, so all drawing for this renderer happens in render.
     */
    @Override
    public final void drawSeries(final PlotContext context) {
        // Nothing to do here
    }

    @Override
    public final void render(final PlotContext context) {
        // clone points so that sorting does not reorder the series.
        DataPoint[] points = context.series.getPoints().clone();
        Rect area = context.bounds;

        FunnelStyle style = (FunnelStyle) context.series.getProperty(styleProp);
        float centerX = area.centerX();
        float totalHeight = area.height();
        float halfWidth = 0.5f * area.width();
        double gap = (Float) context.series.getProperty(gapRatioProp);
        double minimalSize = (Float) context.series.getProperty(minimalProp);

        drawer.begin(context);

        if (style == FunnelStyle.YIsWidth) {
            // find max value to scale
            double max = 0;
            int size = 0;
            // ValueComparator sorts descending, so the widest band ends up on top.
            Arrays.sort(points, new ValueComparator(0));
            for (DataPoint point : points) {
                // we would like to know max value
                max = Math.max(max, Math.abs(point.getValueAt(0)));
                ++size;
            }

            // Each band joins two neighbouring points, so fewer than two points draw nothing.
            if (size > 1) {

                Path path = new Path();

                DataPoint lastPoint = points[0];
                // Widths are normalised to the largest absolute value, which maps to the full
                // half-width.
                double scale = max != 0 ? 1.0 / max : 0;
                // Example: 4 points and gap 0.1 give 3 bands of (1 - 0.2) / 3 ≈ 0.267 each, and
                // three bands plus two gaps fill the height exactly.
                double height = (1 - (size - 2) * gap) / (size - 1);
                float y1, y2;
                float halfWidth1, halfWidth2;
                double offset = 0;
                for (int index = 1; index < points.length; ++index) {
                    DataPoint point = points[index];

                    y1 = (float) (area.top + totalHeight * offset);
                    y2 = (float) (totalHeight * height) + y1;
                    // The minimal property is a floor on the width fraction, so a value near zero
                    // still draws a band 5% as wide by default.
                    halfWidth1 = (float) (halfWidth * Math.max(minimalSize, lastPoint.getValueAt(0) * scale));
                    halfWidth2 = (float) (halfWidth * Math.max(minimalSize, point.getValueAt(0) * scale));

                    path.moveTo(centerX - halfWidth1, y1);
                    path.lineTo(halfWidth1 + centerX, y1);
                    path.lineTo(centerX + halfWidth2, y2);
                    path.lineTo(centerX - halfWidth2, y2);
                    path.close();

                    // The band is styled by its upper point, while context.fillPath and the label
                    // use the lower point.
                    drawer.drawPath(path, lastPoint, drawer.context.bounds);

                    if (context.showLabels) {
                        context.fillPath(path, area, point);
                    }

                    path.reset();
                    offset += height + gap;
                    lastPoint = point;

                    if (point.isLabelShown() || point.getLabel() != null) {
                        drawPoint(context, point, new PointF(centerX, (y1 + y2) * 0.5f));
                    }
                }
            }
        } else {
            // value will be used as height
            double sum = 0;
            int items = 0;

            // The neck takes the bottom neckHeight fraction of the plot, and dy is its top in
            // pixels. Example: top 0, height 500 and neck 0.1 give dy 450.
            float neckHeight = (Float) context.series.getProperty(neckHeightProp);
            // segments with direct height
            float funnelHeight = 1 - neckHeight;
            float dy = area.top + funnelHeight * totalHeight;
            float neckWidth = (Float) context.series.getProperty(neckWidthProp);
            // The neck is neckWidth of the half-width on each side of the centre.
            float dx = neckWidth * halfWidth;

            Path path = new Path();

            for (DataPoint point : points) {
                sum += Math.abs(point.getValueAt(0));
                ++items;
            }

            // prevent from the division by zero
            if (0 != sum) {

                // Every value counts as at least minimal times the original total. Example: values
                // 100 and 2 with minimal 0.05 give floor 5.1 and a new total of 105.1.
                double minimalSum = minimalSize * sum;
                sum = 0;
                for (DataPoint point : points) {
                    sum += Math.max(minimalSum, Math.abs(point.getValueAt(0)));
                }

                // Fraction of height left after the gaps between bands; the scale then maps the
                // floored total onto it.
                double available = 1 - (items - 1) * gap;
                double scale = available / sum;

                float y1, y2;
                float x1, x2;
                double norm;
                float from = 0;

                for (DataPoint point : points) {
                    // norm is this band's height as a fraction of the plot.
                    norm = Math.max(point.getValueAt(0), minimalSum) * scale;

                    y1 = area.top + totalHeight * from;
                    y2 = (float) (totalHeight * norm) + y1;

                    // The whole band lies above the neck, so both edges are interpolated along the
                    // slope: full half-width at the top, reaching dx at funnelHeight.
                    if (y2 < dy) {
                        // trapeze above the neck
                        x1 = (halfWidth - dx) * (1 - from / funnelHeight) + dx;
                        x2 = (float) ((halfWidth - dx) * (1.0 - (from + norm) / funnelHeight)) + dx;

                        path.moveTo(centerX - x1, y1);
                        path.lineTo(x1 + centerX, y1);
                        path.lineTo(centerX + x2, y2);
                        path.lineTo(centerX - x2, y2);
                        path.close();

                    } else if (y1 < dy) {
                        // funnel band with the neck
                        x1 = (halfWidth - dx) * (1 - from / funnelHeight) + dx;

                        // The band crosses the neck top, so it narrows to dx at dy and then runs
                        // straight down, making a six-sided outline.
                        path.moveTo(centerX - x1, y1);
                        path.lineTo(x1 + centerX, y1);
                        path.lineTo(centerX + dx, dy);
                        path.lineTo(centerX + dx, y2);
                        path.lineTo(centerX - dx, y2);
                        path.lineTo(centerX - dx, dy);
                        path.close();
                    } else {
                        // neck with height
                        path.moveTo(centerX - dx, y1);
                        // The band lies fully in the neck, so it is a plain rectangle of
                        // half-width dx.
                        path.lineTo(centerX + dx, y1);
                        path.lineTo(centerX + dx, y2);
                        path.lineTo(centerX - dx, y2);
                        path.close();
                    }

                    drawer.drawPath(path, point, drawer.context.bounds);

                    if (context.showLabels) {
                        context.fillPath(path, area, point);
                    }

                    path.reset();
                    // The next band starts below this one plus the gap, still in fractions of the
                    // plot height.
                    from = (float) (norm + gap + from);

                    if (point.isLabelShown() || point.getLabel() != null) {
                        drawPoint(context, point, new PointF(centerX, 0.5f * (y1 + y2)));
                    }
                }
            }
        }

        drawer.context = null;
        drawer.canvas = null;
    }
}
