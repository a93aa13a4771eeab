/*
 * Dialog button listener that keeps a nurse timer screen and calls the static switchSide helper on
 * it when any button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerDeleteListener implements DialogInterface.OnClickListener {
    public NurseTimerDeleteListener(final NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        NurseTimerActivity.switchSide(activity);
    }

    private NurseTimerActivity activity;
}
