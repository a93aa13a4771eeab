package com.bridania.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.HasAccess;

/**
 * Tints the entire contents of the view red. A hosting context implementing the
 * {@link HasAccess} interface decides whether the tint is applied.
 */
public class NightModeFrameLayout extends FrameLayout
{
	private Bitmap maskBitmap;
	private Paint maskPaint;
	private Canvas maskCanvas;
	private HasAccess nightModeHost;

	private int width, height;

	public NightModeFrameLayout(final Context context)
	{
		super(context);
		if (context instanceof HasAccess)
		{
			nightModeHost = (HasAccess) context;
		}
	}

	public NightModeFrameLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		if (context instanceof HasAccess)
		{
			nightModeHost = (HasAccess) context;
		}
	}

	public NightModeFrameLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		if (context instanceof HasAccess)
		{
			nightModeHost = (HasAccess) context;
		}
	}

	/**
	 * Children are drawn into maskBitmap, which is then painted through maskPaint. MULTIPLY with
	 * opaque red keeps only the red channel, and SCREEN blends it onto the canvas. With no
	 * HasAccess host the tint always applies. Before the first onSizeChanged, children draw
	 * normally.
	 */
	@Override
	protected void dispatchDraw(final Canvas canvas)
	{
		// Check we're rendering in a safe state
		if (maskCanvas != null && maskPaint != null && (nightModeHost == null || nightModeHost.isNightMode()))
		{
			// Draw to bitmap (need to call superclass draw)
			maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			super.dispatchDraw(maskCanvas);
			// Write in the new colors as specified by maskpaint
			canvas.drawRect(0, 0, width, height, maskPaint);
		}
		else
		{
			super.dispatchDraw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Cache dimensions to save repeated lookups
		width = w;
		height = h;

		// Tidy up old bitmaps
		if (maskBitmap != null)
		{
			// Frees the old mask pixels. The paint and shader that referenced it are replaced
			// or cleared below.
			maskBitmap.recycle();
		}
		if (w <= 0 || h <= 0)
		{
			maskBitmap = null;
			maskCanvas = null;
			maskPaint = null;
			return;
		}
		// Set up bitmaps and paint for occlusion (this is done to allow us to
		// retain the original image, and write the new, occluded one back)
		maskCanvas = new Canvas();
		maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		maskCanvas.setBitmap(maskBitmap);

		maskPaint = new Paint();
		// CLAMP with a bitmap of exactly w×h makes the shader match drawRect pixel for pixel.
		BitmapShader maskShader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		maskPaint.setShader(maskShader);
		maskPaint.setColorFilter(new PorterDuffColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY));
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

	}
}
