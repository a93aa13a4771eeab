/*
 * Lists due reminders through a ReminderDueAdapter over the database. The main button opens Main4
 * and the dismiss button marks every listed reminder dismissed; both then finish the activity. A
 * long press offers recording the activity or dismissing a single reminder. The notification with
 * id 0 is cancelled in onStart, and a receiver for reminder broadcasts is registered in onResume
 * and unregistered in onPause.
 */
package com.bridania.baby;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.ReminderDueAdapter;
import unnamed.ReminderDueItemClickListener;
import unnamed.ReminderDueReceiver;
import unnamed.ReminderRecord;
import unnamed.ReminderScheduler;

public class ReminderDueListActivity extends MyActivity
	implements OnClickListener
{
	private ListView listView;
	private Button mainButton;
	private Button dismissButton;
	public ReminderDueAdapter adapter;
	private ReminderDueReceiver reminderReceiver;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_due);
        
        ((TextView) findViewById(R.id.title_big))
    		.setText(R.string.reminders_due);
        ((ImageView) findViewById(R.id.icon_big))
    		.setImageResource(R.drawable.alarm);

        listView = (ListView) findViewById(R.id.list);
        adapter = new ReminderDueAdapter(database, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
        		new ReminderDueItemClickListener(this));
        registerForContextMenu(listView);
        
        mainButton = (Button) findViewById(R.id.mainButton);
        mainButton.setOnClickListener(this);
        dismissButton = (Button) findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if (v == mainButton) {
			startActivity(new Intent(ReminderDueListActivity.this,
					Main4.class));
		} else if (v == dismissButton) {
			// Each reminder is flagged and written back one at a time, then the activity finishes
			// like the main button does.
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				ReminderRecord r = (ReminderRecord) adapter.getItem(i);
				r.dismissed = true;
				database.updateReminderRecord(r);
			}
		}
		
		this.finish();
	}
	
   	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
        	ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        ReminderRecord reminder =
        		(ReminderRecord) adapter.getItem(info.position);

        // no menu for entries whose id is Long.MAX_VALUE
        if (reminder.id != Long.MAX_VALUE) {
        	menu.setHeaderTitle(reminder.typeName + " - "
        			+ reminder.childName);

        	Resources res = this.getResources();
        	// item 2 records the activity, item 3 dismisses the reminder
        	menu.add(Menu.NONE, 2, 0,
        			res.getString(R.string.record)
        			+ " " + res.getString(R.string.activity));
        	menu.add(Menu.NONE, 3, 0,
        			R.string.real_dismiss);
        }
    }
   	
   	@Override
	public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo menuInfo =
        		(AdapterContextMenuInfo) item.getMenuInfo();
        // Item ids 2 and 3 match those added in onCreateContextMenu; id 2 opens the edit intent
        // from ReminderScheduler, and id 3 dismisses this reminder and reloads the list. Other ids
        // return false so other handlers may take them.
        ReminderRecord reminder =
    			(ReminderRecord) adapter.getItem(menuInfo.position);
        
        boolean result = false;
        
        if (item.getItemId() == 2) {
        	startActivity(
        			ReminderScheduler.createEditIntent(this, database, reminder));
        	result = true;
        } else if (item.getItemId() == 3) {
			reminder.dismissed = true;
			database.updateReminderRecord(reminder);
			
			adapter.reloadReminders();
			adapter.notifyDataSetChanged();
			result = true;
        }
        
        return result;
	}
   	
	@Override
	protected void onStart() {
		super.onStart();
		
		NotificationManager notificationManager =
			(NotificationManager) (this.getSystemService(NOTIFICATION_SERVICE));
		// Cancels the notification with id 0 each time the list becomes visible.
		notificationManager.cancel(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume so changes made while the list was hidden show up.
		adapter.reloadReminders();
		adapter.notifyDataSetChanged();

		// Listen for reminder broadcasts while visible
		this.reminderReceiver = new ReminderDueReceiver(this);
		// A broadcast must carry this action, the default category and data with the "reminder"
		// scheme to reach the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridania.baby.ACTION_REMINDER");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.addDataScheme("reminder");
		this.registerReceiver(reminderReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		
		super.onPause();

		// Pairs with the registration in onResume, which creates a new receiver each time.
		this.unregisterReceiver(reminderReceiver);
	}
}
