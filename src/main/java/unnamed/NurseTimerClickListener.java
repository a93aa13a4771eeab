/*
 * Click handler on the nursing timer that picks one of two dialogs for the current session.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerClickListener implements View.OnClickListener {

    private NurseTimerActivity activity;

    public NurseTimerClickListener(NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing unless a record exists and is still open, meaning its endTime is 0.
        if (this.activity.currentRecord == null) {
            return;
        }
        if (this.activity.currentRecord.endTime != 0) {
            return;
        }

        // Dialog 5 appears only when both sides of the session have a span (start differs from
        // end); if either side is empty, dialog 4 appears instead.
        if ((this.activity.session.first.startTime != this.activity.session.first.endTime)
                && (this.activity.session.second.startTime != this.activity.session.second.endTime)) {
            this.activity.showDialog(5);
        } else {
            this.activity.showDialog(4);
        }
    }
}
