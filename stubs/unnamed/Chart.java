// Stand-in for aiCharts' Chart (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import java.util.ArrayList;

/**
 * The chart: its series, legends, palette and the listeners told when it must redraw.
 */
public class Chart implements ChangeListener {
    private final ArrayList<IntCallback> listeners = new ArrayList<IntCallback>();
    private final ArrayList<Series> series = new ArrayList<Series>();
    private final SeriesList legends = new SeriesList(this, "Legend");
    private ColorPalette palette = ColorPalette.DEFAULT;
    private boolean antiAlias = true;

    /**
     * Tells each listener what changed (tag); they redraw what depends on it.
     */
    public void invalidate(int tag) {
        for (IntCallback listener : new ArrayList<IntCallback>(listeners)) {
            listener.accept(tag);
        }
    }

    @Override
    public void onChanged(Object previous, Object current) {
        invalidate(1);
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public SeriesList getLegends() {
        return legends;
    }

    void addListener(IntCallback listener) {
        listeners.add(listener);
    }

    void removeListener(IntCallback listener) {
        listeners.remove(listener);
    }

    // the series of the chart
    public Iterable<Series> getAxes() {
        return series;
    }

    public ColorPalette getPalette() {
        return palette;
    }
}
