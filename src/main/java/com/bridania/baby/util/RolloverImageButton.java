/*
 * Image button that shows its state through its background: blue at rest, orange while focused and
 * pink while pressed. Each drawable is loaded and dithered once, on first use. init makes the
 * button its own focus and touch listener, and trackball events go through the same touch handler.
 * With no image set, onDraw centres the setText label and shrinks its font to fit the width saved
 * by onSizeChanged.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.bridania.baby.R;

public class RolloverImageButton extends ImageButton implements View.OnFocusChangeListener, View.OnTouchListener {

	private float density;
	private int viewWidth;
	private int viewHeight;
	private String text;
	private Paint paint;
	/**
	 * Kept in step by onFocusChange so that onTouch can restore orange or blue when a press ends.
	 */
	private boolean focused = false;

	private Drawable blueDrawable;
	private Drawable pinkDrawable;
	private Drawable orangeDrawable;

	public RolloverImageButton(Context context) {
		super(context);
		init();
	}

	public RolloverImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RolloverImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
		setBackgroundDrawable(getBlueDrawable());
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private Drawable getBlueDrawable() {
		if (blueDrawable == null) {
			blueDrawable = getResources().getDrawable(R.drawable.blue);
			blueDrawable.setDither(true);
		}
		return blueDrawable;
	}

	private Drawable getOrangeDrawable() {
		if (orangeDrawable == null) {
			orangeDrawable = getResources().getDrawable(R.drawable.orange);
			orangeDrawable.setDither(true);
		}
		return orangeDrawable;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return onTouch(this, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setBackgroundDrawable(getOrangeDrawable());
		} else {
			setBackgroundDrawable(getBlueDrawable());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction();

		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// A move changes nothing, so the pink pressed background stays while the finger
				// slides.
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (pinkDrawable == null) {
					pinkDrawable = getResources().getDrawable(R.drawable.pink);
					pinkDrawable.setDither(true);
				}
				setBackgroundDrawable(pinkDrawable);
				break;
			}
			default: {
				if (focused) {
					setBackgroundDrawable(getOrangeDrawable());
				} else {
					setBackgroundDrawable(getBlueDrawable());
				}
			}
		}

		// Returning false leaves the event unconsumed, so the button's normal click handling still
		// runs.
		return false;

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		viewWidth = w;
		viewHeight = h;
	}

	public void setText(final String text) {
		// Labels over 10 chars keep their first 8 plus an ellipsis, so the 11-char "abcdefghijk"
		// becomes "abcdefgh..."; text must not be null.
		this.text = text.length() > 10 ? text.substring(0, 8) + "..." : text;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (getDrawable() != null) {
			getDrawable().getBounds();
		}
		super.onDraw(canvas);
		
		if (getDrawable() == null && text != null) {
			// shrink the font until the text fits, but not below size 9
			int fontSize = 18;
			Paint.FontMetrics fontMetrics;
			do {
				paint.setTextSize(fontSize * density);
				fontMetrics = paint.getFontMetrics();
			} while (paint.measureText(text) >= viewWidth - 4 * density && --fontSize > 8);
			// The ascent is negative, so subtracting half of it moves the baseline below centre
			// and roughly centres the glyphs vertically.
			canvas.drawText(text, viewWidth / 2, viewHeight / 2 - fontMetrics.ascent / 2, paint);
		}
	}

}
