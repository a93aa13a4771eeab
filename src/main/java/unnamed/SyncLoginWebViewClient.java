/*
 * Drives the sync login WebView. One download URL is opened in an external viewer. Load errors go
 * to showError. When a page finishes with no error showing, the client records it in the history
 * stack and acts on three account pages: it redirects after login, finishes on logout, and
 * prefills the email on the sign-in form. onPageStarted shows the progress layout and hides the
 * bottom bar until the page is done.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.baby.sync.SyncLoginActivity;

public final class SyncLoginWebViewClient extends WebViewClient {
    private SyncLoginActivity activity;
    private String locale;

    public SyncLoginWebViewClient(SyncLoginActivity activity, String locale) {
        super();
        this.activity = activity;
        this.locale = locale;
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        // Returning true stops the WebView from loading this URL after it is handed to a VIEW
        // intent; every other URL loads in place.
        boolean flag = "http://www.tracker.example/track/download-app.html".equals(s);
        if (flag && webview != null) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s)));
        }
        return flag;
    }

    public final void onReceivedError(WebView webview, int i, String s, String s1) {
        // Shows the error's description string.
        SyncLoginActivity.showError(activity, s);
    }

    public final void onPageFinished(WebView webview, String s) {
        SyncLoginActivity.getProgressLayout(activity).setVisibility(View.GONE);
        // A non-null error text means an error is showing, so the WebView stays hidden and nothing
        // is recorded.
        if (SyncLoginActivity.getErrorText(activity) == null) {
            SyncLoginActivity.getWebView(activity).setVisibility(View.VISIBLE);
            // The URL is skipped when it matches the top entry, so a reload does not add a
            // duplicate.
            if (SyncLoginActivity.getHistory(activity).isEmpty() || !SyncLoginActivity.getHistory(activity).peek().equals(s))
                SyncLoginActivity.getHistory(activity).push(s);
            // After the login page, the browser moves to the tracker's auth page in the current
            // locale.
            if ("https://www.google.com/accounts/Login".equals(s)) {
                SyncLoginActivity.getWebView(activity)
                        .loadUrl((new StringBuilder()).append("http://www.tracker.example/track/auth.html?request_locale=").append(locale).toString());
            } else if ("https://www.google.com/accounts/Logout".equals(s)) {
                // RESULT_OK is returned only if a "synced" key exists; otherwise the result is
                // left unset.
                if (activity.getPrefs().contains("synced")) {
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            } else if (s.startsWith("https://www.google.com/accounts/ServiceLogin")) {
                // The injected script fills the Email field only when it is present and still
                // empty, so text the user typed is kept.
                String s1 = activity.getPrefs().getString("email", "");
                // the stored address is escaped so it stays inside the script's string literal
                SyncLoginActivity.getWebView(activity).loadUrl((new StringBuilder())
                        .append("javascript:(function() { e = document.getElementById('Email');")
                        .append(" if (e && e.value=='') {")
                        .append("     e.value = '").append(s1.replace("\\", "\\\\").replace("'", "\\'")).append("';")
                        .append(" } })()").toString());
            }
        }
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        super.onPageStarted(webview, s, bitmap);
        SyncLoginActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
        // The bottom bar stays hidden while loading; LoginPageRunnable shows it again.
        SyncLoginActivity.getBottomLayout(activity).setVisibility(View.GONE);
    }
}
