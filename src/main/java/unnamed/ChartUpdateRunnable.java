/*
 * Shows a chart built by ChartDataThread on the chart activity's handler. It clears refreshing and
 * writes a date label for the week, month or year. Then it either swaps the old chart view for a
 * new one or shows the empty view, and finally hides the progress layout.
 */
package unnamed;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;

import com.bridania.baby.ChartActivity;

import java.util.Calendar;

final class ChartUpdateRunnable implements Runnable
{
    private ChartDataThread thread;
    
    ChartUpdateRunnable(final ChartDataThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
        // Fields are read from the thread when this runs, so it shows whatever start, end and
        // result the thread holds at that moment.
        final ChartActivity activity = this.thread.activity;
        final BaseChart chart = this.thread.result;
        final int period = this.thread.period;
        final Calendar start = this.thread.start;
        final Calendar end = this.thread.end;
        // Clearing refreshing first means a ShowSpinnerRunnable that runs later leaves the
        // progress layout hidden.
        activity.refreshing = false;
        if (period == 0) {
            // end is exclusive, so one millisecond is taken off; a Sunday-to-Sunday span then
            // shows as Sunday to Saturday.
            activity.dateText.setText(DateUtils.formatDateRange(activity, start.getTimeInMillis(), -1L + end.getTimeInMillis(),
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR));
        }
        else if (period == 1) {
            // Passing start as both ends with FORMAT_NO_MONTH_DAY shows only the month and year.
            activity.dateText.setText(DateUtils.formatDateRange(activity, start.getTimeInMillis(), start.getTimeInMillis(),
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
        }
        else if (period == 2) {
            activity.dateText.setText(DateFormat.format("yyyy", start.getTime()));
        }
        if (activity.chartView != null) {
            // The old chart view is removed whether or not new data exists, so an empty period
            // never shows a stale chart.
            activity.chartFrame.removeView(activity.chartView);
        }
        if (!chart.hasData()) {
            activity.emptyView.setVisibility(View.VISIBLE);
        }
        else {
            activity.emptyView.setVisibility(View.GONE);
            activity.chartView = chart.createView(activity);
            activity.chartView.setFocusable(false);
            // The view is inserted at child index 1, after the frame's first child, using the
            // activity's shared layoutParams.
            activity.chartFrame.addView(activity.chartView, 1, activity.layoutParams);
        }
        activity.progressLayout.setVisibility(View.INVISIBLE);
        activity.chartFrame.invalidate();
    }
}
