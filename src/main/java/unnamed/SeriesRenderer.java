package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Base class for drawing a series. Every boolean hook returns false here, and subclasses override
 * them to change range computation and point placement.
 */
public abstract class SeriesRenderer 
{
	public boolean isStacked()
	{
		return false;
	}
	
    public boolean isStackedValues()
	{
		return false;
	}

	public boolean isStackedSum()
    {
        return false;
    }
	
	public boolean isRangeClamped()
	{
		return false;
	}

	public boolean isPointsOnly()
	{
		return false;
	}

	public boolean isVisibleLabels()
	{
		return false;
	}
	
    public CoordinateType getCoordinateSystem()
    {
        return CoordinateType.Cartesian;
    }
	
    /**
     * Two renderers match only if coordinate system, points-only flag and stacked-sum flag all
     * agree. A renderer with coordinate system None never matches, not even itself.
     */
    public final boolean isSameKind(SeriesRenderer other)
    {
    	if (this.getCoordinateSystem() == CoordinateType.None)
    	{
    		return false;
    	}
    	
    	if (this.getCoordinateSystem() != other.getCoordinateSystem())
    	{
    		return false;
    	}
    	
    	if (this.isPointsOnly() != other.isPointsOnly())
    	{
    		return false;
    	}

    	if (this.isStackedSum() != other.isStackedSum())
        {
            return false;
        }
    	
    	return true;
    }
	
	public abstract void render(PlotContext context);

    /**
     * {@link Paint} instance that contains current brush parameters.
     */
    protected Paint paint;
	
    // stack group of the series
    protected static final Attribute stackGroupOption = Attribute.create("stacked-stack_group", ChartElement.class, String.class, "");

    /**
     * {@link Attribute} that holds the series point width.
     *
     * Default: 0.8
     */
    public static final Attribute pointWidthOption = Attribute.create("point-width", ChartElement.class, Float.class, Float.valueOf(0.8f));

    /**
     * Creates instance of the {@link SeriesRenderer}.
     */
    public SeriesRenderer()
    {
    	this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }
    
    /**
     * Draws the marker image/oval in the specified bounds.
     * @param canvas Destination {@link Canvas}.
     * @param bounds Destination drawing bounds.
     * @param marker Marker that should be displayed.
     */
    protected void drawMarker(Canvas canvas, Rect bounds, Marker marker)
    {
    	// draw as shape
		drawMarkerShape(canvas, bounds, marker, this.paint, true);
    }

    /**
     * Computes {@link DataPoint} screen coordinates on the plot.
     * @param item {@link DataPoint} which location is interested in.
     * @return Point coordinates.
     */
    protected PointF computePoint(PlotContext context, DataPoint item)
    {
        double xValue = item.getValue();
        double yValue = item.getValueAt(0);

    	// Stacked values replace y with the cumulative value from the context.
    	if (this.isStackedValues())
    	{
    	    yValue = context.getStackedValue(item, 0, true);
    	}
    	
    	if (this.isStacked())
    	{
        	Range sb = context.getStackRange();
    	    // Shifts x to the middle of the stack range. Example: a range of -0.4 to 0.0 moves x
    	    // by -0.2.
    	    xValue += (0.5f * (sb.min + sb.max));
    	}
    	
    	return context.toScreen(xValue, yValue);
    }
    
