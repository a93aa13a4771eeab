/*
 * WebViewClient that lets the WebView load every URL itself, by returning false, and ignores
 * resource loads and load errors.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class BlankWebViewClient extends WebViewClient {

    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        return false;
    }

    public final void onLoadResource(WebView webview, String s) {
    }

    public final void onReceivedError(WebView webview, int i, String s, String s1) {
    }
}
