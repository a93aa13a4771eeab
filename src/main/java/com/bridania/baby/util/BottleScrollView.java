/*
 * Scroll view that ignores its own scroll gestures while a chosen view holds focus and never
 * intercepts touches meant for its children. setNoScrollView picks the view that onTouchEvent
 * checks.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class BottleScrollView extends ScrollView
{
	/**
	 * While this view has focus, onTouchEvent consumes touches without scrolling. Null turns the
	 * check off.
	 */
	private View noScrollView;

	public BottleScrollView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BottleScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BottleScrollView(final Context context)
	{
		super(context);
	}

	public void setNoScrollView(final View noScrollView)
	{
		this.noScrollView = noScrollView;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (null != noScrollView && noScrollView.hasFocus())
		{
			// Returning true claims the event, so the base class never scrolls from it.
			return true;
		}
		else
		{
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev)
	{
		// Never intercepting means children always get touches first, and only touches they leave
		// unhandled reach onTouchEvent.
		return false;
	}
}
