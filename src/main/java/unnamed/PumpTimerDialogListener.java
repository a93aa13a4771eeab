/*
 * Click listener that shows dialog 4 on the pump timer screen, doing nothing while it has no open
 * session.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.PumpTimerActivity;

public final class PumpTimerDialogListener implements View.OnClickListener {
    public PumpTimerDialogListener(final PumpTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // only show if there is an open session
        if (activity.pumpSession != null) {
            activity.showDialog(4);
        }
    }

    private PumpTimerActivity activity;
}
