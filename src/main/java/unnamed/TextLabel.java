/*
 * Holds one text string that is measured, aligned inside a rectangle and drawn either horizontally
 * or turned a quarter turn. measure must run before layout, because layout reads size, and layout
 * fills bounds, which draw reads.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

final class TextLabel
{
    public final RectF bounds = new RectF();
    public final PointF size = new PointF();
    public String text;
    public int orientation = 0; // 0-horizontal, 1-vertical left, 2-vertical right
    public Paint paint;
    
    public TextLabel(Paint paint)
    {
        this.paint = paint;
    }

    public final void draw(Canvas canvas)
    {
        if (!TextUtils.isEmpty(this.text))
        {
            switch (orientation)
            {
            case 0: // horizontal
                // Ascent is negative, so top minus ascent moves the baseline down and puts the
                // glyph tops at bounds.top.
                canvas.drawText(text, bounds.left, bounds.top - this.paint.ascent(), this.paint);
                break;
            case 1: // vertical left
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                // Turns counter-clockwise about the bottom-left corner, so the text reads upward
                // from there.
                canvas.rotate(-90, bounds.left, bounds.bottom);
                canvas.drawText(this.text, bounds.left, bounds.bottom - this.paint.ascent(), this.paint);
                canvas.restore();
                break;
            case 2: // vertical right
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate(90, bounds.left, bounds.top);
                // After the clockwise turn about the top-left corner, shifting the baseline up by
                // size.y puts the glyphs right of bounds.left, within the swapped width.
                canvas.drawText(this.text, bounds.left, (bounds.top - size.y) - this.paint.ascent(), this.paint);
                canvas.restore();
                break;
            }
        }
    }
    
    public final void layout(RectF rect, LabelAlign hAlign, LabelAlign vAlign)
    {
        if (!TextUtils.isEmpty(text))
        {
            if (orientation == 0)
            {
                // rect, width, height
                AlignmentHelper.alignRect(rect, size.x, size.y, hAlign, vAlign, bounds);
            }
            else
            {
                // notice width and height are swapped
                AlignmentHelper.alignRect(rect, size.y, size.x, hAlign, vAlign, bounds);
            }
        }
    }
    
    public final void measure()
    {
        if (TextUtils.isEmpty(text))
        {
            // Null or empty text measures as zero. Otherwise the width is the measured advance and
            // the height is the text size.
            size.set(0, 0);
        }
        else
        {
            size.set(this.paint.measureText(this.text), this.paint.getTextSize());
        }
    }
}
