// Stand-in for aiCharts' ItemAdapter (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * The legend swatch of a series or a point, in its colour.
 */
public class ItemAdapter extends LegendEntry {
    private final Object item;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemAdapter(Object item) {
        this.item = item;
    }

    @Override
    protected void draw2(Canvas canvas, Rect bounds) {
        if (item instanceof Marker) {
            paint.setColor(((Marker) item).getColor());
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    protected void measure(Point size) {
        size.set(20, 20);
    }
}
