/*
 * Hue ring colour picker with a centre swatch. A touch on the ring maps its angle to a colour
 * along the same sweep of colours the ring is painted with and puts it in centerPaint. A press
 * that starts in the centre is tracked, and releasing inside the centre sends the swatch colour to
 * the listener. onDraw and onMeasure both use the shared centre and radius fields that the
 * constructor sets.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OnColorSelectedListener;

public class ColorPickerDialog$ColorPickerView extends View
{
	/**
	 * These three fields are static, so each new instance overwrites them for every instance with
	 * values from its own resources.
	 */
	private static int centerX = 100;
	private static int centerY = 100;
	private static int circleRadius = 32;

	private boolean tracking;
	private boolean centerPressed;
	private final int[] gradientColors;
	private OnColorSelectedListener listener;
	private Paint ringPaint;
	Paint centerPaint;

	public ColorPickerDialog$ColorPickerView(Context context, OnColorSelectedListener listener, int initialColor)
	{
		super(context);

		this.listener = listener;

		// The first and last colours are the same, so the sweep closes with no seam at angle 0.
		gradientColors = new int[] {
				0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
		};
		Shader shader = new SweepGradient(0, 0, gradientColors, null);

		Resources resources = context.getResources();

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(shader);
		ringPaint.setStyle(Style.STROKE);
		int ringStrokeWidth = ColorPickerDialog.dpToPx(resources, 32);
		ringPaint.setStrokeWidth(ringStrokeWidth);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(initialColor);
		centerPaint.setStrokeWidth(ColorPickerDialog.dpToPx(resources, 5));

		centerX = ColorPickerDialog.dpToPx(resources, 100);
		centerY = centerX;
		// The centre swatch radius equals the ring's stroke width in pixels.
		circleRadius = ringStrokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Pulling in by half the stroke keeps the ring's outer edge on the view edge. At density
		// 1, centerX is 100 and the stroke is 32, so the oval radius is 84 and the ring covers
		// radius 68 to 100.
		float outerBounding = centerX - ringPaint.getStrokeWidth() * 0.5f;
		canvas.translate(centerX, centerX);
		canvas.drawOval(new RectF(-outerBounding, -outerBounding, outerBounding, outerBounding), ringPaint);
		canvas.drawCircle(0, 0, circleRadius, centerPaint);

		if (tracking)
		{
			// setAlpha changes the paint's colour, so the colour is saved here and restored after
			// the outline is drawn.
			int color = centerPaint.getColor();
			centerPaint.setStyle(Style.STROKE);

			// The outline is fully opaque while the finger is inside the centre and half
			// transparent when it has moved out.
			if (centerPressed)
			{
				centerPaint.setAlpha(0xFF);
			}
			else
			{
				centerPaint.setAlpha(0x80);
			}

			canvas.drawCircle(0, 0, circleRadius + centerPaint.getStrokeWidth(), centerPaint);

			centerPaint.setStyle(Style.FILL);
			centerPaint.setColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(centerX * 2, centerY * 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX() - centerX;
		float y = event.getY() - centerY;
		boolean inCenter = Math.sqrt(x * x + y * y) <= circleRadius;

		switch (event.getAction())
		{
			// A down in the centre starts tracking. A down on the ring sets tracking to false and
			// falls through to the move case, so it picks a colour at once.
			case MotionEvent.ACTION_DOWN:
				tracking = inCenter;
				if (inCenter)
				{
					centerPressed = true;
					invalidate();
					break;
				}
				// A press on the ring picks a colour straight away
			case MotionEvent.ACTION_MOVE:
				if (tracking)
				{
					if (centerPressed != inCenter)
					{
						centerPressed = inCenter;
						invalidate();
					}
				}
				else
				{
					float angle = (float) Math.atan2(y, x);
					// need to turn angle [-PI ... PI] into unit [0....1]
					float unit = angle / 6.283185f;

					if (unit < 0)
					{
						unit += 1;
					}

					Paint paint = centerPaint;
					int color;
					int[] colors = gradientColors;
					if (unit <= 0)
					{
						color = colors[0];
					}
					else if (unit >= 1)
					{
						color = colors[colors.length - 1];
					}
					else
					{
						// Example: unit 0.25 gives p = 1.5, so i = 1 and the fraction is 0.5. Each
						// channel then lies halfway between colors[1] and colors[2], which gives
						// about (255, 128, 0, 255).
						float p = unit * (colors.length - 1);
						int i = (int) p;
						p -= i;

						// now p is just the fractional part [0...1) and i is
						// the index
						int c0 = colors[i];
						int c1 = colors[i + 1];
						int a = Color.alpha(c0);
						a += Math.round(p * (Color.alpha(c1) - a));
						int r = Color.red(c0);
						r += Math.round(p * (Color.red(c1) - r));
						int g = Color.green(c0);
						g += Math.round(p * (Color.green(c1) - g));
						int b = Color.blue(c0);
						b += Math.round(p * (Color.blue(c1) - b));
						color = Color.argb(a, r, g, b);
					}
					paint.setColor(color);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tracking)
				{
					if (inCenter)
					{
						// A colour is reported only when a press that began in the centre is
						// released inside it.
						listener.onColorSelected(centerPaint.getColor());
					}
					tracking = false;
					invalidate();
				}
				break;
		}
		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}
}
