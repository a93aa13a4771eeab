/*
 * Dialog button listener that holds a nurse timer screen and, when any button is pressed, calls
 * its static openNurseEntryOf helper with that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerClearListener implements DialogInterface.OnClickListener {
    public NurseTimerClearListener(final NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        NurseTimerActivity.openNurseEntryOf(activity);
    }

    private NurseTimerActivity activity;
}