    /**
     * Renders the labels and markers of the visible data points of the series.
     */
	public void drawSeries(PlotContext context)
	{
		int below, above;
		PointF point;
		DataPoint item;
		float x, y;
		Point offset;
		DataPoint[] points = context.series.getPointArray();

	    // points must be sorted by getValue() for these searches. With an empty array, below is 0
	    // and above is -1, so the loop never runs.
	    below = SeriesRenderer.findIndexBelow(points, context.xAxis.getScale().getVisibleMinimum(), points.length - 1);
	    above = SeriesRenderer.findIndexAbove(points, context.xAxis.getScale().getVisibleMaximum(), below, points.length - 1);

	    for (int i = below; i <= above; i++)
	    {
	        item = points[i];
	        
	        if ((item.isLabelVisible() == true) || (item.getMarkerDrawable() != null))
	        {
		        point = this.computePoint(context, item);
		        
		        // get point coordinates
		        x = point.x;
		        y = point.y;
		
	            // The cast truncates toward zero before the clip test.
	            if (context.clipRect.contains((int)x, (int)y) == true)
	            {
	                offset = item.getMarkerSize();
	                String label = null;
                    LabelAlign hAlign = null;
                    LabelAlign vAlign = null;
                    int padding = 0;
                    Paint textPaint = null;
	                if (item.isLabelVisible())
	                {
	                    label = item.formatValue();
	                    hAlign = item.getLabelHorizontalAlign();
	                    vAlign = item.getLabelVerticalAlign();
	                    padding = item.getLabelPadding();
	                    textPaint = item.getLabelPaint();
	                }

                    // label stays null when the label is hidden, so only the marker is drawn.
                    SeriesRenderer.drawLabel(context, point, label, hAlign, vAlign, null, padding, textPaint, item.getMarkerDrawable(), offset);	            	            
	            }
	        }
	    }
	}
		
    /**
     * Returns range of values (value over all the series data points) that this renderer should draw.
     * @param series Series that contains all data to draw.
     * @return Range entity with specific values.
     */
    public final Range getRange(Series series)
    {
        // Range of the x values (getValue) over all points. It is null when the series is empty.
        double min = Double.MAX_VALUE;
        // -Double.MAX_VALUE is the lowest double. Double.MIN_VALUE would be the smallest positive
        // one.
        double max = -Double.MAX_VALUE;
        double value;
        Range result = null;
        ValueList data = series.values;
        int count = data.size();
        
        if (count > 0)
        {
	        for (int i = 0; i < count; i++)
	        {
	            value = data.get(i).getValue();
	
	            if (value > max)
	            {
	                max = value;
	            }
	
	            if (value < min)
	            {
	                min = value;
	            }
	        }
	        
	        if (this.isStacked())
	        {
	            // Stacked series widen the range by the stack offsets on both ends.
	            Range sb = PlotContext.computeStackRange(series, this, series.getValueAxis());
	            min += sb.min;
	            max += sb.max;
	        }
	        
	        result = new Range(min, max);
        }
        
        return result;
    }

    /**
     * Returns visible axis range of values (value over all the series data points) that this renderer should draw.
     * Override in derived classes if you want to provide own visible range calculation.
     * @param series Series that contains all data to draw.
     * @return Range entity with specific values or null if nothing to draw.
     */
    public Range getRangeFor(Series series)
    {
        return SeriesRenderer.computeRange(this, series, 0);
    }
	
	/**
	 * Draws the marker image/oval in the specified bounds.
	 * 
	 * @param canvas Destination {@link Canvas}.
	 * @param bounds Destination drawing bounds.
	 * @param marker Marker that should be displayed.
	 * @param paint {@link Paint} instance to draw with.
	 * @param asDrawable Display marker as drawable.
	 */
	protected static void drawMarkerShape(Canvas canvas, Rect bounds, Marker marker, Paint paint, boolean asDrawable)
	{
		Drawable source;

		// The drawable is used only when asDrawable is true. Otherwise an oval is filled with the
		// marker color.
		if ((source = marker.getDrawable()) != null && asDrawable)
		{
            // apply color to the target drawable
		    if (marker.isTinted())
		    {
		        // The color filter stays on the drawable after this call.
		        source.setColorFilter(marker.getColor(), PorterDuff.Mode.MULTIPLY);
		    }
			
		    source.setBounds(bounds);
		    source.draw(canvas);
		}
		else
		{
            paint.setColor(marker.getColor());
            canvas.drawOval(new RectF(bounds), paint);
		}    
	}	

	
	protected void drawPoint(PlotContext context, DataPoint item, PointF point)
	{
        String label = null;
        LabelAlign hAlign = null;
        LabelAlign vAlign = null;
        int padding = 0;
        Paint textPaint = null;
        
	    if (item.isLabelVisible())
		{
		    label = item.formatValue();
		    hAlign = item.getLabelHorizontalAlign();
		    vAlign = item.getLabelVerticalAlign();
	        padding = item.getLabelPadding();
	        textPaint = item.getLabelPaint();
		}
	    
        SeriesRenderer.drawLabel(context, point, label, hAlign, vAlign, null, padding, textPaint, item.getMarkerDrawable(), item.getMarkerSize());	            
	}
	
