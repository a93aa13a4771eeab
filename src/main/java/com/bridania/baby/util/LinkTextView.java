/*
 * Text view that shows an orange background while it has focus or is pressed by touch or
 * trackball. Each constructor makes the view focusable and registers it as its own focus and touch
 * listener, so the highlight works however the view was inflated.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridania.baby.R;

/**
 * Makes trackball and touch states highlightable
 */
public class LinkTextView extends TextView implements View.OnFocusChangeListener, View.OnTouchListener
{
	public LinkTextView(final Context context)
	{
		super(context);
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
	}

	public LinkTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
	}

	public LinkTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event)
	{
		// Trackball events go through the same highlight logic as touches. Like onTouch, this
		// returns false, so the event is not consumed.
		return onTouch(this, event);
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus)
	{
		if (hasFocus)
		{
			// The background is removed when focus is lost, not restored, so any background set in
			// a layout is replaced by none.
			setBackgroundResource(R.color.orange);
		}
		else
		{
			setBackgroundDrawable(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				setBackgroundResource(R.color.orange);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			// Any action other than down or move clears the highlight, including up and cancel.
			default:
				setBackgroundDrawable(null);
		}
		// Returning false lets the view's normal touch handling, such as clicks, still run.
		return false;
	}
}
