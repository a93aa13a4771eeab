/*
 * Dialog button listener that calls cancelRecord on the held nurse timer screen whenever it is
 * clicked, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerConfirmListener implements DialogInterface.OnClickListener {
    public NurseTimerConfirmListener(final NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.cancelRecord();
    }

    private NurseTimerActivity activity;
}
