package unnamed;

import android.content.Context;
import android.widget.Scroller;

/**
 * Provides animation of the scrolling effect.
 *
 */
final class ScrollAnimator implements Runnable {

    /**
     * Scroller instance.
     */
    final Scroller scroller;
    /**
     * Base scroll size for x-axis.
     */
    int baseX;
    /**
     * Base scroll size for y-axis.
     */
    int baseY;
    /**
     * Axis info for scrolling by the X-axis.
     */
    AxisScale axisX;
    /**
     * Axis info for scrolling by the Y-axis.
     */
    AxisScale axisY;
    /**
     * Owner object for callbacks.
     */
    final ChartScrollListener owner;

    /**
     * Initializes a new instance of the ScrollAnimator class.
     *
     * @param owner Owner object.
     * @param context Related content.
     */
    public ScrollAnimator(final ChartScrollListener owner, final Context context) {
        this.owner = owner;
        this.baseX = 0;
        this.baseY = 0;
        this.axisX = null;
        this.axisY = null;
        this.scroller = new Scroller(context);
    }

    /**
     * Reset internal state.
     */
    public final void reset() {
        // Aborts only a running animation, so a finished scroller is left as is.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        axisX = null;
        axisY = null;
        baseX = baseY = 0;
    }

    /**
     * Scales values for using with the Scroller.
     *
     * @param range Range.
     * @param scale Scale definition.
     * @return Scale expressed in pixels.
     */
    static int scaleToPixels(final float range, final AxisScale scale) {
        // Stretches the pixel extent by range / max range; 400 px with range 100 and max range 25
        // gives 1600 px.
        return (null != scale && null != scale.getMaxRange()) ? (int) (range * scale.getRange() / scale.getMaxRange()) : 0;
    }

    /**
     * Converts the current origin of the scale into a scroll offset in pixels.
     *
     * @param scale Axis scale.
     * @param value Pixels base.
     * @return Origin expressed in pixels.
     */
    static int pixelsToValue(final AxisScale scale, final int value) {
        // Places the origin proportionally within the scrollable travel; base 1600, origin 30
        // above the lower bound and travel 75 give 640 px.
        return (null != scale && null != scale.getMaxRange()) ? (int) (value * (scale.getOrigin() - scale.getLowerBound()) / (scale.getRange() - scale.getMaxRange())) : 0;
    }

    /**
     * Updates values in the scroll information.
     *
     * @param scroll Scroll information.
     * @param value Relative scroll value.
     * @param maxValue Maximum value.
     */
    private static void moveAxis(final AxisScale scroll, final int value, final int maxValue) {
        if ((scroll == null || scroll.getMaxRange() == null)) {
            return;
        }

        // The origin can travel from the lower bound to the upper bound minus the max range; value
        // / maxValue maps linearly into that travel.
        double range = scroll.getUpperBound() - scroll.getLowerBound() - scroll.getMaxRange();
        double value2 = scroll.getLowerBound() + range * value / maxValue;
        scroll.setOrigin(value2);
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public final void run() {
        // compute new scrollY and scrollX
        if (!scroller.computeScrollOffset()) {
            return;
        }

        if (null != axisX) {
            ScrollAnimator.moveAxis(axisX, scroller.getCurrX(), baseX);
        }
        if (null != axisY) {
            ScrollAnimator.moveAxis(axisY, scroller.getCurrY(), baseY);
        }

        // continue scrolling

        owner.chartView.post(this);
    }
}
