/*
 * Maps x values to angles and y values to distances from the center of a rectangle.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;

final class PolarMapper extends PointMapper
{
    private final float centerX;
    private final float centerY;
    private final float radius;
    private final AxisScale angleScale;
    private final AxisScale radiusScale;
    
    PolarMapper(Rect area, AxisScale themeScale, AxisScale radiusScale)
    {
        this.centerX = area.centerX();
        this.centerY = area.centerY();
        // Uses half the shorter side so the circle fits; a 200x100 area gives 50.
        this.radius = 0.5f * Math.min(area.width(), area.height());
        this.angleScale = themeScale;
        this.radiusScale = radiusScale;
    }
    
    @Override
    public final void mapPoint(double valueX, double valueY, PointF destination)
    {
        // translate the values to absolute screen coordinates
        double angle = Math.PI * 2.0 * this.angleScale.toNormalized(valueX);
        double pointRadius = this.radiusScale.toNormalized(valueY);
        
        destination.x = (float)(this.centerX + (Math.cos(angle) * pointRadius * this.radius));
        destination.y = (float)(this.centerY + (Math.sin(angle) * pointRadius * this.radius));
    }
}
