// Stand-in for aiCharts' PathDrawer (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws lines, rectangles and paths of a series in the colours of its points.
 */
public class PathDrawer {
    public PlotContext context;
    public Canvas canvas;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void begin(PlotContext context) {
        this.context = context;
        this.canvas = context.canvas;
    }

    public void drawLine(PointF from, PointF to, DataPoint point) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(point.getColor());
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
    }

    public void drawRect(RectF rect, DataPoint point) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(point.getColor());
        canvas.drawRect(rect, paint);
    }

    // the line of a series
    public void drawPath(Path path, Series series) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(series.getColor());
        canvas.drawPath(path, paint);
    }

    // a filled shape, kept inside bounds
    public void drawPath(Path path, Marker marker, Rect bounds) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(marker.getColor());
        canvas.save();
        canvas.clipRect(bounds);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
