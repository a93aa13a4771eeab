/*
 * Builds chart data away from the UI thread. A build reads chartType, period and offset, which
 * must be set before a request is signalled on lock. For each request, run computes a start and an
 * exclusive end Calendar for the week, month or year, shifted by offset. It then picks a chart
 * class by chartType and builds it from the activity's database and cursor. Finally it posts a
 * ChartUpdateRunnable to handler2, which reads start, end, period and result from this object when
 * it runs.
 */
package unnamed;

import com.bridania.baby.ChartActivity;

import java.util.Calendar;

public final class ChartDataThread implements Runnable {
    /**
     * 0 to 5 select SleepChart, 6 AmountChart, 7 DiaperCountChart, 8 DailyChartBuilder, and 9 and
     * 10 WeeklyChartBuilder; any other value keeps the previous result.
     */
    public int chartType;
    Calendar end;
    /**
     * Monitor for the wait/notify handshake; requested is only tested and cleared while it is
     * held.
     */
    public Object lock;
    /**
     * Number of whole periods away from the current one: weeks, months or years depending on
     * period; negative values go back in time.
     */
    public int offset;
    // Set under lock together with the notify; a build asked for while the thread is not waiting
    // (not yet started, or still building) is then done on its next turn instead of being lost.
    public boolean requested;
    /**
     * 0 is week, 1 month and 2 year; any other value leaves start and end both at the current
     * instant.
     */
    public int period;
    /**
     * Read by ChartUpdateRunnable on handler2's thread after the post.
     */
    BaseChart result;
    Calendar start;
    /**
     * volatile, so a clear made by another thread is seen by the loop test.
     */
    public volatile boolean running;
    final ChartActivity activity;

    public ChartDataThread(final ChartActivity activity) {
        this.activity = activity;
        this.running = true;
        this.lock = new Object();
        this.start = Calendar.getInstance();
        this.end = Calendar.getInstance();
    }

    // Waits for a signal on the lock, then builds the chart for the selected period
    @Override
    public final void run() {
        // Each request (requested set, then a notify on lock) triggers one build. Clearing running
        // stops the loop after a further wake-up or an interrupt.
        while (this.running) {
            try {
                synchronized (this.lock) {
                    while (!this.requested) {
                        this.lock.wait();
                    }
                    this.requested = false;
                }
                System.currentTimeMillis();
                // New Calendar objects on every pass, so a ChartUpdateRunnable that already took
                // the previous pair sees them unchanged.
                this.start = Calendar.getInstance();
                this.end = Calendar.getInstance();
                if (this.period == 0) {
                    final int value = this.start.get(Calendar.DAY_OF_WEEK);
                    this.start.set(Calendar.MINUTE, 0);
                    this.start.set(Calendar.HOUR_OF_DAY, 0);
                    this.start.set(Calendar.SECOND, 0);
                    this.start.set(Calendar.MILLISECOND, 0);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7, so going back value - 1 days lands
                    // on Sunday at midnight; on a Wednesday (4) that is 3 days back.
                    this.start.add(Calendar.DATE, (value - 1) * -1);
                    // offset * 7 moves whole weeks; for example, offset -2 gives the week starting
                    // two Sundays earlier.
                    this.start.add(Calendar.DATE, this.offset * 7);
                    this.end.setTimeInMillis(this.start.getTimeInMillis());
                    // end is exclusive: it is exactly the start of the next week, which
                    // ChartUpdateRunnable trims by one millisecond for its label.
                    this.end.add(Calendar.DATE, 7);
                } else if (this.period == 1) {
                    this.start.set(Calendar.DAY_OF_MONTH, 1);
                    this.start.set(Calendar.HOUR_OF_DAY, 0);
                    this.start.set(Calendar.MINUTE, 0);
                    this.start.set(Calendar.SECOND, 0);
                    this.start.set(Calendar.MILLISECOND, 0);
                    // Month start is day 1 at midnight; adding offset months and then one month
                    // for end keeps month lengths exact.
                    this.start.add(Calendar.MONTH, this.offset);
                    this.end.setTimeInMillis(this.start.getTimeInMillis());
                    this.end.add(Calendar.MONTH, 1);
                } else if (this.period == 2) {
                    this.start.set(Calendar.MONTH, 0);
                    this.start.set(Calendar.DAY_OF_MONTH, 1);
                    this.start.set(Calendar.HOUR_OF_DAY, 0);
                    this.start.set(Calendar.MINUTE, 0);
                    this.start.set(Calendar.SECOND, 0);
                    this.start.set(Calendar.MILLISECOND, 0);
                    // Year start is January 1 at midnight, shifted by offset years; end is January
                    // 1 of the following year.
                    this.start.add(Calendar.YEAR, this.offset);
                    this.end.setTimeInMillis(this.start.getTimeInMillis());
                    this.end.add(Calendar.YEAR, 1);
                }
                if (this.chartType == 0 || this.chartType == 1 || this.chartType == 2 || this.chartType == 3 || this.chartType == 4 || this.chartType == 5) {
                    final SleepChart result = new SleepChart(this.activity.defaultPrefs);
                    // Types 0 to 5 share SleepChart, which gets the type itself to tell them
                    // apart, along with the default preferences.
                    result.buildChart(this.activity.database, this.activity.getCursor(), this.start, this.end, this.chartType, this.period, this.activity.getResources());
                    this.result = (BaseChart) result;
                } else if (this.chartType == 6) {
                    final AmountChart result2 = new AmountChart();
                    result2.buildChart(this.activity.database, this.activity.getCursor(), this.start, this.end, this.period, this.activity.periodType, this.activity.getResources());
                    this.result = (BaseChart) result2;
                } else if (this.chartType == 7) {
                    final DiaperCountChart result3 = new DiaperCountChart();
                    result3.buildChart(this.activity.database, this.activity.getCursor(), this.start, this.end, this.period, this.activity.getResources());
                    this.result = (BaseChart) result3;
                } else if (this.chartType == 8) {
                    final DailyChartBuilder result4 = new DailyChartBuilder();
                    result4.populateChart(this.activity.database, this.activity.getCursor(), this.start, this.end, this.period, this.activity.getResources());
                    this.result = (BaseChart) result4;
                } else if (this.chartType == 9 || this.chartType == 10) {
                    final WeeklyChartBuilder result5 = new WeeklyChartBuilder();
                    final BabyTrackerDatabase database = this.activity.database;
                    this.activity.getCursor();
                    // The weekly builder gets the type as well, since 9 and 10 share this class,
                    // together with the activity's periodType.
                    result5.populateChart(database, this.start, this.end, this.chartType, this.period, this.activity.periodType, this.activity.getResources());
                    this.result = (BaseChart) result5;
                }
                // The chart objects are built here on the worker thread; only their display
                // happens on handler2.
                this.activity.handler2.post(new ChartUpdateRunnable(this));
            }
            catch (InterruptedException ex) {}
        }
    }

    @Override
    public final String toString() {
        return "DbThread";
    }
}
