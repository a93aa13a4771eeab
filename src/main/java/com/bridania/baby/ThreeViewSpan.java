/*
 * Pages horizontally through an endless sequence using only three child views laid side by side,
 * each one page wide, with the middle one normally in view. Touch drags scroll the content, and on
 * release a Scroller animates to the left, middle or right page. When that animation ends,
 * shiftPages rotates the children so the shown one is in the middle again, moves currentIndex by
 * one, and asks the listener to refill the child that wrapped around. The code reads getChildAt(0)
 * to getChildAt(2) directly, so exactly three children must be attached. Movement past minScreen
 * or maxScreen is blocked only while bounded is false.
 */
package com.bridania.baby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.ListListener;

public class ThreeViewSpan extends ViewGroup implements View.OnTouchListener
{
	/**
	 * Page that the current or pending scroll targets, from 0 to 2; shiftPages resets it to 1 once
	 * a move to an outer page completes.
	 */
	private int currentPage = 0;
	/**
	 * Logical index of the middle child; shiftPages moves it by one per page change and setSpan
	 * sets it outright.
	 */
	private int currentIndex = 0;
	/**
	 * When false, dragging and flinging stop at minScreen and maxScreen; when true, no limit
	 * applies.
	 */
	private boolean bounded = true;
	private int minScreen;
	private int maxScreen;
	private int pageCount = 3;
	private boolean dragging = false;
	/**
	 * Set after the children are rotated, so that the next dispatchDraw jumps the scroll offset
	 * back to the middle page before drawing.
	 */
	private boolean needsRepositionDummy = false;
	/**
	 * When false but still movable, touches are swallowed and onTouch reports onReset to the
	 * listener.
	 */
	private boolean enabled = true;
	/**
	 * When false, touches are neither intercepted nor handled here, so they pass on to the
	 * children unchanged.
	 */
	private boolean movable = true;
	
	private Scroller scroller = null;
	private int viewWidth;
	private int viewHeight;
	private int pageWidth;
	private float lastTouchX;
	private int touchSlop;

	private VelocityTracker velocityTracker = null;
	private ListListener listener;

	public ThreeViewSpan(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnTouchListener(this);
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}
	public void setListener(ListListener listener)
	{
		this.listener=listener;
	}

	// event called when the view changes its page.
	private void notifyPageSelected(View child, int id)
	{
		// Tells the listener which child must now show the item at id; shiftPages and setSpan use
		// this to refill children.
		if (listener!=null)
		{
			listener.onItemClick(child, id);
		}
	}

	private void updatePageFocus(View child, int id)
	{
		// Reports the new middle child through onItemLongClick and leaves it as the only focusable
		// child of the three; callers pass the child already placed at position 1.
		if (listener!=null)
		{
			listener.onItemLongClick(child, id);
		}
		child.setFocusable(true);		
		getChildAt(0).setFocusable(false);
		getChildAt(2).setFocusable(false);
	}

