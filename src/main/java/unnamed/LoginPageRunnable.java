/*
 * Shows the login screen's bottom bar and sets up its two buttons: Back finishes the activity, and
 * the right button opens SyncActivity through NextClickListener.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.R;
import com.bridania.baby.sync.SyncLoginActivity;
import com.bridania.baby.sync.SyncLoginActivity.JavaScriptInterface;

public final class LoginPageRunnable implements Runnable {
    /**
     * Package-visible so BackClickListener and NextClickListener can reach the activity through
     * it.
     */
    final JavaScriptInterface jsInterface;

    public LoginPageRunnable(JavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public final void run() {
        SyncLoginActivity.getBottomLayout(jsInterface.activity).setVisibility(View.VISIBLE);
        SyncLoginActivity.getLeftButton(jsInterface.activity).setText(R.string.back);
        // In setup mode the right button reads "next"; otherwise it shows the sync label. Either
        // way it gets the same listener.
        if (SyncLoginActivity.isSetup(jsInterface.activity))
            SyncLoginActivity.getRightButton(jsInterface.activity).setText(R.string.next);
        else
            SyncLoginActivity.getRightButton(jsInterface.activity).setText(R.string.top_sync);
        SyncLoginActivity.getLeftButton(jsInterface.activity).setOnClickListener(new BackClickListener(this));
        SyncLoginActivity.getRightButton(jsInterface.activity).setOnClickListener(new NextClickListener(this));
    }
}
