/*
 * Dismiss callback that shows the timer activity's switch dialog, but only when a current record
 * exists and has already ended, the opposite of the open-record condition checked by the timer
 * click listener.
 */
package unnamed;

import android.app.SearchManager;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerDismissListener implements SearchManager.OnDismissListener {

    private NurseTimerActivity activity;

    public NurseTimerDismissListener(NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        if (this.activity.currentRecord == null) {
            return;
        }
        if (this.activity.currentRecord.endTime == 0) {
            return;
        }

        NurseTimerActivity.showSwitchDialogOf(activity);
    }
}