	@Override
	public void setFocusable(boolean focusable)
	{
		super.setFocusable(focusable);
		// Passes the setting on to all three children, so all three must be attached.
		getChildAt(0).setFocusable(focusable);
		getChildAt(1).setFocusable(focusable);
		getChildAt(2).setFocusable(focusable);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = widthSize;
		viewHeight = heightSize;		
		// Reports three parent widths: with a width of 480 the measured width is 1440, and
		// onSizeChanged then divides by pageCount to get a page width of 480.
		setMeasuredDimension(widthSize * pageCount, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Each child is forced to one page width and the full height, then placed in its slot, so
		// child i spans i*pageWidth to (i+1)*pageWidth.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(b-t, MeasureSpec.EXACTLY);
		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			child.layout(i*pageWidth, 0, pageWidth*(i+1), b-t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewWidth = w;
		viewHeight = h;
		int newPageWidth = w / pageCount;
		pageWidth = newPageWidth;
		
		// Starts on the middle child: with pageWidth 480 the scroll offset becomes 480.
		scrollTo(pageWidth, 0);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Only stores the flag read by the touch handlers; the superclass method is not called.
		this.enabled = enabled;
	}
	public void setMovable(boolean movable)
	{
		this.movable = movable;
		// Turning movement off also disables the view, and turning it on enables it again.
		this.enabled=movable;
	}

	/**
	 * Check if we want to intercept this event. In this case we check to
	 * see if the horizontal scroll is enough for us to create a drag event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Not movable means the children keep every event; disabled means this view claims every
		// event so that onTouch can report onReset.
		if (!movable)
		{
			return false;
		}
		if (!enabled)
		{
			return true;
		}
		final int action = ev.getAction();
		// Once a drag has started, every further move belongs to this view.
		if ((action == MotionEvent.ACTION_MOVE) && (dragging))
		{
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action)
		{
			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(x - lastTouchX);

				if (xDiff > touchSlop)
				{
					final int delta = (int) (x - lastTouchX);
					// A drag starts only past touchSlop, and never toward an active limit: a
					// positive delta (finger moving right, toward a lower index) is refused at
					// minScreen and a negative one at maxScreen, unless bounded is true.
					if ((bounded || currentIndex != minScreen || delta <= 0)
							&& (bounded || currentIndex != maxScreen || delta >= 0))
					{
						dragging = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;

			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				// A touch that lands while the scroller is still animating is taken as a drag
				// straight away.
				dragging = scroller.isFinished() ? false : true;
				break;
		}

		return dragging;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (!movable)
		{
			return false;
		}
		if (!enabled)
		{
			if (listener!=null)
			{
				listener.onReset();
			}
			return true;
		}
		// The tracker is obtained on demand and recycled after a dragged release.
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				// A touch during the snap animation stops it and commits the page change at once;
				// shiftPages sets currentPage back to 1 and the next draw jumps to the middle.
				if (!scroller.isFinished())
				{
					scroller.abortAnimation();
					shiftPages();
				}

				lastTouchX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				// cruise is positive when the finger moves left, which raises the scroll offset
				// toward the right page. lastTouchX only advances while dragging, so the distance
				// covered before the slop is crossed is applied in the first scroll step.
				final int cruise = (int) (lastTouchX - x);
				if (Math.abs(cruise) > touchSlop)
				{
					final int delta = (int) (x - lastTouchX);					
					if ((bounded || currentIndex != minScreen || delta <= 0)
							&& (bounded || currentIndex != maxScreen || delta >= 0))
					{
						dragging = true;
					}
				}
				if (dragging)
				{
					lastTouchX = x;
					if (cruise < 0)
					{
						// scrolling right, i.e. to go left, check if we reach 0
						if (getScrollX() > 0 )
						{
							// not, proceed
							int delta = Math.max(-getScrollX(), cruise);
							// Within the limits the offset may not drop below the middle page:
							// with pageWidth 480, scrollX 500 and cruise -40, delta becomes -20
							// and scrollX stops at 480.
							if (!bounded && currentIndex == minScreen && getScrollX()+delta<pageWidth)
							{
								delta = -(getScrollX()-pageWidth);
							}
							scrollBy(delta, 0);
						}
					} else if (cruise > 0)
					{
						int delta = cruise;
						// The same clamp at maxScreen keeps the offset from passing pageWidth.
						if (!bounded && currentIndex == maxScreen && getScrollX()+delta>pageWidth)
						{
							delta = pageWidth-getScrollX();
						}
						scrollBy(delta, 0);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (dragging)
				{
					// Velocity is measured in pixels per second.
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();

					// A rightward fling faster than 1000 goes to the left page and a leftward one
					// to the right page, each only when no limit blocks that side. Otherwise the
					// view snaps to the nearest page: with pageWidth 480, scrollX 700 gives
					// (700+240)/480 = 1, and 730 gives 2.
					if (velocityX > 1000 && currentPage>0 && (bounded || currentIndex > minScreen))
					{
						scrollToPage(0);
					} else if (velocityX < -1000 && currentPage < pageCount - 1 &&
							(bounded || currentIndex < maxScreen))
					{
						scrollToPage(2);
					}
					else
					{
						// work out which page we're on.
						scrollToPage((getScrollX() + (pageWidth / 2)) / pageWidth);
					}
					if (velocityTracker != null)
					{
						velocityTracker.recycle();
						velocityTracker = null;
					}
				}
				dragging = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				if (dragging)
				{
					// A cancelled drag snaps to the nearest page in the same way.
					scrollToPage((getScrollX() + (pageWidth / 2)) / pageWidth);
				}
				dragging = false;
				break;
		}

		return true;
	}

	public final void scrollToPage(int page)
	{
		// currentPage set here decides how shiftPages rotates the children once the 50 ms scroll
		// ends.
		currentPage = page;
		final int newX = page * pageWidth;
		final int delta = newX - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, 50);
		invalidate(); // Redraw the layout
	}

	@Override
	public void computeScroll()
	{
		super.computeScroll();
		// take a copy of the current x
		int currX = scroller.getCurrX();
		// computeScrollOffset returns true on the step that reaches the end of the scroll as well,
		// so that step still reaches the shiftPages call below.
		if (scroller.computeScrollOffset())
		{
			// did we actually move?
			if (currX == scroller.getCurrX())
			{
				// no, so the scroll is finished
				scroller.forceFinished(true);
			}
			else
			{
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidate();
			}
			if (scroller.isFinished())
			{
				// our scroll is done. Decide what to do next. We swap views around so that the
				// page we currently show is the middle page.
				shiftPages();
			}
		}
	}

	private void shiftPages()
	{				
		// Landing on the left page rotates the children to [v3, v1, v2]: v1 becomes the middle at
		// currentIndex minus one, and v3, now leftmost, is refilled with the index before it.
		if (currentPage == 0)
		{
			// scrolled right
			// takes the first 2 views and move them back to the last 2 positions
			View v1 = getChildAt(0);
			View v2 = getChildAt(1);
			View v3 = getChildAt(2);
			currentIndex--;
			
			// Removing and re-adding the views reorders them; onLayout then places each one by its
			// new position.
			removeAllViews();
			addView(v3, 0);
			addView(v1, 1);
			addView(v2, 2);
			currentPage = 1;
			needsRepositionDummy = true;
			updatePageFocus(v1, currentIndex);
			notifyPageSelected(v3, currentIndex-1);
			postInvalidate();
		}
		else if (currentPage == 2)
		{
			// Landing on the right page rotates the children to [v2, v3, v1]: v3 becomes the
			// middle at currentIndex plus one, and v1, now rightmost, is refilled with the index
			// after it.
			View v1 = getChildAt(0);
			View v2 = getChildAt(1);
			View v3 = getChildAt(2);
			currentIndex++;
			
			removeAllViews();
			addView(v2, 0);
			addView(v3, 1);
			addView(v1, 2);
			currentPage = 1;
			needsRepositionDummy = true;
			updatePageFocus(v3, currentIndex);
			notifyPageSelected(v1, currentIndex+1);
			postInvalidate();
		}
	}

	public void setSpan(int span)
	{
		// Jumps straight to index span without scrolling, refilling the three children with
		// span-1, span and span+1.
		this.currentIndex = span;
		notifyPageSelected(getChildAt(0), currentIndex-1);
		notifyPageSelected(getChildAt(1), currentIndex);
		notifyPageSelected(getChildAt(2), currentIndex+1);
		updatePageFocus(getChildAt(1), currentIndex);
		invalidate();
	}
	
	private Paint dividerPaint = null;
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (needsRepositionDummy)
		{
			needsRepositionDummy=false;
			// Runs before drawing so that the rotated children show the same content the finished
			// scroll showed, with no visible jump.
			scrollTo(pageWidth, 0);
		}
		final long drawingTime = getDrawingTime();
		// Draws only the first three children.
		for (int i=0; i<3; i++)
		{
			drawChild(canvas, getChildAt(i), drawingTime);
		}
		if (dividerPaint==null)
		{
			dividerPaint = new Paint();
			dividerPaint.setColor(Color.BLACK);
			dividerPaint.setStyle(Paint.Style.STROKE);
		}
		// Divider lines in content coordinates at the two page boundaries, pageWidth-1 and
		// 2*pageWidth.
		canvas.drawLine(pageWidth-1, 0, pageWidth-1, viewHeight, dividerPaint);
		canvas.drawLine(pageWidth*2, 0, pageWidth*2, viewHeight, dividerPaint);
	}

	public void setTouchSlop(int slop)
	{
		touchSlop = slop;
	}

	public void setMinScreenActual(int minScreen)
	{
		// Setting either limit switches the limits on.
		this.minScreen = minScreen;
		this.bounded = false;
	}

	public void setMaxScreenActual(int maxScreen)
	{
		this.maxScreen = maxScreen;
		this.bounded = false;
	}

	public void setBounded(boolean b)
	{
		// Stores the inverse: passing true turns the limits on and passing false turns them off.
		this.bounded=!b;
	}

}
