package unnamed;

import android.content.DialogInterface;

/**
 * Dismiss button of a timer's future-date notice; the start time was not changed.
 */
public final class FutureDateDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing; the button closes the dialog
    }
}
