/*
 * When run, calls SyncLoginActivity.navigateBack for the JavaScriptInterface's activity; being a
 * Runnable lets the call be handed to another thread.
 */
package unnamed;

import com.bridania.baby.sync.SyncLoginActivity;
import com.bridania.baby.sync.SyncLoginActivity.JavaScriptInterface;

public final class JsPageReadyRunnable implements Runnable {
    private JavaScriptInterface jsInterface;

    public JsPageReadyRunnable(JavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public final void run() {
        SyncLoginActivity.navigateBack(jsInterface.activity);
    }
}
