package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * One legend cell: measure fills in its size, and draw2 paints within the given bounds.
 */
public abstract class LegendEntry
{
	protected abstract void draw2(Canvas canvas, Rect bounds);
	
	protected abstract void measure(Point size);
}
