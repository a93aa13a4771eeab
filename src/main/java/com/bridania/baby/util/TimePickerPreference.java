package com.bridania.baby.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Stores the time as an unpadded "hour:minute" string, so 7:05 is stored as "7:5".
 */
public class TimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener {

	// time last chosen in the TimePicker
	private int				hour			= 0;
	private int				minute			= 0;
	private String			defaultTime;

	public TimePickerPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setPersistent(true);
	}

	public TimePickerPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setPersistent(true);
	}

	@Override
	protected View onCreateDialogView() {

		// create a TimePicker
		TimePicker tp = new TimePicker(getContext());
		// set the TimePicker to AMPM or 24-hour mode.
		tp.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		// register a listener to save hour and minute
		tp.setOnTimeChangedListener(this);

		// set the current hour in the TimePicker. Get the current saved time
		// from SharedPreferences
		int h = -1;
		String persisted = getPersistedString(defaultTime);
		// The pattern accepts both padded and unpadded forms, such as "7:5" and "07:05", which
		// matches what onDialogClosed writes.
		if (persisted != null && persisted.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
			h = Integer.valueOf(persisted.split(":")[0]);
		}
		String hourString = getPersistedString(defaultTime);
		int m = -1;
		if (hourString != null && hourString.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
			m = Integer.valueOf(hourString.split(":")[1]);
		}

		// The picker is moved only when both parts parsed; otherwise it keeps its own initial
		// time.
		if (h >= 0 && m >= 0) {
			tp.setCurrentHour(h);
			tp.setCurrentMinute(m);
		}
		hour = tp.getCurrentHour();
		minute = tp.getCurrentMinute();
		return tp;
	}

	@Override
	public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
		hour = hourOfDay;
		this.minute = minute;
	}

	@Override
	public void onDialogClosed(final boolean positiveResult) {
		// when the user selects "OK", persist the new value
		if (positiveResult && isPersistent()) {

			// No zero padding: 9:03 becomes "9:3", which the parsing above accepts.
			String time = hour + ":" + minute;

			// The value is stored only if the change listener accepts it.
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}

	@Override
	public void setDefaultValue(final Object defaultValue) {
		super.setDefaultValue(defaultValue);

		if (defaultValue instanceof String) {
			// A default that does not match the pattern is ignored, and defaultTime keeps its
			// earlier value (null at first).
			if (((String) defaultValue).matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
				this.defaultTime = (String) defaultValue;
			}
		}
	}

}
