package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Legend cell for a drawable symbol.
 */
final class SymbolEntry extends LegendEntry
{
	private final DrawableSymbol symbol;

	public SymbolEntry(DrawableSymbol drawData)
	{
		this.symbol = drawData;
	}

	@Override
	protected final void draw2(Canvas canvas, Rect bounds)
	{
		symbol.getDrawable().setBounds(bounds);
		symbol.getDrawable().draw(canvas);
	}
	@Override
	protected final void measure(Point paramPoint)
	{
		// Fixed 20 by 20 cell, whatever the symbol.
		paramPoint.set(20, 20);
	}
}
