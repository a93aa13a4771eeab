package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.TimerActivity;

/**
 * "Yes" of the cancel-timer question: the running record is dropped.
 */
public final class CancelTimerYesListener implements DialogInterface.OnClickListener {

    private TimerActivity activity;

    public CancelTimerYesListener(TimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.cancelRecord();
    }
}
