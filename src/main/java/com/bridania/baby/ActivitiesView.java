/*
 * Shows one day's timed entries in a list with previous, next and date buttons, and starts a
 * background ViewRefreshTask thread as soon as the view is constructed, before its children are
 * inflated. onFinishInflate then looks up the child views and attaches the date listeners, which
 * receive this view, so later calls rely on those lookups having run. Item taps open the entry's
 * own screen through the TimerListener given to setActivity. removeItemsById edits the adapter's
 * list in place and switches to the empty view when nothing is left.
 */
package com.bridania.baby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;

import unnamed.ActivityAdapter;
import unnamed.DateButtonListener;
import unnamed.NextDateListener;
import unnamed.PrevDateListener;
import unnamed.RefreshRunnable;
import unnamed.TimeEntry;
import unnamed.TimerListener;
import unnamed.ViewRefreshTask;

public class ActivitiesView extends LinearLayout implements android.widget.AdapterView.OnItemClickListener {
	public ActivityAdapter adapter;
	private View nextDateView, prevDateView;
	public View emptyView;
	public ListView listView;
	Button dateButton;
	Thread loaderThread;
	public ViewRefreshTask loader;
	public TimerListener activity;
	public SharedPreferences preferences;
	public LinearLayout progressLayout;
	
	Runnable loadRunnable = new RefreshRunnable(this);
	public Calendar dayCalendar = Calendar.getInstance();
	public boolean loadPending = false;
	public Handler handler = new Handler();
	
	public ActivitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startLoader();
	}

	public ActivitiesView(Context context) {
		super(context);
		startLoader();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dateButton = (Button) findViewById(R.id.dateText);
		// Every lookup and listener below depends on the date button; a layout without it leaves
		// preferences, listView and the other child fields null.
		if(dateButton != null) {
			dateButton.setOnClickListener(new DateButtonListener(this));
		
			preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			listView = (ListView) findViewById(R.id.list);
			emptyView = findViewById(R.id.empty2);
			progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
			
			listView.setOnItemClickListener(this);
			
			prevDateView = findViewById(R.id.prevDate);
			if(prevDateView != null) {
				prevDateView.setOnClickListener(new PrevDateListener(this));
			}
			nextDateView = findViewById(R.id.nextDate);
			if(nextDateView != null) {
				nextDateView.setOnClickListener(new NextDateListener(this));
			}
		}
	}
	
	@Override
	public void setFocusable(boolean focusable) {
		if(nextDateView != null) {
			nextDateView.setFocusable(focusable);
		}
		if(prevDateView != null) {
			prevDateView.setFocusable(focusable);
		}
		if(listView != null) {
			listView.setFocusable(focusable);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if(adapter != null) {
			TimeEntry e = (TimeEntry) adapter.getItem(position);
			Intent i = e.createIntent(getContext(), activity.getChildRecord());
			activity.startActivityForResult(i, 0);
		}
	}

	public final TimeEntry getItemAt(int position) {
		return (adapter != null && adapter.items != null)
				? (TimeEntry) adapter.items.get(position) : null;
	}

	public final void removeItemsById(long id) {
		if(adapter != null && adapter.items != null) {
			int end = adapter.items.size();
			boolean changed = false;
			// Stepping i and end back after a removal rechecks the index that the next item
			// shifted into: with ids 5, 5, 7 and id 5, both 5s are removed and the 7 is kept.
			for(int i=0;i<end;i++) {
				TimeEntry r = (TimeEntry) adapter.items.get(i);
				if(r.rowId == id) {
					adapter.items.remove(i);
					i--;
					end--;
					changed = true;
				}
			}
			if(adapter.items.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
			if(changed) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setActivity(TimerListener timerListener) {
		// Only the first listener is kept; later calls are ignored.
		if(activity == null) {
			activity = timerListener;
		}
	}
	
	private void startLoader() {
		if(loader == null) {
			loader = new ViewRefreshTask(this);
		}
		// A new thread starts only when none has started or the last one has ended, so repeated
		// calls never run two loader threads at once; running is set before the thread starts.
		if(loaderThread == null || !loaderThread.isAlive()) {
			loader.running = true;
			loaderThread = new Thread(loader);
			loaderThread.start();
		}
	}
}
