package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Renderer of doughnut symbols.
 *
 */
public class DoughnutRenderer extends PieRenderer {

    /**
     * Doughnut hole.
     */
    private static Attribute innerRadiusProp = Attribute.create("doughnut-inner_radius", DoughnutRenderer.class, Float.class, 0.2f);
    private float innerRadius = 0.0f;

    // Implementation

    @Override
    public final void render(final PlotContext context) {
        // Read on every render and kept in a field, because super.render calls drawSector without
        // the series.
        innerRadius = (Float) context.series.getProperty(innerRadiusProp);

        super.render(context);
    }

    @Override
    protected final void drawSector(final RectF bounds, final float angle, final float sweepAngle, final Path path) {

        // A zero inner radius draws a plain pie sector.
        if (innerRadius == 0) {
            super.drawSector(bounds, angle, sweepAngle, path);
            return;
        }

        // inset of the inner arc
        float dx = 0.5f * (1.0f - innerRadius) * bounds.width();
        float dy = 0.5f * (1.0f - innerRadius) * bounds.height();

        // render outer arc and then inner arc backward to make one path
        path.reset();
        path.arcTo(bounds, angle, sweepAngle, true);
        // This shrinks the caller's bounds in place.
        bounds.inset(dx, dy);
        path.arcTo(bounds, angle + sweepAngle, -sweepAngle);
        path.close();
    }
}
