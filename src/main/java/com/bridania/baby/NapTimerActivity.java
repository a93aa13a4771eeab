package com.bridania.baby;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Date;

import unnamed.AddNapClickListener;
import unnamed.DateUtils2;

public class NapTimerActivity extends TimerActivity {
	@Override
	final int getLayoutResId() {
		return R.layout.nap_timer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Times are loaded only on first creation with an "id" extra. An id of -1 skips the
		// lookup.
		if (savedInstanceState == null && extras != null && extras.containsKey("id")) {
			long id = extras.getLong("id");
			if (id != -1) {
				Cursor cur = database.getEventCursor(id);
				// For an unknown id, warn the user and close before selectCurrentChild runs.
				if (cur.getCount() == 0) {
					cur.close();
					Toast toast = Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG);
					toast.show();
					finish();
					return;
				} else {
					// Columns 3 and 4 hold the child's ids. The cursor is closed right
					// after reading them.
					childUuidLeast = cur.getLong(3);
					childUuidMost = cur.getLong(4);
					cur.close();
				}
			}
		}
		selectCurrentChild();
		addButton.setOnClickListener(new AddNapClickListener(this));
		titleBig.setText(R.string.top_nap);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.nap_1);
	}

	@Override
	public final long getParentUuidLeast() {
		return 2147483646L;
	}

	@Override
	public final long getParentUuidMost() {
		return 2147483642L;
	}

	@Override
	final int getEntryType() {
		return 1;
	}

	@Override
	final String getTimerName() {
		return getString(R.string.top_nap).toLowerCase();
	}

	@Override
	public final void refreshTimerViews() {
		// Opens the Nap3 editor on the current record with request code 0.
		Intent intent = new Intent(this, Nap3.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("id", currentRecord.rowId);
		startActivityForResult(intent, 0);
	}

	/**
	 * The first line is the time since the nap ended. The second holds the start date and both
	 * times, then the span: a 9:05 to 10:20 nap passes 75 minutes, in ms, to formatHoursMinutes.
	 */
	@Override
	final String getLastSummary() {
		return getString(R.string.lastNapText, DateUtils2.formatDurationText(getResources(), System.currentTimeMillis() - finishedRecord.endTime))
				+ "\n" + getMediumDateFormat().format(new Date(finishedRecord.startTime)) + " " + getTimeFormat().format(finishedRecord.startTime).toLowerCase() + " - "
				+ getTimeFormat().format(finishedRecord.endTime).toLowerCase() + " (" + DateUtils2.formatHoursMinutes(finishedRecord.endTime - finishedRecord.startTime) + ")";
	}
}
