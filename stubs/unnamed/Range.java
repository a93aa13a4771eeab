// Stand-in for aiCharts' Range (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * A span of values: min and max of a stack or value range, left and right of a point's padding.
 */
public final class Range {
    public double min;
    public double max;
    public double left;
    public double right;

    public Range(double min, double max) {
        this.min = min;
        this.max = max;
        this.left = min;
        this.right = max;
    }
}
