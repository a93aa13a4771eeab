/*
 * Dialog button handler that finishes the given SyncLoginActivity whichever button was pressed;
 * the button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.sync.SyncLoginActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private SyncLoginActivity activity;

    public FinishOnClickListener(SyncLoginActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }

}
