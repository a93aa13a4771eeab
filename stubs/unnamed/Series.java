// Stand-in for aiCharts' Series (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * A data series: its points, the chart and axes it is drawn on, and its legend.
 */
public class Series extends Marker {
    public final ValueList values = new ValueList();
    // finds a point's position, for per-point colours
    public final ValueList indexer = values;
    public ColorSource colorSource = ColorSource.Series;
    public Chart chart;
    public String name;
    protected Axis axis;
    protected Axis valueAxis;
    protected Legend legend;

    /**
     * Whether each point takes its own palette colour or the series' colour.
     */
    public enum ColorSource {
        Series,
        PerPoint;

        public boolean isPerPoint() {
            return this == PerPoint;
        }
    }

    public DataPoint[] getPoints() {
        return values.points.toArray(new DataPoint[values.size()]);
    }

    public DataPoint[] getPointArray() {
        return getPoints();
    }

    public Axis getAxis() {
        return axis;
    }

    public Axis getValueAxis() {
        return valueAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    public Chart getChart() {
        return chart;
    }

    @Override
    protected void onChildChanged(int tag, Object valueOld, Object valueNew) {
        if (chart != null) {
            chart.invalidate(tag);
        }
    }
}
