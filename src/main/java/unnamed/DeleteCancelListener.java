package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of the delete dialog: the dialog just closes.
 */
public final class DeleteCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
