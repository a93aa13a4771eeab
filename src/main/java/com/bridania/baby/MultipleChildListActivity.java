package com.bridania.baby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import unnamed.BabyTrackerDatabase;
import unnamed.EventRow;
import unnamed.MultipleChildListCallback;
import unnamed.RowActionListener;

/**
 * A screen that shows one child at a time, chosen with the child slider at its top: a swipe or
 * an arrow moves to the previous or next child, and the screen reloads through onChildChanged.
 */
public abstract class MultipleChildListActivity extends MyActivity implements RowActionListener
{
	public ThreeViewSpan childSlider;
	public long childUuidLeast = -1;
	public long childUuidMost = -1;
	// set when the screen must reread the children and its data on the next updateChildSlider
	public boolean needsReload = true;
	// true while the pseudo child "all children" is selected
	public boolean noChildSelected;
	// the slider's height in dp; 0 keeps the layout's
	protected int rowHeight;

	private ArrayList children = new ArrayList();

	/**
	 * Called instead of super.onCreate: sets the layout, wires the slider and picks the child from
	 * the saved state, the intent extras "childUuidLeast/Most" or the last one selected.
	 */
	protected void initChildList(Bundle savedInstanceState, int layoutResId)
	{
		initActivity(savedInstanceState, true);
		setContentView(layoutResId);
		childSlider = (ThreeViewSpan) findViewById(R.id.childSlider);
		childSlider.setListener(new MultipleChildListCallback(this));
		if (rowHeight != 0)
		{
			childSlider.getLayoutParams().height = dpToPx(getResources(), rowHeight);
		}
		Bundle from = savedInstanceState != null && savedInstanceState.containsKey("childUuidLeast")
				? savedInstanceState : getIntent().getExtras();
		if (from != null && from.containsKey("childUuidLeast"))
		{
			setChild(from.getLong("childUuidLeast"), from.getLong("childUuidMost"));
		}
		else
		{
			setChild(prefs.getLong("childUuidLeast", -1), prefs.getLong("childUuidMost", -1));
		}
		if (childUuidLeast == -1 && childUuidMost == -1 && database.isOpen() && getCursorCount() > 0)
		{
			Cursor first = getCursor();
			first.moveToFirst();
			setChild(first.getLong(1), first.getLong(2));
		}
	}

	private void setChild(long uuidLeast, long uuidMost)
	{
		childUuidLeast = uuidLeast;
		childUuidMost = uuidMost;
		noChildSelected = uuidLeast == Long.MAX_VALUE - 1 && uuidMost == Long.MAX_VALUE - 1;
	}

	// the selected child is remembered for the next start
	private void saveChild()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("childUuidLeast", childUuidLeast);
		editor.putLong("childUuidMost", childUuidMost);
		editor.commit();
	}

	/**
	 * The screen reloads its data for the child now selected.
	 */
	protected abstract void onChildChanged();

	@Override
	protected void onResume()
	{
		super.onResume();
		updateChildSlider();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		needsReload = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("childUuidLeast", childUuidLeast);
		outState.putLong("childUuidMost", childUuidMost);
	}

	/**
	 * Rereads the children, refills the slider around the selected child and reloads the screen.
	 */
	protected void updateChildSlider()
	{
		getCursor().requery();
		children = EventRow.fromCursor(getCursor());
		childSlider.setMovable(children.size() > 1);
		childSlider.setSpan(findChild());
	}

	private int findChild()
	{
		for (int i = 0; i < children.size(); i++)
		{
			EventRow row = (EventRow) children.get(i);
			if (row.uuidLeast == childUuidLeast && row.uuidMost == childUuidMost)
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Moves the slider to the child whose uuid was just set.
	 */
	protected void selectCurrentChild()
	{
		if (!children.isEmpty())
		{
			childSlider.setSpan(findChild());
		}
	}

	// The slider's page at position now shows; positions wrap around the children.
	public void onChildSelected(int position)
	{
		if (children.isEmpty())
		{
			return;
		}
		EventRow row = (EventRow) children.get(Math.floorMod(position, children.size()));
		setChild(row.uuidLeast, row.uuidMost);
		saveChild();
		onChildChanged();
	}

	public void bindChildRow(View v, int position)
	{
		if (children.isEmpty())
		{
			return;
		}
		ChildRowView rowView = (ChildRowView) v;
		rowView.childRowListener = this;
		rowView.bindChild((EventRow) children.get(Math.floorMod(position, children.size())), children.size() > 1, false,
				rowHeight == 0 ? 64 : rowHeight, false, true, false, 0xFF000000, false, true);
	}

	// the arrows of the slider: previous and next child
	@Override
	public void onEdit()
	{
		childSlider.scrollToPage(0);
	}

	@Override
	public void onDelete()
	{
		childSlider.scrollToPage(2);
	}

	public BabyTrackerDatabase getChildRecord()
	{
		return database;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 21 closes the whole chain of screens
		if (resultCode == 21)
		{
			setResult(21, data);
			finish();
		}
		else
		{
			handleChildResult(data);
		}
	}

	/**
	 * An entry screen that saved returns 19 with its child's uuid: that child becomes current.
	 */
	protected void handleChildResult(Intent data)
	{
		if (data != null && data.hasExtra("childUuidLeast"))
		{
			setChild(data.getLongExtra("childUuidLeast", -1), data.getLongExtra("childUuidMost", -1));
			saveChild();
		}
		needsReload = true;
	}
}
