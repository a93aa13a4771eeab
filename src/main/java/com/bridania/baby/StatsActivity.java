package com.bridania.baby;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import unnamed.DateUtils2;
import unnamed.ListListener;
import unnamed.StatsRequest;

/**
 * Stats of the child chosen in the slider. The spinner picks the range (StatsRequest.rangeType:
 * 0 one day, 1 seven days, 2 a month, 3 everything up to now), and the three swipeable
 * StatsViews show the range before, the one chosen and the one after; currentSpan 0 is the
 * current one: today, the seven days up to today or this month.
 */
public class StatsActivity extends MultipleChildListActivity implements ListListener, AdapterView.OnItemSelectedListener {

	/**
	 * The cards the pages show, chosen with their All and Diapers buttons: type 0 shows them all,
	 * another type (DayStats.type) only its own.
	 */
	public static final class TypeHandler extends Handler {
		private StatsActivity activity;
		public int type;

		TypeHandler(StatsActivity activity) {
			this.activity = activity;
		}

		public void selectType(int type) {
			this.type = type;
			activity.onChildChanged();
		}
	}

	public TypeHandler handler;
	public ThreeViewSpan statsSpan;
	public int rangeType;
	public int currentSpan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initChildList(savedInstanceState, R.layout.stats);
		handler = new TypeHandler(this);
		((TextView) findViewById(R.id.title_big)).setText(R.string.top_stats);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.stats);

		Spinner rangeSpinner = (Spinner) findViewById(R.id.statsRangeSpinner);
		ArrayAdapter<CharSequence> ranges = ArrayAdapter.createFromResource(this, R.array.stats_ranges,
				android.R.layout.simple_spinner_item);
		ranges.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpinner.setAdapter(ranges);
		rangeSpinner.setOnItemSelectedListener(this);

		statsSpan = (ThreeViewSpan) findViewById(R.id.statsSpan);
		for (int i = 0; i < 3; i++) {
			((StatsView) statsSpan.getChildAt(i)).activity = this;
		}
		statsSpan.setListener(this);
	}

	// The three pages are filled again around the one shown, for the child now selected.
	@Override
	protected void onChildChanged() {
		// every page of "all" is the same
		statsSpan.setMovable(rangeType != 3);
		statsSpan.setSpan(currentSpan);
	}

	// A new range starts again at the current one.
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position != rangeType) {
			rangeType = position;
			currentSpan = 0;
			onChildChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}

	/**
	 * The page v now stands position ranges from the current one: its stats are asked for.
	 */
	@Override
	public void onItemClick(View v, int position) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(DateUtils2.startOfDayMillis(System.currentTimeMillis()));
		Calendar end = (Calendar) date.clone();
		CharSequence label;
		switch (rangeType) {
		case 0:
			date.add(Calendar.DATE, position);
			end.setTimeInMillis(date.getTimeInMillis());
			end.add(Calendar.DATE, 1);
			label = getMediumDateFormat().format(date.getTime());
			break;
		case 1:
			date.add(Calendar.DATE, 7 * position - 6);
			end.setTimeInMillis(date.getTimeInMillis());
			end.add(Calendar.DATE, 6);
			label = getMediumDateFormat().format(date.getTime()) + " - " + getMediumDateFormat().format(end.getTime());
			end.add(Calendar.DATE, 1);
			break;
		case 2:
			date.set(Calendar.DAY_OF_MONTH, 1);
			date.add(Calendar.MONTH, position);
			end.setTimeInMillis(date.getTimeInMillis());
			end.add(Calendar.MONTH, 1);
			label = android.text.format.DateFormat.format("MMMM yyyy", date);
			break;
		default:
			end.setTimeInMillis(System.currentTimeMillis());
			date.setTimeInMillis(0);
			label = getString(R.string.stats_all_time);
			break;
		}
		((StatsView) v).load(new StatsRequest(database, date, rangeType, childUuidLeast, childUuidMost),
				date.getTimeInMillis(), end.getTimeInMillis(), label);
	}

	// the page now shown
	@Override
	public void onItemLongClick(View v, int position) {
		currentSpan = position;
	}

	@Override
	public void onReset() {
		// Do nothing
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < 3; i++) {
			((StatsView) statsSpan.getChildAt(i)).stop();
		}
		super.onDestroy();
	}
}
