/*
 * Holds an error message and, when run, shows it through SyncLoginActivity.showError for the
 * interface's activity; being a Runnable, it can be handed to the thread that owns the views.
 */
package unnamed;

import com.bridania.baby.sync.SyncLoginActivity;
import com.bridania.baby.sync.SyncLoginActivity.JavaScriptInterface;

public final class JsErrorRunnable implements Runnable {
    private JavaScriptInterface jsInterface;
    private String message;

    public JsErrorRunnable(JavaScriptInterface jsInterface, String message) {
        this.jsInterface = jsInterface;
        this.message = message;
    }

    public final void run() {
        SyncLoginActivity.showError(jsInterface.activity, message);
    }
}
