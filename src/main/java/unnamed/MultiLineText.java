/*
 * Draws centered multi-line text, a shadow under a lighter fill, scaled so that the widest line
 * spans 90% of a clip rectangle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

final class MultiLineText
{
	private final float maxLineWidth;
	private final String[] lines;
	private final TextPaint fillPaint;
	private final TextPaint shadowPaint;
	
	MultiLineText(String text)
	{
		lines = text.split("\n");
		
		this.fillPaint = new TextPaint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextAlign(Paint.Align.CENTER);
		fillPaint.setColor(Color.argb(160, 255, 255, 255));
		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		// Copies the fill settings, so both paints share typeface, alignment and text size; the
		// line widths are measured with this paint.
		this.shadowPaint = new TextPaint(this.fillPaint);
		this.shadowPaint.setColor(Color.argb(160, 0, 0, 0));
		this.shadowPaint.setShadowLayer(2, 0, 0, Color.BLACK);
		
		float max = 0;

		for (int i = 0; i < lines.length; i++)
		{
			max = Math.max(max, shadowPaint.measureText(lines[i]));
		}
		
		this.maxLineWidth = max;
	}
	
	public final void draw(Canvas canvas, Rect clip)
	{
        float xPos = clip.centerX();

        // calculate size
        float textSize = shadowPaint.getTextSize();
        // For example, clip width 200 and a widest line of 120 give scale 1.5. The lines are laid
        // out unscaled, and the canvas matrix enlarges them about the clip center.
        float scale = (0.9f * clip.width()) / maxLineWidth;

        // scale to the view size
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale, clip.centerX(), clip.centerY());
        
        float high = clip.centerY() - (lines.length * textSize) / 2f;
        
        for (int i = 0; i < lines.length; i++)
        {
            canvas.drawText(lines[i], xPos, high, shadowPaint);
            // The fill is drawn after the shadow and one unit off, so it sits on top; that offset
            // is scaled too.
            canvas.drawText(lines[i], xPos + 1, high + 1, fillPaint);
            
            high += textSize;
        }
        
        canvas.restore();
	}
}
