package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.IgnoreDialogListener;
import unnamed.ReminderListAdapter;
import unnamed.ReminderListAddClickListener;
import unnamed.ReminderListDeleteDialogListener;
import unnamed.ReminderListItemClickListener;
import unnamed.ReminderRecord;
import unnamed.ReminderToggleListener;

/**
 * The selected child's reminders: a checkbox turns one on or off, a tap or "+" opens
 * ReminderEntry, the context menu deletes one (dialog 6).
 */
public class ReminderListActivity extends MultipleChildListActivity
{
	public ReminderListAdapter adapter;
	// the reminder the delete dialog is about
	public ReminderRecord selectedReminder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		initChildList(savedInstanceState, R.layout.other);

		adapter = new ReminderListAdapter(childUuidLeast, childUuidMost, database, this,
				new ReminderToggleListener(this));
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ReminderListItemClickListener(this));
		registerForContextMenu(list);

		TextView title = (TextView) findViewById(R.id.title_big);
		title.setText(R.string.top_reminder);
		if (!isNightMode())
		{
			title.setTextColor(Color.WHITE);
			findViewById(R.id.titleBar).setBackgroundResource(R.drawable.orange_gradient);
		}
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.alarm);

		Button button = (Button) findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		button.setText("+");
		button.setOnClickListener(new ReminderListAddClickListener(this));
	}

	// also runs on every resume, so a reminder saved in ReminderEntry shows on return
	@Override
	protected void onChildChanged()
	{
		adapter.setFilter(childUuidLeast, childUuidMost);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ReminderRecord row = (ReminderRecord) adapter.getItem(info.position);
		// the add row has no menu
		if (row.id != Long.MAX_VALUE)
		{
			Resources res = getResources();
			menu.setHeaderTitle(row.typeName);
			menu.add(0, 1, 0, res.getString(R.string.delete) + " " + res.getString(R.string.reminder_entry_title));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getItemId() == 1)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			selectedReminder = (ReminderRecord) adapter.getItem(info.position);
			showDialog(6);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == 6)
		{
			Resources res = getResources();
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.delete) + " " + res.getString(R.string.reminder_entry_title))
					.setPositiveButton(R.string.delete, new ReminderListDeleteDialogListener(this))
					.setNegativeButton(R.string.cancel, new IgnoreDialogListener())
					.create();
			// a message area for onPrepareDialog to fill
			dialog.setMessage("a");
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 6 && selectedReminder != null)
		{
			((AlertDialog) dialog).setMessage(selectedReminder.typeName);
		}
	}
}