    protected static void drawLabel(PlotContext context, PointF point, 
            String label, LabelAlign hAlign, LabelAlign vAlign, 
            Drawable background, int padding, Paint textPaint,
            Drawable icon, Point dimension)
    {
        // Starts as a zero-size rect on the point. The negative inset grows it around the point.
        // Example: a 10x6 marker at (50,20) gives (45,17)-(55,23). Odd sizes lose a pixel, so 11
        // gives 10.
        Rect dest = new Rect((int)point.x, (int)point.y, (int)point.x, (int)point.y);
        Canvas canvas = context.canvas;
        
        // draw marker
        if (icon != null)
        {
            dest.inset(-dimension.x / 2, -dimension.y / 2);
            // The icon keeps bounds at the origin, and the translate positions it.
            icon.setBounds(0, 0, dest.width(), dest.height());

    		canvas.save(Canvas.MATRIX_SAVE_FLAG);
    		canvas.translate(dest.left, dest.top);
            icon.draw(canvas);
    		canvas.restore();
        }
        
        // draw label
        if (label != null)
        {
        	Rect labelRect = new Rect();
        	textPaint.getTextBounds(label, 0, label.length(), labelRect);
        	
            // getTextBounds is relative to the baseline, so top is negative. -top is the distance
            // from the text top to the baseline.
            int labelWidth = labelRect.width() + (padding * 2);
            int labelHeight = labelRect.height() + (padding * 2);
            int offsetX = labelRect.left + padding;
            int offsetY = -labelRect.top;

            if (background != null)
            {
                // Overwrites labelRect with the background padding. The text measurements were
                // already copied out above.
                background.getPadding(labelRect);

                labelWidth += labelRect.left + labelRect.right;
                labelHeight += labelRect.top + labelRect.bottom;
                labelWidth = Math.max(labelWidth, background.getMinimumWidth());
                labelHeight = Math.max(labelHeight, background.getMinimumHeight());

                offsetX += labelRect.left;
                offsetY = (labelRect.top + labelHeight - labelRect.bottom + offsetY) / 2;
            }
            else
            {
            	offsetY += padding;
            }
            
            // place label
            switch (hAlign)
            {
            case Near:
                labelRect.right = dest.left;
                labelRect.left = labelRect.right - labelWidth;
                break;
            case Center:
                // center on the existing rect
                int centerX = dest.centerX();
                // Integer halving drops a pixel on odd widths. Example: width 21 around center c
                // gives c-10 to c+10.
                labelRect.left = centerX - labelWidth / 2;
                labelRect.right = centerX + labelWidth / 2;
                break;
            case Far:
                labelRect.left = dest.right;
                labelRect.right = labelRect.left + labelWidth;
                break;
            }
            
            switch (vAlign)
            {
            // Near places the label above the point and Far places it below.
            case Near:
                labelRect.bottom = dest.top;
                labelRect.top = labelRect.bottom - labelHeight;
                break;
            case Center:
                int centerY = dest.centerY();
                labelRect.top = centerY - labelHeight / 2;
                labelRect.bottom = centerY + labelHeight / 2;
                break;
            case Far:
                labelRect.top = dest.bottom;
                labelRect.bottom = labelRect.top + labelHeight;
                break;
            }            
            
            // text position inside the label
            int textX = labelRect.left + offsetX;
            int textY = labelRect.top + offsetY;
            
            // draw background
            if (background != null)
            {
                background.setBounds(labelRect);
                background.draw(canvas);
            }
            
            // draw text
            canvas.drawText(label, textX, textY, textPaint);
        }
    }
    
