package com.bridania.baby.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference that shows a SeekBar and stores int values. The default value is
 * stored in the preference xml with the "defaultValue" attribute.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	/** Suffix when displaying value. */
	private String						suffix			= null;

	/** Default value for preference. */
	private int							defaultValue	= 0;

	/** Max value for seekbar. */
	private int							max				= 100;

	/**
	 * Value shown on the seekbar. It is kept between dialog openings and can be set from code
	 * through setProgress.
	 */
	private int							progress		= 0;

	/** Shows the current progress while changing. */
	private TextView					valueView;

	/** SeekBar widget. */
	private SeekBar						seekBar;

	/** Context this preference is running in. */
	private Context						context;

	public SeekBarPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Get attributes
		suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// Read from the android namespace. "text" is used as the suffix. A missing defaultValue
		// gives 0 and a missing max gives 100.
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);

		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The persisted value is reloaded every time the dialog is built, so it shows the value
		// last stored.
		if (shouldPersist()) {
			progress = getPersistedInt(defaultValue);
		}

		// SeekBar clamps progress to its max, so the max is set first; otherwise a value above the
		// previous max would be cut.
		seekBar.setMax(max);
		seekBar.setProgress(progress);

		return layout;
	}

	@Override
	protected void onBindDialogView(final View v) {
		super.onBindDialogView(v);
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		showValue(seekBar.getProgress());
	}

	private void showValue(final int value) {
		String text = String.valueOf(value);
		valueView.setText(suffix == null ? text : text.concat(suffix));
	}

	@Override
	protected void onSetInitialValue(final boolean restore, final Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		if (restore) {
			// On restore, the fallback is the xml default read in the constructor, not the
			// parameter.
			progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		} else {
			// Expects an Integer here.
			progress = (Integer) defaultValue;
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seek, final int value, final boolean fromTouch) {
		showValue(value);
		// Every movement is persisted at once, so closing the dialog with cancel does not bring
		// back the earlier value.
		if (shouldPersist()) {
			persistInt(value);
		}
		// The value is already persisted at this point, and the listener's answer does not undo
		// it.
		callChangeListener(new Integer(value));
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seek) {
	}

	/**
	 * Takes effect the next time the dialog view is bound; a seekbar that is already open is not
	 * changed.
	 */
	public void setMax(final int max) {
		this.max = max;
	}

	public void setProgress(final int progress) {
		this.progress = progress;
		if (shouldPersist()) {
			persistInt(progress);
		}
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}

}
