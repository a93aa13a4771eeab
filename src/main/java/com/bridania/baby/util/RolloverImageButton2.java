/*
 * Layout that highlights itself like a button: an orange radial background while focused, a pink
 * one while pressed, and none otherwise. Both constructors make it its own focus and touch
 * listener, and trackball events reuse the touch handler.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.baby.R;

public class RolloverImageButton2 extends LinearLayout implements View.OnFocusChangeListener, View.OnTouchListener {

	private Drawable pinkDrawable;
	private Drawable orangeDrawable;

	public RolloverImageButton2(Context context) {
		super(context);
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
	}

	public RolloverImageButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return onTouch(this, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (orangeDrawable == null) {
				orangeDrawable = getResources().getDrawable(R.drawable.radial_orange9);
				orangeDrawable.setDither(true);
			}
			setBackgroundDrawable(orangeDrawable);
		} else {
			// Losing focus removes the background entirely instead of switching to another
			// drawable.
			setBackgroundDrawable(null);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (pinkDrawable == null) {
					pinkDrawable = getResources().getDrawable(R.drawable.radial_pink);
					pinkDrawable.setDither(true);
				}
				setBackgroundDrawable(pinkDrawable);
				break;
			}
			default: {
				// Unlike RolloverImageButton, the end of a press clears the background even when
				// the layout still has focus, so the orange highlight does not come back.
				setBackgroundDrawable(null);
			}
		}
		return false;
	}

}
