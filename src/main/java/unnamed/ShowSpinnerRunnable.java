/*
 * Shows the chart's progress layout only if refreshing is still set when this runs;
 * ChartUpdateRunnable clears that flag, so a build that has already finished leaves it hidden.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.ChartActivity;

public final class ShowSpinnerRunnable
    implements Runnable
{
    private ChartActivity activity;
    
    public ShowSpinnerRunnable(final ChartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.refreshing) {
            this.activity.progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
