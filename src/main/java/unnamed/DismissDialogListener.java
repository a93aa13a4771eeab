/*
 * Dialog button handler whose body is empty.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
