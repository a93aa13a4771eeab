/*
 * Shows the timer for one "other" activity type, which is found in one of four ways: the type id
 * from saved state, an event id, an "activity" row id, or a type uuid pair in the extras. For an
 * event, its child and two parent values are read first, and the type is then looked up by that
 * pair. If no row is found, the activity finishes. The type row's columns 1 and 2 end up in
 * startTime and endTime, which the two getParentUuid methods return.
 */
package com.bridania.baby;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Date;

import unnamed.AppUtil;
import unnamed.DateUtils2;
import unnamed.OtherTimerAddEntryListener;
import unnamed.RoundedBorderDrawable;

public class OtherTimerActivity extends TimerActivity {
	private long startTime;
	private long endTime;
	/**
	 * Written to saved state so a recreated screen loads the same type row.
	 */
	public long typeId;
	private String typeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		Cursor c = null;
		ImageView icon = (ImageView) findViewById(R.id.icon_big);

		if (savedInstanceState != null) {
			// Restore type ID
			typeId = savedInstanceState.getLong("currentTypeId");
			c = database.getOtherById(typeId);
		} else if (bundle != null) {
			if (bundle.containsKey("id")) {
				long eventId = bundle.getLong("id");
				// An event id of -1 leaves the cursor null, so the check below finishes the
				// activity.
				if (eventId != -1) {
					c = database.getEventCursor(eventId);
					// A missing event shows a toast before finishing, unlike the other lookup
					// paths, which finish silently.
					if (c.getCount() == 0) {
						c.close();
						Toast.makeText(this, R.string.no_data_found,
								Toast.LENGTH_LONG).show();
						finish();
						return;
					}

					// The event's columns 3 and 4 give the child; columns 7 and 8 give the pair
					// used to find the type.
					childUuidLeast = c.getLong(3);
					childUuidMost = c.getLong(4);
					startTime = c.getLong(7);
					endTime = c.getLong(8);
					c.close();
					// Look up the entry's activity type
					c = database.getOtherByUuid(startTime, endTime);
				}
			} else if (bundle.containsKey("activity")) {
				// Start new activity from an existing item
				long id = bundle.getLong("activity");
				c = database.getOtherById(id);
			} else if (bundle.containsKey("typeUuidLeast")) {
				// Start new activity from an existing item
				c = database.getOtherByUuid(bundle.getLong("typeUuidLeast"),
						bundle.getLong("typeUuidMost"));
			}
		}

		// This check covers extras with none of the known keys, an absent bundle, and a lookup
		// that returns no rows.
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			finish();
			return;
		}

		typeId = c.getLong(0);
		startTime = c.getLong(1);
		endTime = c.getLong(2);
		typeName = AppUtil.toLocalizedName(getResources(), c.getString(3));
		titleBig.setText(this.typeName);
		// In night mode the title keeps its default color.
		if (!isNightMode()) {
			titleBig.setTextColor(Color.WHITE);
		}

		String path = c.getString(6);
		if (path != null) {
			Drawable img = Drawable.createFromPath(path);
			icon.setImageDrawable(new RoundedBorderDrawable(img));
		} else {
			icon.setImageDrawable(null);
			icon.setVisibility(ImageView.GONE);
		}

		c.close();
		// Called after the event path may have replaced childUuidLeast and childUuidMost.
		selectCurrentChild();

		addButton.setOnClickListener(new OtherTimerAddEntryListener(this));
		startTimeLabel.setText(R.string.started_at);

		View titleBar = findViewById(R.id.titleBar);
		titleBar.setBackgroundResource(R.drawable.purple_gradient);

		if (path == null) {
			icon.setImageResource(R.drawable.other);
		}
		helpText.setText(R.string.screen_help_other_timer);

		Resources res = getResources();
		background.setGradientColorStart(res
				.getColor(R.color.purple_gradient_start));
		background.setGradientColorEnd(res
				.getColor(R.color.purple_gradient_end));
		background.setBubbleColorStart(res
				.getColor(R.color.purple_gradient_start));
		background
				.setBubbleColorEnd(res.getColor(R.color.purple_gradient_end));
		background.invalidate();
	}

	@Override
	public final long getParentUuidLeast() {
		return startTime;
	}

	@Override
	public final long getParentUuidMost() {
		return endTime;
	}

	@Override
	final int getEntryType() {
		// Entry type 5 identifies entries recorded from this timer.
		return 5;
	}

	@Override
	final String getTimerName() {
		// Falls back to an empty string when no type name was loaded.
		return typeName == null ? "" : typeName.toLowerCase();
	}

	@Override
	final String getLastSummary() {
		// The first line is built from the type name and the time since the finished record ended.
		// The second line shows the date, the lowercased start and end times, and the duration in
		// parentheses. For example, a record from 10:00 to 10:45 passes 2,700,000 ms to
		// formatHoursMinutes.
		String val = String.format(
				getString(R.string.lastOtherText),
				typeName,
				DateUtils2.formatDurationText(getResources(), System
						.currentTimeMillis() - finishedRecord.endTime));
		val += "\n"
				+ getDateFormat().format(new Date(finishedRecord.startTime))
				+ " "
				+ getTimeFormat().format(finishedRecord.startTime)
						.toLowerCase()
				+ " - "
				+ getTimeFormat().format(finishedRecord.endTime).toLowerCase()
				+ " (" + DateUtils2.formatHoursMinutes(finishedRecord.endTime
						- finishedRecord.startTime) + ")";
		return val;
	}

	@Override
	public final void refreshTimerViews() {
		// Opens the entry editor for the current record with request code 1.
		Intent intent = new Intent(this, OtherEntryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("id", currentRecord.rowId);
		startActivityForResult(intent, 1);
	}

	@Override
	final int getLayoutResId() {
		return R.layout.nap_timer;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("currentTypeId", typeId);
	}

}
