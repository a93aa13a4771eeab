package unnamed;

import android.graphics.PointF;

/**
 * Converts data values to pixel positions. Implementations write into destination and do not
 * allocate a new point.
 */
public abstract class PointMapper
{
    /**
     * Maps the point from the value coordinate system to the screen coordinate system.
     * @param valueX X values coordinate of the point.
     * @param valueY Y values coordinate of the point.
     * @param destination The point coordinates.
     */
    public abstract void mapPoint(double valueX, double valueY, PointF destination);
}
