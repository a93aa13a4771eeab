/*
 * Click handler for a dialog button; no action is taken.
 */
package unnamed;

import android.content.DialogInterface;

public final class NothingDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
