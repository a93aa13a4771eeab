// Stand-in for AChartEngine's XYMultipleSeriesRenderer (renamed ChartRenderer), whose setters
// ProGuard inlined into the field writes the builders make. The library is not served; this keeps
// what GraphicalView needs to draw: colours, markers, titles, ranges and label counts.
package unnamed;

import android.graphics.Color;

public final class ChartRenderer {
    // one colour and one marker per series
    public int[] colors;
    public PointShape[] shapes;
    public String chartTitle = "";
    public String xTitle = "";
    public String yTitle = "";
    public double xMin;
    public double xMax;
    public double yMin;
    public double yMax;
    // about how many labels each axis shows
    public int xLabels = 5;
    public int yLabels = 5;
    public boolean showGrid;
    public boolean zoomEnabled = true;
    public boolean panEnabled = true;
    // the axis keeps the range the builder set
    public boolean xAxisFixed;
    public boolean yAxisFixed;
    public int labelsColor = Color.LTGRAY;
    public int axesColor = Color.LTGRAY;
    // text sizes in dp and the marker size, as the builders' base class sets them
    public float chartTitleTextSize = 20;
    public float axisTitleTextSize = 16;
    public float labelsTextSize = 15;
    public float legendTextSize = 15;
    public float pointSize = 5;

    public void enableZoom() {
        zoomEnabled = true;
    }

    public void enablePan() {
        panEnabled = true;
    }

    public void setupXAxis() {
        xAxisFixed = true;
    }

    public void setupYAxis() {
        yAxisFixed = true;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }
}
