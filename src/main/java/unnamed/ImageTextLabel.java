/*
 * Lays out and draws a docked label made of an optional image and one line of text. measure
 * combines the image's intrinsic size with the text bounds according to the two alignments and
 * keeps textBounds, which the drawing step reuses for the baseline. draw rotates the canvas for
 * Left and Right docks, then drawImageAndText places the image and the text. Layout attributes set
 * the image, text and alignments.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

public final class ImageTextLabel extends DockedElement 
{
	/**
	 * Holds the default image associated with this label.
	 */
	private Drawable image;
	
	/**
	 * Text of the label.
	 */
	public String text;
	
	/**
	 * Stores the result of the measured text.
	 */
	private Rect textBounds = new Rect();
	
	private Alignment2 horizontalAlign = Alignment2.Near;
	private Alignment2 verticalAlign = Alignment2.Center;
	
	public TextPaint textPaint;
	
	/**
	 * Creates instance of the image-text label.
	 */
	public ImageTextLabel() {
		super();
		// The text is white and anti-aliased by default, and draw replaces the anti-alias flag
		// with the chart's setting each time.
		this.textPaint = new TextPaint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
	}
	
	/**
	 * Calculates the measurement of the dock.
	 * @param result Receives the measured size.
	 */
	@Override
	public final void measure(Point result)
	{
		int w = 0, h = 0;
		Rect border = new Rect();
		
		
		if (this.image != null){
			w = this.image.getIntrinsicWidth();
			h = this.image.getIntrinsicHeight();
		}		
		
		// measure text
		this.textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// text must be non-null before measure runs, and its bounds become the starting width and
		// height.
		border.right = this.textBounds.width();
		border.bottom = this.textBounds.height();
		
		// add image size
		if (this.image != null)
		{
			// resolve how the image and text are aligned
			if (this.horizontalAlign != Alignment2.Center){
				// Near or Far puts image and text side by side, so the widths add. For example,
				// text 40x10 and an image 16x16 with Near horizontal and Center vertical alignment
				// measure 56x16.
				border.right += w;
			}				
			else{
				border.right= Math.max(w, border.width());
				border.left = 0;
			}
			
			if (this.verticalAlign != Alignment2.Center)
			{
				border.bottom += h;
			}
			else
			{
				border.bottom = Math.max(h, border.height());
				border.top = 0;
			}
		}
		
		// swap width and height for rotated docks
		if (dock.horizontal)
		{
			// When dock.horizontal is set, the reported width is the content height and the
			// reported height is the content width.
			this.width = border.height();
			this.height = border.width();
		}
		else
		{
			this.width = border.width();
			this.height = border.height();
		}
		
		result.set(this.width, this.height);
	}
	
	/**
	 * Draws the dock.
	 * @param canvas {@link Canvas} to draw in.
	 */
	protected final void draw(Canvas canvas)
	{
		this.textPaint.setAntiAlias(getChart().isAntiAlias());

		int w = 0, h = 0;
        if (this.image != null)
    	{	
        	// Uses the intrinsic size, as measure does.
	        w = this.image.getIntrinsicWidth();
	        h = this.image.getIntrinsicHeight();
    	}
	        
		switch (dock)
		{
			case Left:
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				// Turns counter-clockwise about the bottom-left corner so the content runs upward,
				// and passes the bounds height as the local width.
				canvas.rotate(-90, bounds.left, bounds.bottom);
	            drawImageAndText(canvas, bounds.left, bounds.bottom, bounds.height(), bounds.width(), w, h, this.textPaint);
				canvas.restore();
				break;
    
			case Right:
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				// Turns clockwise about the top-right corner so the content runs downward, again
				// with the sides swapped.
				canvas.rotate(90, bounds.right, bounds.top);
	            drawImageAndText(canvas, bounds.right, bounds.top, bounds.height(), bounds.width(), w, h, this.textPaint);
				canvas.restore();
				break;
    
			default:
	            drawImageAndText(canvas, bounds.left, bounds.top, bounds.width(), bounds.height(), w, h, this.textPaint);
				break;
		}
	}
		
	/**
	 * x and y are the local top-left corner after any rotation, w and h the local area, and w_im
	 * and h_im the image's intrinsic size.
	 */
	private void drawImageAndText(
			Canvas canvas, 
			int x, int y, 
			int w, int h, 
			int w_im, int h_im,
			Paint textPaint)
	{
		
		int start_x, start_y, start_text_x, start_text_y;
		
		start_x = start_text_x = x;
		start_y = start_text_y = y;
		
		if (this.image != null)
		{	
	        switch (this.horizontalAlign){
	        	case Near:
	        		start_x = x;
	        		// Only Near moves the text, placing it just right of the image; Center and Far
	        		// move only the image. For example, w 100 with an image 20 wide gives an image
	        		// offset of 40 for Center and 80 for Far.
	        		start_text_x = x + w_im;
	        		break;
	        	case Center:
	        		start_x = x + ((w - w_im) / 2);
	        		break;
	        	case Far:
	        		start_x = x + w - w_im;
	        		break;
	        	default:
	        		break;
	        }
	        
	        switch (this.verticalAlign){
	    		case Near:
	        		start_y = y;
	        		// Near vertical alignment drops the text below the image.
	        		start_text_y = start_y + h_im;
	        		break;
	        	case Center:
	        		start_y = y +((h-h_im) / 2);
	        		break;
	        	case Far:
	        		start_y = y + h - h_im;
	        		break;
	        	default:
	        		break;
	        }
	        	
			this.image.setBounds(start_x, start_y, start_x + w_im, start_y + h_im);
			this.image.draw(canvas);
		}
		
		// textBounds comes from the last measure. The baseline sits half of text height plus area
		// height below start_text_y; for example, area 40 and text 10 give 25.
		canvas.drawText(this.text, start_text_x, start_text_y + (this.textBounds.height()+h)/ 2, textPaint);	
	}
	
	/**
	 * Called for each attribute.
	 */
	@Override
	protected final void onAttribute(Resources resources, String attribute, int position, AttributeSet set)
	{
	    int resource;

		// image
	    if ("image".equalsIgnoreCase(attribute))
		{
			// The image is set only when a resource id is present and resources are available.
			if ((resource = set.getAttributeResourceValue(position, -1)) != -1 && resources != null)
			{
				this.image = resources.getDrawable(resource);
			}
		}
	    else if ("text".equalsIgnoreCase(attribute))
	    {
	    	this.text = set.getAttributeValue(position);
	    }
	    else if ("halign".equalsIgnoreCase(attribute))
	    { 
	    	// Enum valueOf matches names exactly and throws IllegalArgumentException for an
	    	// unknown name.
	    	this.horizontalAlign = Alignment2.valueOf(set.getAttributeValue(position));
	    }
		else if ("valign".equalsIgnoreCase(attribute))
		{ 
			this.verticalAlign = Alignment2.valueOf(set.getAttributeValue(position));
		}
		
		// This call runs for every attribute, including those handled above.
		super.onAttribute(resources, attribute, position, set);
	}
}
