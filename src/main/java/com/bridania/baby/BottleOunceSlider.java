package com.bridania.baby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BottleSliderTouchListener;
import unnamed.SliderValueListener;
import unnamed.UnitConverter;

/**
 * The bottle of the bottle and pumping entries. Dragging its liquid level sets the amount: in ml
 * (amount type UNIT_METRIC) on 10 ml steps, otherwise in oz on half-ounce steps.
 */
public class BottleOunceSlider extends View
{
	// a full bottle
	private static final float MAX_ML = 300f;
	private static final float MAX_OZ = 10f;

	private float liquidLevel;
	// top and bottom of the liquid area
	private float leftBound;
	private float bottomY;
	private float range;
	// pixels per ml and per oz
	private float scalePerUnit;
	private float stepWidth;
	private int mode = 2;
	private float amount;
	private SliderValueListener listener;
	private int liquidColor = Color.rgb(252, 243, 207);
	private int liquidColorTop = Color.rgb(240, 225, 170);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bottle = new RectF();

	public static float getLiquidLevel(BottleOunceSlider s)
	{
		return s.liquidLevel;
	}

	public static void setLiquidLevel(BottleOunceSlider s, float level)
	{
		s.liquidLevel = level;
	}

	public static float getLeftBound(BottleOunceSlider s)
	{
		return s.leftBound;
	}

	public static float getBottomY(BottleOunceSlider s)
	{
		return s.bottomY;
	}

	public static int getMode(BottleOunceSlider s)
	{
		return s.mode;
	}

	public static float getRange(BottleOunceSlider s)
	{
		return s.range;
	}

	public static float getScalePerUnit(BottleOunceSlider s)
	{
		return s.scalePerUnit;
	}

	public static float getStepWidth(BottleOunceSlider s)
	{
		return s.stepWidth;
	}

	// the snap step in oz
	public static float getDefaultScale()
	{
		return 0.5f;
	}

	public static float getAmount(BottleOunceSlider s)
	{
		return s.amount;
	}

	public static void setAmount2(BottleOunceSlider s, float amount)
	{
		s.amount = amount;
	}

	public static SliderValueListener getListener(BottleOunceSlider s)
	{
		return s.listener;
	}

	public BottleOunceSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setOnTouchListener(new BottleSliderTouchListener(this));
	}

	public void setListener(SliderValueListener listener)
	{
		this.listener = listener;
	}

	public void setLiquidColor(int color)
	{
		liquidColor = color;
	}

	public void setLiquidColorTop(int color)
	{
		liquidColorTop = color;
	}

	public void setAmount(float amount, int unit)
	{
		this.amount = amount;
		this.mode = unit;
		placeLevel();
		invalidate();
	}

	private void placeLevel()
	{
		float scale = mode == UnitConverter.UNIT_METRIC ? scalePerUnit : stepWidth;
		liquidLevel = Math.max(leftBound, Math.min(bottomY, leftBound + range - amount * scale));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// the top fifth is the bottle's neck
		leftBound = getPaddingTop() + h / 5f;
		bottomY = h - getPaddingBottom() - 2f;
		range = bottomY - leftBound;
		scalePerUnit = range / MAX_ML;
		stepWidth = range / MAX_OZ;
		placeLevel();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float half = Math.min(getWidth() / 2f, getHeight() / 4f);
		float cx = getWidth() / 2f;
		bottle.set(cx - half, leftBound, cx + half, bottomY);
		// neck
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(230, 230, 230));
		canvas.drawRect(cx - half / 2, getPaddingTop(), cx + half / 2, leftBound, paint);
		// liquid, with a darker band at its surface
		paint.setColor(liquidColor);
		canvas.drawRect(bottle.left, liquidLevel, bottle.right, bottomY, paint);
		paint.setColor(liquidColorTop);
		canvas.drawRect(bottle.left, liquidLevel, bottle.right, Math.min(bottomY, liquidLevel + 6f), paint);
		// outline and scale: a mark each 50 ml or each oz
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2f);
		canvas.drawRoundRect(bottle, 12f, 12f, paint);
		paint.setStyle(Paint.Style.FILL);
		boolean ml = mode == UnitConverter.UNIT_METRIC;
		float step = ml ? 50f * scalePerUnit : stepWidth;
		paint.setTextSize(half / 5f);
		int n = 1;
		for (float y = bottomY - step; step > 0 && y > leftBound; y -= step, n++)
		{
			canvas.drawLine(bottle.left, y, bottle.left + half / 3, y, paint);
			canvas.drawText(String.valueOf(ml ? n * 50 : n), bottle.left + half / 2.5f, y + half / 15f, paint);
		}
	}
}
