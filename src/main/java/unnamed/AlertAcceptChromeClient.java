/*
 * Confirms each JavaScript alert at once and returns true, so the WebView shows no alert dialog.
 */
package unnamed;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AlertAcceptChromeClient extends WebChromeClient {
    public final boolean onJsAlert(WebView webview, String s, String s1, JsResult jsresult) {
        jsresult.confirm();
        return true;
    }
}
