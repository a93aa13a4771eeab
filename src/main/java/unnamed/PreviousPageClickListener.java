/*
 * Each click moves the chart one span back by decrementing the activity's currentSpan, then calls
 * the activity's applyNightMode.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.ChartActivity;

public final class PreviousPageClickListener
    implements View.OnClickListener
{
    private ChartActivity activity;
    
    public PreviousPageClickListener(final ChartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        // No lower bound is applied here, so currentSpan can go below zero.
        --this.activity.currentSpan;
        this.activity.applyNightMode();
    }
}
