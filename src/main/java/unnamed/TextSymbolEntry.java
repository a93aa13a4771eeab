package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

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
		textSource.getBackground().setBounds(bounds);
		textSource.getBackground().draw(canvas);
		canvas.drawText(textSource.getText(), bounds.centerX(), bounds.centerY() + this.textBounds.height() / 2, textSource.getTextPaint());
	}
	
	@Override
	protected final void measure(Point size) 
	{
		String text = textSource.getText().length() > 3 ? textSource.getText().substring(0, 3) : textSource.getText();
		textSource.getTextPaint().getTextBounds(text, 0, text.length(), this.textBounds);
		// Square cell whose side is the larger text dimension plus 5. For example, text 12 high
		// and 30 wide gives 35 by 35.
		int size2 = Math.max(this.textBounds.height(), this.textBounds.width()) + 5;
		size.set(size2, size2);
	}
}
