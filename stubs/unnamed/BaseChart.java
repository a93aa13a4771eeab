// Stand-in for the base class of the chart builders, AChartEngine's demo AbstractDemoChart
// (buildRenderer, setChartSettings, buildDateDataset) with the app's hasData and createView.
// The library is not served.
package unnamed;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;

public abstract class BaseChart {

    /**
     * True when the chart has data to show.
     */
    public abstract boolean hasData();

    public abstract GraphicalView createView(Context context);

    /**
     * A renderer for as many series as colors, each with its colour and marker.
     */
    protected ChartRenderer buildRenderer(int[] colors, PointShape[] shapes) {
        ChartRenderer renderer = new ChartRenderer();
        renderer.colors = colors;
        renderer.shapes = shapes;
        return renderer;
    }

    protected void setChartSettings(ChartRenderer renderer, String title, String xTitle, String yTitle,
            double xMin, double xMax, double yMin, double yMax) {
        renderer.chartTitle = title;
        renderer.xTitle = xTitle;
        renderer.yTitle = yTitle;
        renderer.xMin = xMin;
        renderer.xMax = xMax;
        renderer.yMin = yMin;
        renderer.yMax = yMax;
    }

    /**
     * One time series per title, from the dates and values at the same index.
     */
    protected Dataset buildDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
        int count = Math.min(titles.length, Math.min(xValues.size(), yValues.size()));
        long[][] x = new long[count][];
        double[][] y = new double[count][];
        for (int i = 0; i < count; i++) {
            Date[] dates = xValues.get(i);
            x[i] = new long[dates.length];
            for (int j = 0; j < dates.length; j++) {
                x[i][j] = dates[j].getTime();
            }
            y[i] = yValues.get(i);
        }
        return new Dataset(titles, x, y);
    }
}
