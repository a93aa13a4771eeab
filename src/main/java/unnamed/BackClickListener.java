/*
 * Back-button handler installed by LoginPageRunnable; a tap finishes the activity held by the
 * parent's JavaScriptInterface.
 */
package unnamed;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private LoginPageRunnable parent;

    BackClickListener(LoginPageRunnable parent) {
        super();
        this.parent = parent;
    }

    public final void onClick(View view) {
        parent.jsInterface.activity.finish();
    }
}
