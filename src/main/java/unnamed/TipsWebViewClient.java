package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The tips page's WebView client: the page itself stays in the view, and a web or mail link in
 * it opens in the phone's browser or mail app instead.
 */
public final class TipsWebViewClient extends WebViewClient {

    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        boolean external = url != null
                && (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("mailto:"));
        if (external) {
            webview.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return external;
    }
}