    /**
     * Min and max over the given value indexes of every point, using cumulative values when
     * stacked. Clamped renderers extend the range to include zero. Returns null for an empty
     * series. With no indexes the range stays at (MAX_VALUE, -MAX_VALUE), or at its zero-extended
     * form when clamped.
     */
    public static Range computeRange(SeriesRenderer renderer, Series series, int... indexes)
    {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double value;
        Range result = null;
        ValueList data = series.values;
        int count = data.size();
        
        if (count > 0)
        {
	        // calculate range static way
	    	if (renderer.isStackedValues() == false)
	    	{
		        for (int i = 0; i < count; i++)
		        {
		            for (int j = 0; j < indexes.length; j++)
		            {
		                value = data.get(i).getValueAt(indexes[j]);
		    
		                if (value > max)
		                {
		                    max = value;
		                }
		    
		                if (value < min)
		                {
		                    min = value;
		                }
	            	}
	            }
	    	}
	    	else
		    {   // calculate range dynamic way
		        Axis value2Axis = series.getValueAxis();
		
		        for (int i = 0; i < count; i++)
		        {
		            for (int j = 0; j < indexes.length; j++)
		            {
		                value = PlotContext.computeStackedValue(value2Axis, series, data.get(i), indexes[j], true);
		    
		                if (value > max)
		                {
		                    max = value;
		                }
		    
		                if (value < min)
		                {
		                    min = value;
		                }
	            	}
	            }
		    }
	
	        // extend range to include zero
	    	if (renderer.isRangeClamped() == true)
	    	{
	    	    series.getAxis();
	    		
	    		double zero = 0d;
		        
		        if (zero > max)
		        {
		            max = zero;
		        }
		        if (zero < min)
		        {
		            min = zero;
		        }
	    	}
	    	
	        result = new Range(min, max);
        }
        
        return result;
    }	
	
    
    /**
	 * Search for the index for the value below the specified value.
	 * @param values Sorted list of numbers.
	 * @param value Value to search for.
	 * @return Index of the value if the values list contains it, or index of the closest value that is less then the specified value.
	 */
	protected static int findIndexBelow(final DataPoint[] values, final double value, final int lastIndex)
	{
		// Binary search that returns one index before the match, floored at 0. Example: values
		// 0,1,2,3,4 and value 2.5 give index 2.
		int above, below, middle;
		
		below = 0;
		above = lastIndex;
		
		middle = (below + above) >> 1;
		
		while ((above - below) > 1)
		{
			// found the value
			if (values[below].getValue() >= value)
			{
				return Math.max(0, below - 1);
			}
			else if (values[above].getValue() == value)
			{
				return Math.max(0, above - 1);
			}
			else if (values[middle].getValue() == value)
			{
				return Math.max(0, middle - 1);
			}
			else if (values[middle].getValue() < value)
			{
				below = middle + 1;
			}
			else 
			{
				above = middle - 1;
			}
			
			middle = (below + above) >> 1;
		}
		
		return Math.max(0, below - 1);
	}
	
	/**
	 * Search for the index for the value equal or greater then the specified value.
	 * @param values Sorted list of numbers.
	 * @param value Value to search for.
	 * @return Index of the value if the values list contains it, or index of the closest value that is greater or equal than the specified value.
	 */
	protected static int findIndexAbove(final DataPoint[] values, final double value, int below, final int lastIndex)
	{
		// Binary search that starts at below and returns one index after the match, capped at
		// lastIndex. Example: values 0..4, value 2.5, below 2 give index 3.
		int above, middle;

		above = lastIndex;

		middle = (below + above) >> 1;
		
		while ((above - below) > (1 - 0))
		{
			// found the value 
			if (values[below].getValue() == value)
			{
				return Math.min(lastIndex, below + (1 - 0));
			}
			else if (values[above].getValue() <= value)
			{
				return Math.min(lastIndex, above + (1 - 0));
			}
			else if (values[middle].getValue() == value)
			{
				return Math.min(lastIndex, middle + (1 - 0));
			}
			else if (values[middle].getValue() < value)
			{ 
				below = middle + (1 - 0);
			}
			else 
			{
				above = middle - (1 - 0);
			}
			
			middle = (below + above) >> 1;
		}
		
		// if went out of range of the values -return last
		return Math.min(lastIndex, above + (1 - 0));
	}
    
	
}
