package unnamed;

import android.content.DialogInterface;

/**
 * "No" of the cancel-timer question: the timer keeps running.
 */
public final class CancelTimerNoListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing; the button closes the dialog
    }
}
