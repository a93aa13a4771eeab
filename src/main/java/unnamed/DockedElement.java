package unnamed;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Base for chart parts docked to one side. Layout places the part inside the rectangle it
 * receives, then writes the part's own bounds back into that rectangle.
 */
public abstract class DockedElement extends XmlNodeReader
{
	protected Rect bounds = new Rect();
	protected DockSide dock = DockSide.Bottom;
	private Alignment2 align = Alignment2.Center;
	protected int width = 0;
	protected int height = 0;
	
	protected Chart container = null;
	
	boolean visible = true;
	
	@Override
	protected void onAttribute(Resources res, String key, int index, AttributeSet set)
	{
		if("visible".equalsIgnoreCase(key))
		{
			boolean value = Boolean.parseBoolean(set.getAttributeValue(index)); 
			if(this.visible != value)
			{
				this.visible = value;
				this.invalidate(true);
			}
		}
		else if("dock".equalsIgnoreCase(key))
		{
			// valueOf is case-sensitive and throws IllegalArgumentException on an unknown name.
			this.setDock(DockSide.valueOf(set.getAttributeValue(index)));
		}
		else if("align".equalsIgnoreCase(key))
		{
			this.setAlign(Alignment2.valueOf(set.getAttributeValue(index)));
		}
		super.onAttribute(res, key, index, set);
	}
	
	
	/**
	 * Width and height must be set before this runs, normally by measure. For Center, an odd size
	 * leans left: width 5 in 0..100 gives 48..53.
	 */
	public final void layout(Rect dock)
	{
		switch(this.align)
		{
			case Stretch:
				bounds.set(dock);
				break;
				
			case Near:
				bounds.left = dock.left;
				bounds.top = dock.top;
				bounds.right = bounds.left + width;
				bounds.bottom = bounds.top + height;
				break;
				
			case Center:
				bounds.left = dock.centerX() - width / 2;
				bounds.top = dock.centerY() - height / 2;
				bounds.right = bounds.left + width;
				bounds.bottom = bounds.top + height;
				break;
				
			case Far:
				bounds.right = dock.right;
				bounds.bottom = dock.bottom;
				bounds.left = bounds.right - width;
				bounds.top = bounds.bottom - height;
				break;
		}
		dock.set(bounds);
	}
	
	public void measure(Point size)
	{
		size.set(0, 0);
	}
	
	public final DockSide getDock() 
	{
		return dock;
	}
	public final void setDock(DockSide dock)
	{
		if(this.dock != dock)
		{
			this.dock = dock;
			this.invalidate(true);
		}
	}
	
	public final void setAlign(Alignment2 align)
	{
		if(this.align != align)
		{
			this.align = align;
			this.invalidate(true);
		}
	}
	
	//////////////////////////////////////
	// Overrides and abstract
	/////////////////////////////////////
	
	@Override
	protected final Chart getChart() 
	{
		return container;
	}
	
	protected void setContainer(Chart container)
	{
		this.container = container;
	}
	
	/**
	 * The flag is not read. Any change asks the container to redraw with code 1, and nothing
	 * happens while hidden or detached.
	 */
	protected final void invalidate(boolean invalidateLayout)
	{
		if(visible && container != null)
		{
			container.invalidate(1);
		}
	}
}
