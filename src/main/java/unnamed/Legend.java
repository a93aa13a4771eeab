package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays groups out in a grid. Each group is one row of entries, and all groups share the same
 * column widths.
 */
public final class Legend extends DockedElement implements StringProperty
{
	private LegendLayout layout = LegendLayout.Auto;
	private String name = null;
	
	private int padding = 4;
	private int contentWidth = 0;
	private int contentHeight = 0;
	
	private Paint fillPaint = new Paint();
	private Drawable background = null;
	
	List items = null;
	private final ArrayList columnWidths = new ArrayList();
	private Point itemSize = new Point();
	
	public TextPaint textPaint;
	
	private final IntCallback listener;
	ItemCollection provider;
	
	private int rowCount;
	private int columnCount;

	/**
	 * Throws if the provider already serves a different legend. Otherwise the legend takes the
	 * provider over and empties its items.
	 */
	public Legend(ItemCollection provider) 
	{
		this.textPaint = new TextPaint();
		this.listener = new LegendChangeListener2(this);
		this.fillPaint.setColor(Color.WHITE);
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setAntiAlias(true);
		
		this.provider = provider;
		// a provider serves a single legend
		ItemCollection collection = this.provider;
		if (collection.parent != null && collection.parent != this)
		{
			throw new InvalidParameterException("Legend is already set.");
		}
		collection.parent = this;
		collection.items.clear();
	}
	public Legend()
	{
		this(new DefaultItemCollection());
	}

	@Override
	public final String getText() 
	{
		return name;
	}
	@Override
	public final void setText(String text) 
	{
		// The name must not already be in use among the chart's legends.
		if (container != null)
		{
			container.getLegends().checkUniqueName(text);
		}
		this.name = text;
	}

	@Override
	public final void measure(Point size) 
	{
		Collection items = this.getItems();
		Point itemSize = new Point();
		Rect padding = new Rect();

		if (this.background != null)
		{
			this.background.getPadding(padding);
		}

		this.columnWidths.clear();

		this.itemSize.set(0, 0);
		// вычисляем максимальный размер элемента легенды
		for (LegendGroup group : (Collection<LegendGroup>) items) 
		{
			ArrayList mas = group.entries;
			int count = mas.size();
			for (int i = 0; i < count; i++) 
			{
				LegendEntry item = (LegendEntry) mas.get(i);
				
				if (item == null) 
				{
					itemSize.set(0, 0);
				}
				else 
				{
					item.measure(itemSize);
				}
				this.itemSize.y = Math.max(this.itemSize.y, itemSize.y);
				// подгоняем ширину колонок под максимальную ширину итемов
				if (this.columnWidths.size() > i) 
				{
					Integer colW = (Integer) this.columnWidths.get(i);
					this.columnWidths.set(i, Math.max(itemSize.x, colW));
				}
				else 
				{
					this.columnWidths.add(itemSize.x);
				}
			}
		}

		for(Integer w: (ArrayList<Integer>) this.columnWidths)
		{
			this.itemSize.x += w;
		}

		// Определяем количество строк и колонок

		if ((this.layout == LegendLayout.Horizontal || (this.layout == LegendLayout.Auto && !dock.horizontal))) 
		{
			this.columnCount = (size.x - this.padding - padding.left - padding.right) / (this.itemSize.x + this.padding);
			if (this.columnCount <= 0)
			{
				this.columnCount = 1;
			}
			else if (this.columnCount > items.size())
			{
				this.columnCount = items.size();
			}
			this.rowCount = (int) Math.ceil((float) items.size() / this.columnCount);
			if (this.rowCount <= 0)
			{
				this.rowCount = 1;
			}
			else if (this.rowCount > items.size())
			{
				this.rowCount = items.size();
			}
		}
		else 
		{
			this.rowCount = (size.y - this.padding - padding.top - padding.bottom) / (this.itemSize.y + this.padding);
			if (this.rowCount <= 0)
			{
				this.rowCount = 1;
			}
			else if (this.rowCount > items.size())
			{
				this.rowCount = items.size();
			}
			this.columnCount = (int) Math.ceil((float) items.size() / this.rowCount);
			if (this.columnCount <= 0)
			{
				this.columnCount = 1;
			}
			else if (this.columnCount > items.size())
			{
				this.columnCount = items.size();
			}
		}
		
		// Each cell carries one trailing gap of padding, and the totals add one leading gap.
		this.contentWidth = this.columnCount * (this.itemSize.x + this.padding);
		this.contentHeight = this.rowCount * (this.itemSize.y + this.padding);
		this.width = this.padding + this.contentWidth + padding.left + padding.right;
		this.height = this.padding + this.contentHeight + padding.top + padding.bottom;
		size.set(this.width, this.height);
	}

	public final void draw(Canvas canvas) 
	{
		List items = this.getItems();
		Rect padding = new Rect();
		// расположение górna, lewa
		int left = this.bounds.left + this.padding;
		int top = this.bounds.top + this.padding;

		if (this.background != null) 
		{
			this.background.getPadding(padding);
			this.background.setBounds(this.bounds);
			this.background.draw(canvas);
			left += padding.left;
			top += padding.top;
		}

		int gcount = items.size();
		// Group gi goes to column gi % columnCount and row gi / columnCount. Once the background
		// insets are read, the padding rect is reused as the cell rectangle.
		for (int gi = 0; gi < gcount; gi++) 
		{
			LegendGroup group = (LegendGroup) items.get(gi);
			padding.left = left + (this.itemSize.x + this.padding) * (gi % this.columnCount);
			padding.top = top + (this.itemSize.y + this.padding) * (gi / this.columnCount);
			padding.bottom = padding.top + this.itemSize.y;
			int count = group.entries.size();
			for (int i = 0; i < count; i++) 
			{
				LegendEntry item = (LegendEntry) group.entries.get(i);
				// measure must have run after the last change, so that columnWidths has an entry
				// for every entry index.
				padding.right = padding.left + (Integer) this.columnWidths.get(i);
				if(item != null)
				{
					item.draw2(canvas, padding);
				}
				padding.left = padding.right;
			}
		}
	}

	/**
	 * Items are resolved on first use and cached until the change listener clears them.
	 */
	private List getItems() 
	{
		if(this.items == null)
		{
			this.items = provider.resolveItems();
			if(this.items == null)
			{
				throw new NullPointerException("Legend items provider cannot retrun null for legend items");
			}
		}
		return this.items;
	}
	
	@Override
	protected final void onAttribute(Resources res, String key, int index, AttributeSet set) 
	{
		if ("name".equalsIgnoreCase(key))
		{
			this.setText(set.getAttributeValue(index));
		}
		else if("background".equalsIgnoreCase(key))
		{
			// -1 means no resource reference. Without Resources the background stays unchanged.
			int background = set.getAttributeResourceValue(index, -1);
			if(background != -1 && res != null)
			{
				this.background = res.getDrawable(background);
			}
		}
		super.onAttribute(res, key, index, set);
	}
	/**
	 * Moves the listener from the old chart to the new one, so that only the current chart
	 * notifies this legend.
	 */
	@Override
	protected final void setContainer(Chart chart)
	{
		if(this.container != null)
		{
			this.container.removeListener(this.listener);
		}
		super.setContainer(chart);
		if(this.container != null)
		{
			this.container.addListener(this.listener);
		}
	}
}
