package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.artfulbits.aiCharts.ChartView;

import java.util.Iterator;

/**
 * Makes charts scrollable.
 *
 */
public final class ChartScrollListener implements GestureDetector.OnGestureListener {

    /**
     * Horizontal scrolling.
     */
    public static final int HORIZONTAL = 2;
    /**
     * Vertical scrolling.
     */
    public static final int VERTICAL = 1;
    /**
     * Fling scrolling.
     */
    public static final int PANNING = 4;

    /**
     * Scrolling axes.
     */
    public int axes;
    /**
     * Owner chart view.
     */
    final ChartView chartView;
    /**
     * Scroll animator.
     */
    private final ScrollAnimator _animator;

    /**
     * Initializes a new instance of the ChartScrollListener class.
     *
     * @param v Owner view.
     */
    public ChartScrollListener(final ChartView v) {
        // All three flags are on by default; they are bits and combine with OR.
        axes = HORIZONTAL | VERTICAL | PANNING;
        chartView = v;
        _animator = new ScrollAnimator(this, v.getContext());
    }

    // implementation of the GestureDetector.OnGestureListener interface.

    @Override
    public final boolean onDown(final MotionEvent e) {
        // Returning false when no axis is enabled leaves the gesture unconsumed, so scroll and
        // fling callbacks are not expected to follow.
        return (axes != 0);
    }

    @Override
    public final boolean onFling(final MotionEvent start, final MotionEvent finish, float speedX, float speedY) {
        boolean pan = (axes & PANNING) != 0;
        boolean hor = (axes & HORIZONTAL) != 0;
        boolean vert = (axes & VERTICAL) != 0;

        // A fling needs PANNING and at least one direction flag.
        if (!pan || (!hor && (!vert))) {
            return false;
        }

        Axis area = findAreaAt(chartView, start);
        if (null == area) {
            return false;
        }

        // A disabled axis keeps a null scale and a base of 0 in the animator, so the scroller's
        // range on it is 0..0.
        ChartModel xm = hor ? area.xModel : null;
        ChartModel ym = vert ? area.yModel : null;

        // Stops any fling still running before a new one is set up.
        _animator.reset();

        // start offsets and scroll ranges in pixels
        int startX = 0;
        if (xm != null) {
            _animator.axisX = xm.getScale();
            _animator.baseX = ScrollAnimator.scaleToPixels(xm.getBounds().width(), _animator.axisX);
            startX = ScrollAnimator.pixelsToValue(_animator.axisX, _animator.baseX);
        }

        int startY = 0;
        if (ym != null) {
            _animator.axisY = ym.getScale();
            _animator.baseY = ScrollAnimator.scaleToPixels(ym.getBounds().height(), _animator.axisY);
            startY = ScrollAnimator.pixelsToValue(_animator.axisY, _animator.baseY);
        }

        // Signs match onScroll: x is inverted, y is not.
        _animator.scroller.fling(startX, startY, (int) (-speedX), (int) speedY, 0, _animator.baseX, 0, _animator.baseY);
        // Posting the animator starts its per-frame loop on the UI thread.
        _animator.owner.chartView.post(_animator);
        return true;
    }

    @Override
    public final void onLongPress(final MotionEvent event) {
        // do nothing
    }

    @Override
    public final boolean onScroll(final MotionEvent first, final MotionEvent second, final float distanceX, final float distanceY) {

        boolean hor = (axes & HORIZONTAL) != 0;
        boolean vert = (axes & VERTICAL) != 0;
        // Runs before the axis check, so any touch scroll stops a running fling.
        _animator.reset();

        if (!hor && (!vert)) {
            return false;
        }

        // find chart area
        Axis area = findAreaAt(chartView, first);
        if (null == area) {
            return false;
        }

        Rect bounds = area.getBounds();

        if (hor) {
            // The delta is a fraction of the area size; dragging 50 px across a 200 px area moves
            // the origin by a quarter of the max range.
            scrollAxis(area.xModel, -distanceX / bounds.width());
        }

        if (vert) {
            scrollAxis(area.yModel, distanceY / bounds.height());
        }

        return true;
    }

    @Override
    public final void onShowPress(final MotionEvent e) {
        // do nothing
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // do nothing
        return false;
    }

    /**
     * Finds area by point.
     *
     * @param chartView Chart view that will be used for lookup.
     * @param point Point to use for lookup.
     * @return Area under the point, or null if no such area was found.
     */
    private static Axis findAreaAt(final ChartView chartView, final MotionEvent point) {
        Axis result = null;
        // The first Cartesian area containing the point wins; later overlapping areas are ignored.
        Iterator iterator = chartView.b().iterator();
        while (iterator.hasNext()) {
            Axis area = (Axis) iterator.next();
            // only areas of the Cartesian coordinate system are scrollable.
            if (area.getCoordinateType() == CoordinateType.Cartesian && area.area.contains((int) point.getX(), (int) point.getY())) {
                result = area;
                break;
            }
        }

        return result;
    }

    /**
     * Scrolls axis.
     *
     * @param model Axis model with information.
     * @param delta Delta value.
     */
    private static void scrollAxis(final ChartModel model, final float delta) {
        AxisScale scale = model.getScale();

        // Without a max range the axis cannot scroll and its origin stays as it is.
        Double range = scale.getMaxRange();
        if (null == range) {
            return;
        }

        double newOrigin = scale.getOrigin() - delta * range;
        // Keeps the visible window [origin, origin + range] inside [lower bound, upper bound].
        newOrigin = MathUtils.clamp(newOrigin, scale.getLowerBound(), scale.getUpperBound() - range);
        scale.setOrigin(newOrigin);
    }
}
