// Stand-in for AChartEngine's time chart factory (ChartFactory.getTimeChartView, renamed; the
// builders call only createView) together with the date ticks of its x axis. The library is not
// served.
package unnamed;

import android.content.Context;

import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.achartengine.GraphicalView;

public final class CalendarTickIterator implements Iterator<Long> {
    private final Calendar next = Calendar.getInstance();
    private final long max;
    private final int field;
    private final int step;

    /**
     * A line chart of the dataset over a date x axis labelled with dateFormat
     * (a SimpleDateFormat pattern).
     */
    public static GraphicalView createView(Context context, Dataset dataset, ChartRenderer renderer,
            String dateFormat) {
        return new GraphicalView(context, dataset, renderer, dateFormat);
    }

    /**
     * Ticks from min to max (millis, both included) at local midnights, or at the first of each
     * month when months is set, taking every n-th so that at most maxTicks remain. A week gives
     * its 7 days for 7 ticks, a year's 12 months give every second month.
     */
    public CalendarTickIterator(long min, long max, boolean months, int maxTicks) {
        this.max = max;
        this.field = months ? Calendar.MONTH : Calendar.DATE;
        next.setTimeInMillis(min);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (months) {
            next.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (next.getTimeInMillis() < min) {
            next.add(field, 1);
        }
        int count = 0;
        Calendar probe = (Calendar) next.clone();
        while (probe.getTimeInMillis() <= max) {
            count++;
            probe.add(field, 1);
        }
        this.step = Math.max(1, (count + Math.max(1, maxTicks) - 1) / Math.max(1, maxTicks));
    }

    @Override
    public boolean hasNext() {
        return next.getTimeInMillis() <= max;
    }

    @Override
    public Long next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        long tick = next.getTimeInMillis();
        next.add(field, step);
        return tick;
    }
}
