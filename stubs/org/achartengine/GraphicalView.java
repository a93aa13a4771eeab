// Stand-in for AChartEngine's org.achartengine.GraphicalView, which Maven Central does not serve.
// Written from the app's chart builders: a View that draws their time line charts, with the
// title, axis titles, value and date labels, a line and a marker per point for each series in its
// own colour, and a legend.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CalendarTickIterator;
import unnamed.ChartRenderer;
import unnamed.Dataset;
import unnamed.PointShape;

public class GraphicalView extends View {
    private final Dataset dataset;
    private final ChartRenderer renderer;
    private final String dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.#");

    public GraphicalView(Context context, Dataset dataset, ChartRenderer renderer, String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public ChartRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        int width = getWidth();
        int height = getHeight();
        float labelSize = renderer.labelsTextSize * dp;
        float titleSize = renderer.chartTitleTextSize * dp;
        float axisTitleSize = renderer.axisTitleTextSize * dp;
        float legendSize = renderer.legendTextSize * dp;

        double[] y = range(renderer.yMin, renderer.yMax, false);
        double[] x = range(renderer.xMin, renderer.xMax, true);
        double yStep = niceStep((y[1] - y[0]) / Math.max(1, renderer.yLabels));

        // the plot leaves room for the title above, the value labels and y title on the left, and
        // the date labels, x title and legend below
        paint.setTextSize(labelSize);
        float yLabelWidth = 0;
        for (double v = Math.ceil(y[0] / yStep) * yStep; v <= y[1] + yStep / 1000; v += yStep) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(valueFormat.format(v)));
        }
        RectF plot = new RectF(axisTitleSize * 1.5f + yLabelWidth + 4 * dp, titleSize * 1.6f,
                width - 12 * dp, height - labelSize * 1.5f - axisTitleSize * 1.5f - legendSize * 1.8f);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.labelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleSize);
        canvas.drawText(renderer.chartTitle, width / 2f, titleSize * 1.1f, paint);
        paint.setTextSize(axisTitleSize);
        canvas.drawText(renderer.xTitle, plot.centerX(), height - legendSize * 1.8f - axisTitleSize * 0.4f, paint);
        canvas.save();
        canvas.rotate(-90, axisTitleSize, plot.centerY());
        canvas.drawText(renderer.yTitle, axisTitleSize, plot.centerY(), paint);
        canvas.restore();

        // value labels and ticks
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (double v = Math.ceil(y[0] / yStep) * yStep; v <= y[1] + yStep / 1000; v += yStep) {
            float py = toY(v, y, plot);
            paint.setColor(renderer.labelsColor);
            canvas.drawText(valueFormat.format(v), plot.left - 4 * dp, py + labelSize / 3, paint);
            paint.setColor(renderer.axesColor);
            canvas.drawLine(plot.left - 2 * dp, py, renderer.showGrid ? plot.right : plot.left, py, paint);
        }

        // date labels at midnights, or at the first of the months when they name months
        boolean months = dateFormat != null && dateFormat.startsWith("MMM");
        SimpleDateFormat format = new SimpleDateFormat(dateFormat != null ? dateFormat : "MM/dd/yyyy");
        paint.setTextAlign(Paint.Align.CENTER);
        CalendarTickIterator ticks = new CalendarTickIterator((long) x[0], (long) x[1], months,
                renderer.xLabels + 1);
        while (ticks.hasNext()) {
            long tick = ticks.next();
            float px = toX(tick, x, plot);
            paint.setColor(renderer.labelsColor);
            canvas.drawText(format.format(new Date(tick)), px, plot.bottom + labelSize * 1.2f, paint);
            paint.setColor(renderer.axesColor);
            canvas.drawLine(px, plot.bottom + 2 * dp, px, renderer.showGrid ? plot.top : plot.bottom, paint);
        }

        paint.setColor(renderer.axesColor);
        paint.setStrokeWidth(dp);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        // each series: a line through its points and a marker on each, kept inside the plot
        canvas.save();
        canvas.clipRect(plot.left - 4 * dp, plot.top - 4 * dp, plot.right + 4 * dp, plot.bottom + dp);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            paint.setColor(seriesColor(s));
            PointShape shape = renderer.shapes != null && s < renderer.shapes.length
                    ? renderer.shapes[s] : PointShape.POINT;
            float radius = (shape == PointShape.CIRCLE ? 3.5f : 1.5f) * dp;
            Path line = new Path();
            int count = dataset.getItemCount(s);
            for (int i = 0; i < count; i++) {
                float px = toX(dataset.x[s][i], x, plot);
                float py = toY(dataset.y[s][i], y, plot);
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px, py, radius, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * dp);
            canvas.drawPath(line, paint);
        }
        canvas.restore();

        // legend: a swatch and the title of each series
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = plot.left;
        float ly = height - legendSize * 0.6f;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            String title = dataset.titles[s] != null ? dataset.titles[s] : "";
            paint.setColor(seriesColor(s));
            canvas.drawRect(lx, ly - legendSize * 0.6f, lx + legendSize, ly, paint);
            paint.setColor(renderer.labelsColor);
            canvas.drawText(title, lx + legendSize * 1.3f, ly, paint);
            lx += legendSize * 2.3f + paint.measureText(title);
        }
    }

    private int seriesColor(int series) {
        if (renderer.colors == null || renderer.colors.length == 0) {
            return renderer.labelsColor;
        }
        return renderer.colors[series % renderer.colors.length];
    }

    /**
     * The axis range to draw. An empty or inverted range (all values 0, or no values of the
     * charted kind) takes the extent of the data instead, widened when that is a single value.
     */
    private double[] range(double min, double max, boolean xAxis) {
        if (!(max > min)) {
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                for (int i = 0; i < dataset.getItemCount(s); i++) {
                    double v = xAxis ? dataset.x[s][i] : dataset.y[s][i];
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            if (min > max) {
                min = 0;
                max = 0;
            }
            if (max == min) {
                double pad = xAxis ? 12 * 3600000.0 : Math.max(1, Math.abs(max) * 0.2);
                min = (!xAxis && min >= 0 && min - pad < 0) ? 0 : min - pad;
                max = max + pad;
            }
        }
        return new double[] {min, max};
    }

    // 1, 2 or 5 times a power of ten, at least raw
    private static double niceStep(double raw) {
        if (!(raw > 0)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        if (raw > 5 * magnitude) {
            step = 10 * magnitude;
        } else if (raw > 2 * magnitude) {
            step = 5 * magnitude;
        } else if (raw > magnitude) {
            step = 2 * magnitude;
        }
        return step;
    }

    private static float toX(double v, double[] x, RectF plot) {
        return (float) (plot.left + (v - x[0]) / (x[1] - x[0]) * plot.width());
    }

    private static float toY(double v, double[] y, RectF plot) {
        return (float) (plot.bottom - (v - y[0]) / (y[1] - y[0]) * plot.height());
    }
}
