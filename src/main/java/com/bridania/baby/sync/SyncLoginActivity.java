package com.bridania.baby.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.util.Locale;
import java.util.Stack;

import unnamed.AlertAcceptChromeClient;
import unnamed.FinishOnClickListener;
import unnamed.JsErrorRunnable;
import unnamed.JsPageReadyRunnable;
import unnamed.LoginPageRunnable;
import unnamed.RetryOnClickListener;
import unnamed.SyncLoginWebViewClient;

/**
 * Sync sign-in: the server's sign-in pages in a WebView. The pages call JavaScriptInterface
 * (as "sync") with the session cookie once signed in; the bottom bar then offers Next (setup) or
 * Sync, which opens SyncActivity.
 */
public class SyncLoginActivity extends MyActivity {
	private WebView webView;
	private View progressLayout;
	private View bottomLayout;
	private Button leftButton;
	private Button rightButton;
	private boolean setup;
	/** The error being shown; null while there is none. */
	private String errorText = null;
	/** The URLs loaded, the current one on top. */
	private Stack<String> history = new Stack<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setup = getIntent().getBooleanExtra("setup", false);
		setContentView(R.layout.sync_login);
		webView = (WebView) findViewById(R.id.loginWebView);
		progressLayout = findViewById(R.id.loginProgress);
		bottomLayout = findViewById(R.id.loginBottom);
		leftButton = (Button) findViewById(R.id.loginLeft);
		rightButton = (Button) findViewById(R.id.loginRight);

		String locale = Locale.getDefault().toString();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SyncLoginWebViewClient(this, locale));
		webView.setWebChromeClient(new AlertAcceptChromeClient());
		webView.addJavascriptInterface(new JavaScriptInterface(), "sync");
		webView.loadUrl("http://www.tracker.example/track/auth.html?request_locale=" + locale);
	}

	/**
	 * SyncActivity finished the setup: so does the sign-in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Hides the page and shows the error with Retry and Cancel.
	 */
	public static void showError(SyncLoginActivity a, String message) {
		a.errorText = message;
		a.webView.setVisibility(View.GONE);
		a.progressLayout.setVisibility(View.GONE);
		a.showDialog(1);
	}

	public static void reloadPage(SyncLoginActivity a) {
		a.errorText = null;
		a.webView.reload();
	}

	/**
	 * Goes back to the page before the current one, or closes the screen when there is none.
	 */
	public static void navigateBack(SyncLoginActivity a) {
		if (!a.history.isEmpty()) {
			a.history.pop();
		}
		if (a.history.isEmpty()) {
			a.finish();
		} else {
			// pushed again once it has loaded
			a.webView.loadUrl(a.history.pop());
		}
	}

	public static View getProgressLayout(SyncLoginActivity a) {
		return a.progressLayout;
	}

	public static View getBottomLayout(SyncLoginActivity a) {
		return a.bottomLayout;
	}

	public static String getErrorText(SyncLoginActivity a) {
		return a.errorText;
	}

	public static WebView getWebView(SyncLoginActivity a) {
		return a.webView;
	}

	public static Stack<String> getHistory(SyncLoginActivity a) {
		return a.history;
	}

	public static Button getLeftButton(SyncLoginActivity a) {
		return a.leftButton;
	}

	public static Button getRightButton(SyncLoginActivity a) {
		return a.rightButton;
	}

	public static boolean isSetup(SyncLoginActivity a) {
		return a.setup;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.sync_login_error_title);
			builder.setMessage("");
			builder.setPositiveButton(R.string.retry, new RetryOnClickListener(this));
			builder.setNegativeButton(R.string.cancel, new FinishOnClickListener(this));
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 1) {
			((AlertDialog) dialog).setMessage(errorText);
		}
	}

	/**
	 * What the sign-in pages call. The calls come on a thread of the WebView's, so each posts its
	 * work to the screen's thread.
	 */
	public class JavaScriptInterface {
		public final SyncLoginActivity activity = SyncLoginActivity.this;

		/**
		 * Signed in: the session cookie and address are kept for sync, then the bottom bar offers
		 * the next step.
		 */
		@JavascriptInterface
		public void signedIn(String cookie, String email) {
			SharedPreferences.Editor edit = activity.getPrefs().edit();
			edit.putString("syncCookie", cookie);
			edit.putString("email", email);
			edit.commit();
			activity.runOnUiThread(new LoginPageRunnable(this));
		}

		@JavascriptInterface
		public void error(String message) {
			activity.runOnUiThread(new JsErrorRunnable(this, message));
		}

		@JavascriptInterface
		public void back() {
			activity.runOnUiThread(new JsPageReadyRunnable(this));
		}
	}
}
