/*
 * List view whose rows can be reordered by dragging them by a handle view. A down press on the
 * handle hides each row's table, snapshots the row into a bitmap and shows it in a floating
 * window. onTouchEvent then moves that window with the finger, picks a target position, resizes
 * rows to open a gap there and scrolls near the edges. On up or cancel it removes the window,
 * passes the source and target positions to the drop listener and restores every row. Dragging
 * works only while a drag or drop listener is set.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridania.baby.R;

import unnamed.LicenseResultCallback;
import unnamed.ThemeAttrIds;
import unnamed.DropListener;

public class TouchListView extends ListView {

	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	private ImageView dragView;
	private Bitmap dragBitmap;
	/**
	 * Only tested against null here, so setting it switches drag handling on even without a drop
	 * listener.
	 */
	private LicenseResultCallback dragListener;
	private DropListener dropListener;

	private int targetPosition;
	private int sourcePosition;

	/**
	 * Distance from the touched row's top to the finger, so the floating image keeps the same grip
	 * point.
	 */
	private int touchOffsetY;
	/**
	 * Screen y minus list y at the down press, used to turn list coordinates into window
	 * coordinates.
	 */
	private int rawTouchOffset;
	private int upperScrollBound;
	private int lowerScrollBound;
	private int listHeight;

	private final Rect hitRect = new Rect();
	private float downY;
	private final int touchSlop;

	private int dragItemHeight = -1;
	private int spacerHeight = -1;
	private int handleId = -1;
	private int dragBackgroundColor = 0;

	public TouchListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();

		if (attrs != null) {
			// Index 0 is the row height while dragging, 1 the gap height (defaulting to index 0),
			// 2 the handle view id and 3 the floating image's background colour.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, ThemeAttrIds.extraAttrIds, 0, 0);
			dragItemHeight = ta.getDimensionPixelSize(0, 0);
			spacerHeight = ta.getDimensionPixelSize(1, dragItemHeight);
			handleId = ta.getResourceId(2, -1);
			dragBackgroundColor = ta.getColor(3, 0);
			ta.recycle();
		}
	}

	public TouchListView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int itemnum = pointToPosition(x, y);
					if (itemnum == AdapterView.INVALID_POSITION) {
						break;
					}
					ViewGroup item = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());
					touchOffsetY = y - item.getTop();
					rawTouchOffset = (int) ev.getRawY() - y;
					View dragHandle = item.findViewById(handleId);
					Rect hr = hitRect;
					hr.left = dragHandle.getLeft();
					hr.right = dragHandle.getRight();
					hr.top = dragHandle.getTop();
					hr.bottom = dragHandle.getBottom();
					// Only the handle's horizontal span is tested, and its edges are relative to
					// the row while x is in list coordinates.
					if (hr.left < x && x < hr.right) {
						// hide the tables and relayout until the child count no longer changes
						int childCount = getChildCount();
						// Hiding tables shrinks rows, which can bring more rows on screen. Passes
						// repeat until a layout adds no children, so every visible row gets
						// hidden.
						while (true) {
							int i = 0;
							while (true) {
								View v = getChildAt(i);
								if (v == null) {
									break;
								}
								View views = v.findViewById(R.id.table);
								if (views != null) {
									views.setVisibility(GONE);
								}
								i++;
							}
							layoutChildren();
							int newChildCount = getChildCount();
							if (childCount == newChildCount) {
								break;
							}
							childCount = newChildCount;
						}
						item.setDrawingCacheEnabled(true);
						Bitmap b = Bitmap.createBitmap(item.getDrawingCache(), 0, 0, item.getWidth(), dragItemHeight);
						clearDragView();
						dragLayoutParams = new WindowManager.LayoutParams();
						dragLayoutParams.gravity = Gravity.TOP;
						dragLayoutParams.x = 0;
						dragLayoutParams.y = y - touchOffsetY + rawTouchOffset;
						dragLayoutParams.height = LayoutParams.WRAP_CONTENT;
						dragLayoutParams.width = LayoutParams.WRAP_CONTENT;
						// The window is neither focusable nor touchable, so touches keep reaching
						// the list beneath it.
						dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
						dragLayoutParams.format = PixelFormat.TRANSLUCENT;
						dragLayoutParams.windowAnimations = 0;
						ImageView v = new ImageView(getContext());
						v.setBackgroundColor(dragBackgroundColor);
						v.setImageBitmap(b);
						dragBitmap = b;
						windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
						windowManager.addView(v, dragLayoutParams);
						dragView = v;
						sourcePosition = itemnum;
						targetPosition = itemnum;
						listHeight = getHeight();
						int touchSlop = this.touchSlop;
						// For example, listHeight 900, y 100 and slop 16 give upper min(84, 300) =
						// 84 and lower max(116, 600) = 600, so a press near an edge does not
						// scroll at once.
						upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
						lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
						return false;
					} else {
						// A press off the handle clears dragView, which keeps onTouchEvent from
						// treating the gesture as a drag.
						dragView = null;
					}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean allowIntercept = super.onTouchEvent(ev);

		if (allowIntercept) {

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downY = ev.getY();

			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if ((int) Math.abs(ev.getY() - downY) > touchSlop) {
					// Past the touch slop, parents are asked not to intercept, so an enclosing
					// scroller cannot take the gesture.
					requestDisallowInterceptTouchEvent(true);
				}
			}
		}

		if ((dragListener != null || dropListener != null) && dragView != null) {
			boolean handled = true;
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					dragLayoutParams.y = y - touchOffsetY + rawTouchOffset;
					windowManager.updateViewLayout(dragView, dragLayoutParams);
					// Probe y: the floating image's top edge in list coordinates, 32 px higher.
					int itemnum = y - touchOffsetY - 32;
					Rect r = hitRect;
					int newTargetPosition = -1;
					int i = getChildCount() - 1;
					while (true) {
						if (i < 0) {
							break;
						}
						View child = getChildAt(i);
						child.getHitRect(r);
						if (r.contains(0, itemnum)) {
							newTargetPosition = getFirstVisiblePosition() + i;
							break;
						}
						i--;
					}
					if (newTargetPosition >= 0) {
						// A hit at or above the source counts one further. With source 3, a hit on
						// row 2 gives 3 and a hit on row 5 stays 5.
						if (newTargetPosition <= sourcePosition) {
							newTargetPosition++;
						}
					} else if (itemnum < 0) {
						newTargetPosition = 0;
					}
					if (newTargetPosition >= 0) {
						if (action == MotionEvent.ACTION_DOWN || newTargetPosition != targetPosition) {
							targetPosition = newTargetPosition;
							int divider = targetPosition - getFirstVisiblePosition();
							if (targetPosition > sourcePosition) {
								divider++;
							}
							View srcItem = getChildAt(sourcePosition - getFirstVisiblePosition());
							i = 0;
							while (true) {
								View item = getChildAt(i);
								if (item == null) {
									break;
								}
								int newHeight = dragItemHeight;
								int visibility = View.VISIBLE;
								if (item.equals(srcItem)) {
									// The source row stays invisible while the target is itself
									// and collapses to 1 px once the target moves away.
									if (targetPosition == sourcePosition) {
										visibility = INVISIBLE;
									} else {
										newHeight = 1;
										visibility = VISIBLE;
									}
								} else if (i == divider && targetPosition < getCount() - 1) {
									newHeight = spacerHeight;
								}
								ViewGroup.LayoutParams params = item.getLayoutParams();
								params.height = newHeight;
								item.setLayoutParams(params);
								item.setVisibility(visibility);
								i++;
							}
						}
						// Once the finger passes the list's thirds, the bounds widened at the down
						// press reset to the thirds.
						if (y >= listHeight / 3) {
							upperScrollBound = listHeight / 3;
						}
						if (y <= listHeight * 2 / 3) {
							lowerScrollBound = listHeight * 2 / 3;
						}
						// scroll faster the closer the finger is to the edge
						int delta = 0;
						if (y > lowerScrollBound) {
							// With listHeight 900 and lower bound 600, y 700 is under (900 + 600)
							// / 2 = 750 and scrolls 4 px, while y 800 scrolls 16 px.
							delta = y > (listHeight + lowerScrollBound) / 2 ? 16 : 4;
						} else if (y < upperScrollBound) {
							delta = y < upperScrollBound / 2 ? -16 : -4;
						}
						if (delta == 0) {
							break;
						}
						// Scrolling re-anchors the row at the list's middle. If the middle falls
						// between rows, a point 64 px plus one divider lower is tried.
						itemnum = pointToPosition(0, listHeight / 2);
						if (itemnum == AdapterView.INVALID_POSITION) {
							itemnum = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
						}
						View item = getChildAt(itemnum - getFirstVisiblePosition());
						if (item == null) {
							break;
						}
						// Setting that row's top delta px higher shifts the content, so a positive
						// delta scrolls down and a negative one scrolls up.
						setSelectionFromTop(itemnum, item.getTop() - delta);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					r = hitRect;
					dragView.getDrawingRect(r);
					clearDragView();
					if (dropListener != null && targetPosition >= 0 && targetPosition < getCount()) {
						dropListener.onDrop(sourcePosition, targetPosition);
					}
					i = 0;
					// Each child gets its full height, visibility and table back. An empty slot
					// triggers one layout pass in case restored heights changed the child set, and
					// the loop ends when the slot is still empty.
					while (true) {
						View item = getChildAt(i);
						if (item == null) {
							layoutChildren();
							item = getChildAt(i);
							if (item == null) {
								break;
							}
						}
						ViewGroup.LayoutParams params = item.getLayoutParams();
						params.height = LayoutParams.WRAP_CONTENT;
						item.setLayoutParams(params);
						item.setVisibility(VISIBLE);
						View views = item.findViewById(R.id.table);
						if (views != null) {
							views.setVisibility(VISIBLE);
						}
						i++;
					}
					break;
				default:
					break;
			}
			// During a drag every action is reported handled, so the list's own result is ignored.
			return handled;
		}
		return allowIntercept;
	}

	private void clearDragView() {
		if (dragView != null) {
			// The window is removed and the image detached before the bitmap is recycled.
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	public void setDragListener(final LicenseResultCallback f) {
		dragListener = f;
	}

	/**
	 * Sets the listener that is told the source and target positions when a dragged item is dropped.
	 */
	public void setDropListener(final DropListener f) {
		dropListener = f;
	}

}
