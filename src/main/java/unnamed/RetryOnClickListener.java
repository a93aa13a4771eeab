/*
 * Dialog button handler that reloads the login page through SyncLoginActivity.reloadPage, ignoring
 * which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.sync.SyncLoginActivity;

public final class RetryOnClickListener implements DialogInterface.OnClickListener {
    private SyncLoginActivity activity;

    public RetryOnClickListener(SyncLoginActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        SyncLoginActivity.reloadPage(activity);
    }

}
