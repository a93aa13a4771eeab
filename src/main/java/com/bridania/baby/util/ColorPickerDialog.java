/*
 * Dialog that shows the colour picker view and reports the swatch colour to the listener when the
 * dialog stops. dpToPx is shared with the picker view for its sizes. The view is built in
 * onCreate, which must run before onStop.
 */
package com.bridania.baby.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.bridania.baby.R;

import unnamed.DialogColorSelectedListener;
import unnamed.OnColorSelectedListener;

public final class ColorPickerDialog extends Dialog
{
	private static Float density = null;
	private OnColorSelectedListener listener;
	private int selectedColor;
	private ColorPickerDialog$ColorPickerView colorPickerView;

	/**
	 * Lets code outside this class reach the dialog's listener.
	 */
	public static OnColorSelectedListener getListener(ColorPickerDialog param)
	{
		return param.listener;
	}

	/**
	 * The density is cached in a static on the first call and used for every later call. Example:
	 * at density 1.5, 33 dp gives 49.5 + 0.5, which is 50 pixels.
	 */
	final static int dpToPx(Resources resources, int dpValue)
	{
		if (density == null)
		{
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			density = displayMetrics.density;
		}
		return (int) (dpValue * density + 0.5f);
	}

	public ColorPickerDialog(Context context, OnColorSelectedListener listener)
	{
		super(context);
		this.listener = listener;
		this.selectedColor = 0;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The picker view gets a wrapper around this dialog rather than the listener itself, and
		// starts from colour 0.
		DialogColorSelectedListener colorListener = new DialogColorSelectedListener(this);
		colorPickerView = new ColorPickerDialog$ColorPickerView(getContext(),
				colorListener, 0);
		setContentView(colorPickerView);
		setTitle(R.string.pick_color_title);
	}

	@Override
	protected final void onStop()
	{
		// Report the current colour on exit
		super.onStop();
		// Whatever colour is in the swatch when the dialog stops is reported, even if no colour
		// was confirmed.
		listener.onColorSelected(colorPickerView.centerPaint.getColor());
	}
}
