/*
 * Dialog button handler with an empty body; pressing it triggers nothing here.
 */
package unnamed;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
