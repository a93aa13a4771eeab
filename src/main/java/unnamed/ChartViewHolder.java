package unnamed;

import com.artfulbits.aiCharts.ChartView;

/**
 * Holds the reference to a chart view.
 */
public final class ChartViewHolder
{
	/**
	 * Holds the reference to the {@link ChartView}.
	 */
    public final ChartView chartView;
    
    /**
     * The held view cannot be replaced after construction.
     */
    public ChartViewHolder(ChartView view)
    {
    	this.chartView = view;
    }
}
