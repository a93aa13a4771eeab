// Stand-in for AChartEngine's XYMultipleSeriesDataset of TimeSeries (renamed Dataset): the series
// of a time chart, one title, x dates and y values each. The library is not served.
package unnamed;

public final class Dataset {
    public final String[] titles;
    // x values in millis, y values, per series
    public final long[][] x;
    public final double[][] y;

    public Dataset(String[] titles, long[][] x, double[][] y) {
        this.titles = titles;
        this.x = x;
        this.y = y;
    }

    public int getSeriesCount() {
        return Math.min(titles.length, Math.min(x.length, y.length));
    }

    /**
     * Points of one series. A builder may pair a date array with a longer value array (the
     * pumping totals), so only the pairs both arrays hold are points.
     */
    public int getItemCount(int series) {
        return Math.min(x[series].length, y[series].length);
    }
}
