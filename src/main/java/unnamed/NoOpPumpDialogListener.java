/*
 * Dialog button listener with an empty handler; the press only dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpPumpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {}
}
