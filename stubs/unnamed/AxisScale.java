// Stand-in for aiCharts' AxisScale (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * The values an axis covers (lowerBound to upperBound) and, when maxRange is set, the window of
 * maxRange from origin that is in view and can be scrolled.
 */
public class AxisScale {
    private double lowerBound = 0;
    private double upperBound = 1;
    private double origin = 0;
    private Double maxRange;
    private double magnitude = 1;
    private TimeUnit unit = TimeUnit.Days;

    public Double getMaxRange() {
        return maxRange;
    }

    public double getOrigin() {
        return origin;
    }

    public void setOrigin(double origin) {
        this.origin = origin;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public double getUpperBound() {
        return upperBound;
    }

    public double getRange() {
        return upperBound - lowerBound;
    }

    public double getViewStart() {
        return maxRange == null ? lowerBound : origin;
    }

    public double getViewEnd() {
        return maxRange == null ? upperBound : origin + maxRange;
    }

    public double getVisibleMinimum() {
        return getViewStart();
    }

    public double getVisibleMaximum() {
        return getViewEnd();
    }

    /**
     * The value's place in the view, 0 at its start and 1 at its end.
     */
    public double toNormalized(double value) {
        double span = getViewEnd() - getViewStart();
        return span == 0 ? 0 : (value - getViewStart()) / span;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public TimeUnit getUnit() {
        return unit;
    }
}
