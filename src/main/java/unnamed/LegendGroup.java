package unnamed;

import java.util.List;

/**
 * One legend row. Any change to its entries invalidates the owning legend; with no legend set,
 * nothing happens.
 */
public final class LegendGroup
{
	protected final ObservableArrayList entries;
	Legend legend;
	
	public LegendGroup()
	{
		this.entries = new ObservableArrayList(new GroupChangeListener(this));
	}
	
	public final TextLegendEntry addEntry(String text)
	{
		TextLegendEntry entry = new TextLegendEntry(this, text);
		this.entries.add(entry);
		return entry;
	}
	
	public final List getEntries()
	{
		return this.entries;
	}

	public final void clear() 
	{
		this.entries.clear();
	}

	protected final void invalidateLegend() 
	{
		if (legend != null)
		{
			legend.invalidate(true);
		}
	}
}
