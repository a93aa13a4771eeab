/*
 * Wraps another drawable and draws it clipped to a rectangle with corners of radius 10, after
 * stroking a hairline gray anti-aliased border along the same path. setBounds must run before
 * draw, because the path is built from the bounds that it stores.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RoundedBorderDrawable extends Drawable {

    private RectF bounds;
    private Paint borderPaint;
    private Drawable content;

    @Override
    public final void draw(Canvas canvas) {

        if(content != null){

            Path path = new Path();
            path.addRoundRect(bounds, 10F, 10F, android.graphics.Path.Direction.CW);
            canvas.drawPath(path, borderPaint);
            int saveCount = canvas.save();
            canvas.clipPath(path);
            // The content is drawn over the border, clipped to the same rounded path; the saved
            // canvas state is then restored.
            content.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public RoundedBorderDrawable(Drawable content){

        this.content = content;
        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
    }

    @Override
    public final int getOpacity() {
        // -2 is PixelFormat.TRANSPARENT, returned when there is no content.
        return content != null ? content.getOpacity() : -2;
    }

    /**
     * Alpha and color filter are ignored and are not passed on to the content.
     */
    @Override
    public final void setAlpha(int i) {}

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {

        if(content != null){
            content.setBounds(left, top, right, bottom);
        }

        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public final void setColorFilter(ColorFilter colorfilter) {}
}
