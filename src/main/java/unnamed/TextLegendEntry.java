package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

public final class TextLegendEntry extends LegendEntry
{
	private final TextLabel label;
	private int alignment;
	private LegendGroup group;
	
	protected TextLegendEntry(LegendGroup group, String text)
	{
		this.label = new TextLabel(null);
		this.group = group;
		
		// Packs two LabelAlign ordinals four bits apart, in the form LayoutHelper.align reads.
		this.alignment = LabelAlign.Near.ordinal() | (LabelAlign.Center.ordinal() << 4);
		this.label.text = text;
	}
	
	@Override
	protected final void draw2(Canvas canvas, Rect bounds) 
	{
		// The group must already belong to a legend. All entries share that legend's text paint,
		// so paint changes apply to every entry.
		this.label.paint = this.group.legend.textPaint;
		if (!TextUtils.isEmpty(this.label.text))
		{
			// width and height swap places for a rotated label
			if (this.label.orientation == 0)
			{
				AlignmentHelper.alignRectByGravity(bounds, this.label.size.x, this.label.size.y, this.alignment, this.label.bounds);
			}
			else
			{
				AlignmentHelper.alignRectByGravity(bounds, this.label.size.y, this.label.size.x, this.alignment, this.label.bounds);
			}
		}
		this.label.draw(canvas);
	}

	@Override
	protected final void measure(Point size) 
	{
		this.label.paint = this.group.legend.textPaint;
		this.label.measure();
		size.set((int) this.label.size.x, (int) this.label.size.y);
	}
}
