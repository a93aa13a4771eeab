package com.bridania.baby.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

/**
 * Introduction to sync. Next opens the sign-in in setup mode; when the setup finishes there, this
 * screen closes with RESULT_OK as well.
 */
public class SyncStartActivity extends MyActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_start);
		findViewById(R.id.syncStartNext).setOnClickListener(this);
		findViewById(R.id.syncStartCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.syncStartNext) {
			Intent intent = new Intent(this, SyncLoginActivity.class);
			intent.putExtra("setup", true);
			startActivityForResult(intent, 0);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
