/*
 * Shows the single-child mom setup screen with its radio group hidden; Next adds a default child
 * named with the mom string and opens PumpTimerActivity with both uuid halves set to
 * Long.MAX_VALUE - 1.
 */
package com.bridania.baby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public class AddMom extends MyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_mom);
		((TextView) findViewById(R.id.addMomTopText)).setText(R.string.add_mom_one_kid);
		findViewById(R.id.radioGroup).setVisibility(View.GONE);
		findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.next)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_big)).setText(R.string.mom);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		((Spinner) null).setEnabled(((RadioButton) null).isChecked());
		
	}

	@Override
	public void onClick(View v) {
		database.addDefaultChild(getString(R.string.mom));
		Intent intent = new Intent(this, PumpTimerActivity.class);
		intent.putExtra("childUuidLeast", Long.MAX_VALUE - 1);
		intent.putExtra("childUuidMost", Long.MAX_VALUE - 1);
		startActivity(intent);
		// Finishing right after startActivity means Back from the timer does not return to this
		// screen.
		finish();
	}
}
