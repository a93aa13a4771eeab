package unnamed;

import android.content.DialogInterface;

/**
 * "No" of the sync setup prompt: the dialog just closes; the prompt is not offered again.
 */
public final class ImportNoListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
