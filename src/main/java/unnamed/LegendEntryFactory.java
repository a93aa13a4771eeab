package unnamed;

import android.text.TextUtils;

/**
 * Shared singleton that builds a legend group for a chart item, or refills an existing one.
 */
public final class LegendEntryFactory
 implements Combiner
{
	static final LegendEntryFactory INSTANCE = new LegendEntryFactory();
	private final ValueFormatter2 formatter;

	@Override
	public final Object combine(Object item, Object legend)
	{
		LegendGroup group = null;
		LegendEntry groupedItem = null;

		if (legend == null) 
		{
			group = new LegendGroup();
		}
		else if (legend != item) 
		{
			group = (LegendGroup) legend;
			group.clear();
		}
		else
		{
			group = (LegendGroup) item;
		}

		if (item instanceof Series) 
		{
			Series series = (Series) item;
			groupedItem = new ItemAdapter(series);
			group.getEntries().add(groupedItem);
			if (this.formatter == null) 
			{
				group.addEntry(series.name);
			}
			else 
			{
				group.addEntry(this.formatter.format(series));
			}
		}
		else if (item instanceof DataPoint) 
		{
			DataPoint dp = (DataPoint) item;
			groupedItem = new ItemAdapter(dp);
			group.getEntries().add(groupedItem);
			if (this.formatter == null) 
			{
				group.addEntry(dp.formatValue());
			}
			else 
			{
				group.addEntry(this.formatter.format(dp));
			}
		}
		else if (item instanceof Symbol)
		{
			if (item instanceof LabelSymbol) 
			{
				LabelSymbol ls = (LabelSymbol)item;
				groupedItem = new TextSymbolEntry(ls);
				group.getEntries().add(groupedItem);
				group.addEntry(null);
			}
			else if (item instanceof DrawableSymbol)
			{
				DrawableSymbol ds = (DrawableSymbol)item;
				groupedItem = new SymbolEntry(ds);
				group.getEntries().add(groupedItem);
				group.addEntry(null);
			}
		}
		else if(item instanceof LegendGroup)
		{
			group = (LegendGroup)item;
		}
		else 
		{
			group.addEntry(item.toString());
		}
		return group;
	}

	private LegendEntryFactory() 
	{
		formatter = TextUtils.isEmpty(null) ? null : new ValueFormatter2(null);
	}
}
