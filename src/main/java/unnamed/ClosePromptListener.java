/*
 * Button handler for a prompt; its click method is intentionally empty.
 */
package unnamed;

import android.content.DialogInterface;

public final class ClosePromptListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
