package com.bridania.baby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.AllTypesClickListener;
import unnamed.DayStats;
import unnamed.DbThread;
import unnamed.DiapersClickListener;
import unnamed.LoadingPopupRunnable;
import unnamed.StatsAdapter;
import unnamed.StatsRequest;

/**
 * One page of the stats screen: the cards of one child's stats over one range. The page's own
 * DbThread computes them into stats, and its StatsUpdater shows them here; the All and Diapers
 * buttons choose which cards the pages show.
 */
public class StatsView extends LinearLayout {
	public StatsActivity activity;
	public StatsAdapter adapter;
	public View contentView;
	public View emptyView;
	public View progressLayout;
	// the cards' order, read from the database with each request
	public int[] rowOrder;
	// set from a request until its stats are shown
	public volatile boolean running;
	public DayStats stats = new DayStats();
	// the span the page shows
	public long startTime;
	public long endTime;
	// the amount unit (MyActivity.getAmountType), in which the amounts are shown
	public int dateRange;
	public Handler handler = new Handler();
	public int nightStartHour;
	public int nightEndHour;
	public int nightStartMinute;
	public int nightEndMinute;
	public DbThread loader;
	Thread loaderThread;
	private TextView dateText;
	private TextView progressText;

	public StatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loader = new DbThread(this);
		loaderThread = new Thread(loader);
		loaderThread.start();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dateText = (TextView) findViewById(R.id.statsDateText);
		ListView list = (ListView) findViewById(R.id.statsList);
		adapter = new StatsAdapter(getContext());
		list.setAdapter(adapter);
		contentView = list;
		emptyView = findViewById(R.id.statsEmpty);
		progressLayout = findViewById(R.id.statsProgress);
		progressText = (TextView) findViewById(R.id.statsProgressText);
		findViewById(R.id.statsAllButton).setOnClickListener(new AllTypesClickListener(this));
		findViewById(R.id.statsDiapersButton).setOnClickListener(new DiapersClickListener(this));
	}

	/**
	 * Queues request for this page, which shows the span from start to end under label. The night
	 * window and the unit are read from the settings now; the loading popup shows if the stats take
	 * longer than MyActivity.refreshInterval.
	 */
	public void load(StatsRequest request, long start, long end, CharSequence label) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String[] night = prefs.getString("nightStart", "19:0").split(":");
		nightStartHour = Integer.parseInt(night[0]);
		nightStartMinute = Integer.parseInt(night[1]);
		night = prefs.getString("nightEnd", "7:0").split(":");
		nightEndHour = Integer.parseInt(night[0]);
		nightEndMinute = Integer.parseInt(night[1]);
		stats.separateNightSleep = prefs.getBoolean("trackNightSleep", true);
		dateRange = activity.getAmountType();
		startTime = start;
		endTime = end;
		dateText.setText(label);
		running = true;
		// a request still waiting is replaced by this one
		loader.queue.clear();
		loader.queue.offer(request);
		handler.postDelayed(new LoadingPopupRunnable(this), MyActivity.refreshInterval);
	}

	public void showProgress(int msgRes) {
		progressText.setText(msgRes);
		progressLayout.setVisibility(VISIBLE);
	}

	// whether the card of this type shows under the filter the All and Diapers buttons set
	public boolean showsType(int type) {
		return activity.handler.type == 0 || activity.handler.type == type;
	}

	// ends the page's DbThread, which waits in its queue
	void stop() {
		loader.running = false;
		loaderThread.interrupt();
	}
}
