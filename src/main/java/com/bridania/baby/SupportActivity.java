package com.bridania.baby;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Help: opens the tips page, without its Next bar (Next leads on to the home screen), and the
 * feedback mail that the home screen's menu also sends.
 */
public class SupportActivity extends MyActivity implements View.OnClickListener
{
	private Button tipsButton;
	private Button feedbackButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState, false);
		setContentView(R.layout.support);
		((TextView) findViewById(R.id.title_big)).setText(R.string.top_help);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.help);
		tipsButton = (Button) findViewById(R.id.tipsButton);
		tipsButton.setOnClickListener(this);
		feedbackButton = (Button) findViewById(R.id.feedbackButton);
		feedbackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == tipsButton)
		{
			Intent i = new Intent(this, TipsActivity.class);
			i.putExtra("title", R.string.tips_title);
			i.putExtra("html", R.raw.tips);
			i.putExtra("hideNext", true);
			startActivity(i);
		}
		else if (v == feedbackButton)
		{
			Resources res = getResources();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name) + " " + res.getString(R.string.feedback));
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@tracker.example"});
			startActivity(Intent.createChooser(i, res.getString(R.string.send_feedback)));
		}
	}
}
