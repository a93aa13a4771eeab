/*
 * Dialog button handler left empty on purpose.
 */
package unnamed;

import android.content.DialogInterface;

public final class SkipDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
