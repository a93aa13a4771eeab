/*
 * Shows a title and an HTML page read from a raw resource in a WebView; intent extras can choose
 * both, and the tips page is the default. The next button opens Main4 and closes this screen,
 * unless the hideNext extra hides the bottom bar.
 */
package com.bridania.baby;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AppUtil;
import unnamed.SyncScheduler;
import unnamed.TipsWebViewClient;

public class TipsActivity extends MyActivity implements View.OnClickListener
{
	private WebView webView;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState, false);
		Bundle b = this.getIntent().getExtras();
		int titleRes = R.string.tips_title;
		int htmlRes = R.raw.tips;
		boolean hideNext = false;
		if (b != null)
		{
			if (b.containsKey("title"))
			{
				titleRes = b.getInt("title");
			}
			if (b.containsKey("html"))
			{
				htmlRes = b.getInt("html");
			}
			if (b.containsKey("hideNext"))
			{
				// The mere presence of hideNext hides the bar; its value is ignored.
				hideNext = true;
			}
		}
		setContentView(R.layout.tips);
		webView = (WebView) findViewById(R.id.webview);
		TextView titleBig = (TextView) findViewById(R.id.title_big);
		titleBig.setText(titleRes);
		WebSettings settings = webView.getSettings();
		// JavaScript runs, but the page may not open windows by itself, and no passwords or form
		// data are stored.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		SyncScheduler.disableScrollbarFading(webView);
		webView.setWebViewClient(new TipsWebViewClient());
		webView.loadDataWithBaseURL(null, AppUtil.readRawResource(getResources(), htmlRes),
				"text/html", "UTF-8", null);
		nextButton = (Button) findViewById(R.id.nextButton);
		if (hideNext)
		{
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		}
		else
		{
			nextButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == nextButton)
		{
			// Main4 replaces this screen, since finish removes it from the back stack.
			startActivity(new Intent(this, Main4.class));
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}
}
