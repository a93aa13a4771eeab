package com.bridania.baby;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Date;

import unnamed.DateUtils2;
import unnamed.NewBottleClickListener;
import unnamed.UnitConverter;

/**
 * Timer of a bottle feeding. Stopping it opens the bottle in Bottle2 to set the amount; "+" opens
 * a new bottle entry.
 */
public class BottleTimerActivity extends TimerActivity {
	@Override
	final int getLayoutResId() {
		return R.layout.nap_timer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A running bottle opened from a list comes with its row id, which names the child.
		if (savedInstanceState == null && extras != null && extras.containsKey("id")) {
			long id = extras.getLong("id");
			if (id != -1) {
				Cursor cur = database.getEventCursor(id);
				if (cur.getCount() == 0) {
					cur.close();
					Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				childUuidLeast = cur.getLong(3);
				childUuidMost = cur.getLong(4);
				cur.close();
			}
		}
		selectCurrentChild();
		addButton.setOnClickListener(new NewBottleClickListener(this));
		titleBig.setText(R.string.top_bottle);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.bottle);
	}

	/**
	 * Same parent pair as Bottle2 returns; keep the two in step.
	 */
	@Override
	public final long getParentUuidLeast() {
		return 2147483645L;
	}

	@Override
	public final long getParentUuidMost() {
		return 2147483641L;
	}

	@Override
	final int getEntryType() {
		return 3;
	}

	@Override
	final String getTimerName() {
		return getString(R.string.top_bottle).toLowerCase();
	}

	@Override
	public final void refreshTimerViews() {
		// The stopped bottle opens in its editor, where the amount is set.
		Intent intent = new Intent(this, Bottle2.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("id", currentRecord.rowId);
		startActivityForResult(intent, 0);
	}

	/**
	 * Time since the last bottle (from its start while the "bottleTime" preference is "0"), its
	 * amount in the chosen unit, then its date, times and length.
	 */
	@Override
	final String getLastSummary() {
		long since = defaultPrefs.getString("bottleTime", "0").equals("0") ? finishedRecord.startTime
				: finishedRecord.endTime;
		boolean ml = getAmountType() == UnitConverter.UNIT_METRIC;
		float amount = ml ? UnitConverter.ouncesToMlSnapped(finishedRecord.weight, false) : finishedRecord.weight;
		return getString(R.string.lastBottleText, DateUtils2.formatDurationText(getResources(), System.currentTimeMillis() - since))
				+ "\n" + oneDecimalFormat.format(amount) + (ml ? " ml" : " oz")
				+ "\n" + getMediumDateFormat().format(new Date(finishedRecord.startTime)) + " " + getTimeFormat().format(finishedRecord.startTime).toLowerCase() + " - "
				+ getTimeFormat().format(finishedRecord.endTime).toLowerCase() + " (" + DateUtils2.formatHoursMinutes(finishedRecord.endTime - finishedRecord.startTime) + ")";
	}
}
