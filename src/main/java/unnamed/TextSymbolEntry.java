package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

final class TextSymbolEntry extends LegendEntry 
{
	private final LabelSymbol textSource;
	/**
	 * Filled by measure and read by draw2, so measure must run first.
	 */
	private final Rect textBounds = new Rect();

	public TextSymbolEntry(LabelSymbol textSource) 
	{
		this.textSource = textSource;
	}

	@Override
	protected final void draw2(Canvas canvas, Rect bounds) 
	{
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		((Drawable) null).setBounds(bounds);
		((Drawable) null).draw(canvas);
		canvas.drawText((String) null, bounds.centerX(), bounds.centerY() + this.textBounds.height() / 2, (Paint) null);
	}
	
	@Override
	protected final void measure(Point size) 
	{
		String text = ((String) null).length() > 3 ? ((String) null).substring(0, 3) : null;
		((TextPaint) null).getTextBounds(text, 0, text.length(), this.textBounds);
		// Square cell whose side is the larger text dimension plus 5. For example, text 12 high
		// and 30 wide gives 35 by 35.
		int size2 = Math.max(this.textBounds.height(), this.textBounds.width()) + 5;
		size.set(size2, size2);
	}
}
