// Stand-in for aiCharts' Marker (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * A drawn item (a series or one of its points): its colour, marker and label. A point takes what
 * it does not set from its owner, the series.
 */
public class Marker extends ChartElement {
    private Marker owner;
    protected Integer color;
    protected Drawable drawable;
    protected boolean tinted;
    protected Drawable markerDrawable;
    protected final Point markerSize = new Point(8, 8);
    protected boolean labelVisible;
    protected String label;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected LabelAlign labelHorizontalAlign = LabelAlign.Center;
    protected LabelAlign labelVerticalAlign = LabelAlign.Near;
    protected int labelPadding;
    protected Drawable icon;
    protected Integer borderColor;
    protected float borderWidth = 1;

    protected void setOwner(Marker owner) {
        this.owner = owner;
    }

    /**
     * The colour set on this item or its owner, or null.
     */
    protected Integer computeColor() {
        if (color != null) {
            return color;
        }
        return owner == null ? null : owner.computeColor();
    }

    public int getColor() {
        Integer result = computeColor();
        return result == null ? Color.BLACK : result;
    }

    public String formatValue() {
        return label == null ? "" : label;
    }

    /**
     * A change of one of the item's values: the chart redraws.
     */
    protected void onChildChanged(int tag, Object valueOld, Object valueNew) {
        Chart chart = getChart();
        if (chart != null) {
            chart.invalidate(tag);
        }
    }

    protected Chart getChart() {
        return owner == null ? null : owner.getChart();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isTinted() {
        return tinted;
    }

    public Drawable getMarkerDrawable() {
        return markerDrawable;
    }

    public Point getMarkerSize() {
        return markerSize;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public LabelAlign getLabelHorizontalAlign() {
        return labelHorizontalAlign;
    }

    public LabelAlign getLabelVerticalAlign() {
        return labelVerticalAlign;
    }

    public int getLabelPadding() {
        return labelPadding;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getTintColor() {
        return getColor();
    }

    public boolean isLabelShown() {
        return labelVisible;
    }

    public String getLabel() {
        return label;
    }

    public int getBorderColor() {
        return borderColor == null ? getColor() : borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }
}
