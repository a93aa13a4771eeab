package unnamed;

import java.util.Comparator;

public final class DataPoint extends Marker
{
	protected static final Comparator COMPARATOR = new DataPointComparator();
	/**
	 * value drives sorting; values holds every component of the point.
	 */
	double value = Double.NaN;
	private double[] values = null;

	private Series series = null;

	public DataPoint(double value, double... allvalues)
	{
		super();
		this.value = value;
		this.values = allvalues;
	}

	public final double getValue()
	{
		return this.value;
	}

	public final double[] getValues()
	{
		return this.values;
	}

	public final double getValueAt(int index)
	{
		return this.values[index];
	}

	public final Series getSeries()
	{
		return this.series;
	}

	@Override
	public final String toString()
	{
		return this.formatValue();
	}

	/**
	 * The series also becomes this point's owner.
	 */
	protected final void setSeries(Series series)
	{
		this.series = series;
		this.setOwner((Marker) series);
	}

	@Override
	protected final Integer computeColor()
	{
		Integer color = super.computeColor();
		if (color == null)
		{
			if (series.colorSource.isPerPoint())
			{
				// Only for per-point colouring: takes the chart palette, or the default one when
				// there is no chart, indexed by the point's position in its series. Otherwise the
				// colour stays null. A series must be set.
				color = (this.series.chart == null ? ColorPalette.DEFAULT : this.series.chart.getPalette()).colorAt(this.series.indexer.indexOf(this));
			}
		}
		return color;
	}

	@Override
	public final String formatValue()
	{
		// Uses values[0], not value, and throws if values is empty.
		return Double.toString(ValueFormatter2.format(this.values[0]));
	}

	@Override
	protected final void onChildChanged(int tag, Object valueOld, Object valueNew)
	{
		if (series != null)
		{
			// Notify the series that its data changed
			series.onChildChanged(tag, valueOld, valueNew);
		}
		super.onChildChanged(tag, valueOld, valueNew);
	}

	@Override
	protected final Chart getChart()
	{
		return series == null ? null : series.getChart();
	}
}
