package com.bridania.baby.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.bridania.baby.R;

import unnamed.ThemeAttrIds;

/**
 * Displays randomly distributed, randomly sized bubbles on a gradient background
 */
public class BubbleBackgroundView extends View
{
	private int width;
	private int height;
	private boolean bubblesDrawn = false;
	private Paint paint = new Paint();
	private Canvas bitmapCanvas;
	/**
	 * Number of random positions tried per bubble. After that the bubble is drawn at the last
	 * spot, even if it overlaps.
	 */
	private int maxAttempts = 30;
	public Bitmap bitmap;
	private float density;
	private int gradientColorStart;
	private int gradientColorEnd;
	private int bubbleColorStart;
	private int bubbleColorEnd;
	private int bubbleCount;
	private int maxRadius;
	private int minRadius;
	private double overlapFactor;

	public BubbleBackgroundView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// Get default screen density
		Resources resources = getResources();
		density = resources.getDisplayMetrics().density;

		// Attribute indices into ThemeAttrIds.attrIds: 0 count, 1/2 gradient start/end, 3/4 bubble
		// start/end, 5 max radius, 6 min radius, 7 overlap factor.
		TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrIds.attrIds);

		// Default for background gradient
		gradientColorStart = a.getColor(1, resources.getColor(R.color.orange_gradient_start));
		gradientColorEnd = a.getColor(2, resources.getColor(R.color.orange_gradient_end));
		// Default for bubbles
		bubbleColorStart = a.getColor(3, resources.getColor(R.color.orange_gradient_start));
		bubbleColorEnd = a.getColor(4, resources.getColor(R.color.orange_gradient_end));
		// Stuff defaults
		bubbleCount = a.getInt(0, 10);
		maxRadius = a.getInt(5, 75);
		minRadius = a.getInt(6, 25);
		overlapFactor = a.getFloat(7, 0.80f);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int desiredWidth = 0;
		int desiredHeigth = 0;

		// UNSPECIFIED in either dimension falls back to 854 px.
		if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)
		{
			desiredWidth = widthSpec;

		}
		else if (widthMode == MeasureSpec.UNSPECIFIED)
		{
			desiredWidth = 854;

		}

		if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST)
		{
			desiredHeigth = heightSpec;

		}
		else if (heightMode == MeasureSpec.UNSPECIFIED)
		{

			desiredHeigth = 854;
		}

		setMeasuredDimension(desiredWidth, desiredHeigth);

		paint.setAntiAlias(true);

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		width = w;
		height = h;
		// A new size invalidates the cached bubbles. They are redrawn into the fresh bitmap on the
		// next onDraw.
		bubblesDrawn = false;

		// Tidy up old bitmaps
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}

		// Catches Throwable so a failed allocation or an empty size does not abort layout.
		try
		{
			bitmapCanvas = new Canvas();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCanvas.setBitmap(bitmap);
		}
		catch (final Throwable e)
		{
			// Bitmap could not be allocated; nothing is drawn
		}
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		// Gradient and bubbles are rendered once into the offscreen bitmap and later frames only
		// copy it. Each size change therefore gives a new random layout.
		if (bitmap != null)
		{

			// Work out stuff if it hasn't been already
			if (!bubblesDrawn)
			{
				try
				{
					// Set the background
					GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						gradientColorStart, gradientColorEnd
					});
					gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					gradient.setBounds(0, 0, width, height);
					gradient.setDither(true);

					gradient.draw(bitmapCanvas);

					// What's the color range?
					float[] fS = new float[3];
					float[] fE = new float[3];

					Color.colorToHSV(bubbleColorStart, fS);
					Color.colorToHSV(bubbleColorEnd, fE);

					// Select magnitude of saturation difference within range
					float cs = 100f * Math.abs(fS[1] - fE[1]);

					// Select point within range
					float s = 100f * Math.min(fS[1], fE[1]);

					// Select random location and size for each bubble and check
					// for collisions. After maxAttempts we just give up and
					// draw it anyway.
					float[][] geom = new float[bubbleCount][3];
					for (int i = 0; i < bubbleCount; i++)
					{
						// Calculate radius
						float radius;
						do
						{
							// Rerolls until the radius reaches minRadius. The radius is in pixels,
							// taken from maxRadius scaled by density.
							radius = (float) (Math.random() * maxRadius * density);
						}
						while (radius < minRadius);

						// Calculate position
						int attempts = 0;
						float center1;
						float center2;
						boolean overlapping;
						do
						{
							center1 = (float) (Math.random() * width);
							center2 = (float) (Math.random() * height);
							overlapping = false;
							// On attempt maxAttempts + 1 the position is accepted without any
							// overlap test.
							if (attempts++ >= maxAttempts)
							{
								break;
							}

							for (int j = 0; j < i && !overlapping; j++)
							{
								float x = geom[j][0], y = geom[j][1], r = geom[j][2];

								// Too close to an earlier bubble?
								float dx = x - center1;
								float dy = y - center2;
								// Two bubbles collide when their centres are closer than
								// overlapFactor times the sum of their radii. With 0.8 and radii
								// 30 and 40, centres must be 56 px apart, so factors below 1 allow
								// partial overlap.
								if (Math.sqrt(dx * dx + dy * dy) < (r + radius) * overlapFactor)
								{
									overlapping = true;
								}
							}
						}
						while (overlapping);

						// Export circle geometry
						geom[i][0] = center1;
						geom[i][1] = center2;
						geom[i][2] = radius;

						// Work out the color of the bubble
						float saturation = ((float) (Math.random() * cs) + s) / 100f;
						// Hue and value always come from bubbleColorStart; only saturation varies.
						float[] rHSV = new float[] {
								fS[0], saturation, fS[2]
						};

						// draw the bubble
						paint.setColor(Color.HSVToColor(rHSV));
						// Set after setColor, which replaces the alpha too.
						paint.setAlpha(128);

						bitmapCanvas.drawCircle(center1, center2, radius, paint);

					}
					bubblesDrawn = true;
				}
				catch (Exception e)
				{
					// Left false so the next onDraw starts again from the gradient.
					bubblesDrawn = false;
				}
			}

			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dest = new Rect(0, 0, width, height);

			canvas.drawBitmap(bitmap, src, dest, null);
		}
	}

	/**
	 * Setters neither invalidate nor reset bubblesDrawn, so new colours show only after the next
	 * size change.
	 */
	public void setGradientColorStart(int gradientColorStart)
	{
		this.gradientColorStart = gradientColorStart;
	}

	public void setGradientColorEnd(int gradientColorEnd)
	{
		this.gradientColorEnd = gradientColorEnd;
	}

	public void setBubbleColorStart(int bubbleColorStart)
	{
		this.bubbleColorStart = bubbleColorStart;
	}

	public void setBubbleColorEnd(int bubbleColorEnd)
	{
		this.bubbleColorEnd = bubbleColorEnd;
	}
}
