/*
 * Keeps a vector of legend groups in step with a list that subclasses load, and passes each old
 * group back to the combiner for reuse. resolveItems calls loadItems, merges each loaded entry
 * with the group at the same index and tags it with parent, so parent must be set first.
 * collectPoints also reads parent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class ItemCollection
{
    private Combiner converter;
    Vector items = new Vector();
    Legend parent;

    protected ItemCollection(Combiner converter)
    {
    	this.converter = converter;
    }
    
	protected final List resolveItems()
	{
		List list = this.loadItems();
		
		if (list != null)
		{
			int incoming = list.size();
			// setSize pads with nulls or truncates, so the combiner receives null wherever no
			// group existed before.
			this.items.setSize(incoming);

			for (int i = 0; i < incoming; i++)
			{
				LegendGroup target = (LegendGroup)this.items.get(i);
				LegendGroup group = (LegendGroup)this.converter.combine(list.get(i), target);

				group.legend = this.parent;
				
				this.items.set(i, group);
			}
		}
		
		return this.items;
	}

    
    /**
     * Override in derived classes to load data for the collection of items.
     */
    protected List loadItems()
    {
    	return null;
    }
    
    /**
     * Override in derived classes; the base implementation returns false.
     */
    boolean isVisibleAt(int index)
    {
        return false;
    }
    
    protected final ArrayList collectPoints()
    {
        ArrayList result = new ArrayList(); 
        
        for (Series series : (Iterable<Series>) this.parent.getChart().getAxes())
        {
            if (series.getLegend() == this.parent)
            {
                result.add(series);
            }
        }
        
        return result;
    }
}
