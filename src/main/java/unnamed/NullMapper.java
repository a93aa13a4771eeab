/*
 * Maps no points: mapPoint leaves the destination point unchanged.
 */
package unnamed;

import android.graphics.PointF;

final class NullMapper extends PointMapper
{
    @Override
    public final void mapPoint(double valueX, double valueY, PointF destination)
    {
    }
}
