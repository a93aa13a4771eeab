/*
 * Opens SyncActivity for a result with request code 0 when the login screen's right button is
 * tapped.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.sync.SyncActivity;
import com.bridania.baby.sync.SyncLoginActivity;

final class NextClickListener implements View.OnClickListener {
    private LoginPageRunnable parent;

    NextClickListener(LoginPageRunnable parent) {
        super();
        this.parent = parent;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.parent.jsInterface.activity, SyncActivity.class);
        // "start" is always true here; "setup" passes on whether the login activity is in setup
        // mode.
        intent.putExtra("start", true);
        intent.putExtra("setup", SyncLoginActivity.isSetup(this.parent.jsInterface.activity));
        this.parent.jsInterface.activity.startActivityForResult(intent, 0);
    }

}
