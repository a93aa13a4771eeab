/*
 * Dialog button handler that calls the timer activity's static resetAndSwitch with that activity,
 * whichever button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerDialogListener implements DialogInterface.OnClickListener {

    private NurseTimerActivity activity;

    public NurseTimerDialogListener(NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NurseTimerActivity.resetAndSwitch(activity);
    }
}
