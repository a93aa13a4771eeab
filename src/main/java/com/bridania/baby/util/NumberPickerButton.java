/*
 * Picker arrow button that clears its NumberPicker's repeat flag when a press ends. A touch or
 * trackball up or cancel, or a key up of centre or enter, calls stopRepeat. NumberPicker sets the
 * flag on long click.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.bridania.baby.R;

/**
 * ImageButton that tells its {@link NumberPicker} when a press ends
 */
public class NumberPickerButton extends ImageButton
{

	/**
	 * Set by NumberPicker's constructor. It must be set before a press ends on a button with the
	 * increment or decrement id.
	 */
	private NumberPicker numberPicker;

	public NumberPickerButton(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public NumberPickerButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

	}

	public NumberPickerButton(final Context context)
	{
		super(context);
	}

	public void setNumberPicker(final NumberPicker picker)
	{
		numberPicker = picker;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// The flag is cleared before the base class handles the event, whatever that handling
		// returns.
		onTouchReleased(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event)
	{
		onTouchReleased(event);
		return super.onTrackballEvent(event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{
			stopRepeat();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void onTouchReleased(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
		{
			stopRepeat();
		}
	}

	private void stopRepeat()
	{
		// The view id decides which flag is cleared, so this only acts for the increment and
		// decrement ids that NumberPicker also checks.
		if (R.id.increment == getId())
		{
			numberPicker.stopIncrementing();
		}
		else if (R.id.decrement == getId())
		{
			numberPicker.stopDecrementing();
		}
	}
}
