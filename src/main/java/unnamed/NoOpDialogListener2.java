/*
 * Dialog button listener whose click handler does nothing, so clicking just closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
