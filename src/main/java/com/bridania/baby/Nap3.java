/*
 * Sets up the shared entry screen as a nap entry: after the base setup it sets the nap title and
 * icon, and it supplies the nap3 layout, a timed entry with a one-hour default, fixed parent ids
 * and the nap label.
 */
package com.bridania.baby;

import android.os.Bundle;

import unnamed.DateUtils2;

public class Nap3 extends EntryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText(R.string.top_nap);
		iconImage.setImageResource(R.drawable.nap_1);
	}

	@Override
	final int getLayoutResId() {
		return R.layout.nap3;
	}

	@Override
	public final boolean isTimedEntry() {
		return true;
	}

	@Override
	final long getDefaultDuration() {
		return DateUtils2.HOUR_MILLIS;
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
	final String getEntryLabel() {
		return getResources().getString(R.string.nap);
	}
}
