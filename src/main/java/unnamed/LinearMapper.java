/*
 * Maps values linearly to screen coordinates within a rectangle, normalizing each axis through its
 * scale.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;

final class LinearMapper extends PointMapper
{
    private final float left;
    private final float bottom;
    private final float width;
    private final float invertedHeight;
    private final AxisScale xScale;
    private final AxisScale yScale;
    
    LinearMapper(Rect area, AxisScale xScale, AxisScale yScale)
    {
        this.xScale = xScale;
        this.yScale = yScale;

        this.left = area.left;
        this.width = area.width();
        this.bottom = area.bottom;
        // The height is negated because screen y grows downward, so normalized y 0 lands on bottom
        // and 1 on top. For example, bottom 300 and height 100 with normalized 0.25 give y 275.
        this.invertedHeight = -area.height();
    }
    
    @Override
    public final void mapPoint(double valueX, double valueY, PointF destination)
    {
        // translate the values to absolute screen coordinates
        destination.x = (float)(left + (xScale.toNormalized(valueX) * width));
        destination.y = (float)(bottom + (yScale.toNormalized(valueY) * invertedHeight));
    }
}
