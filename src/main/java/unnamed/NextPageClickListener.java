/*
 * Each click moves the chart one span forward by incrementing the activity's currentSpan, then
 * calls the activity's applyNightMode.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.ChartActivity;

public final class NextPageClickListener
    implements View.OnClickListener
{
    private ChartActivity activity;
    
    public NextPageClickListener(final ChartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        ++this.activity.currentSpan;
        // currentSpan is changed before this call, so applyNightMode always sees the new span.
        this.activity.applyNightMode();
    }
}
