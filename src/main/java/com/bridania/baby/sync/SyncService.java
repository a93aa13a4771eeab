package com.bridania.baby.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.bridania.baby.R;

import java.util.ArrayList;

import unnamed.BabyTrackerDatabase;
import unnamed.SyncBinder;
import unnamed.SyncClient;
import unnamed.SyncProgressListener;
import unnamed.SyncScheduler;

/**
 * Runs SyncClient.performSync on a thread of its own, for a manual start (action "manual") and for
 * the scheduled alarm. It keeps the outcome in the "p" prefs the sync screen shows, passes the
 * client's callbacks on to the bound screens, broadcasts SYNC_UPDATED when data arrived and
 * schedules the next sync.
 */
public class SyncService extends Service implements SyncProgressListener {
	private final ArrayList<SyncProgressListener> listeners = new ArrayList<SyncProgressListener>();
	private SyncClient client = null;
	private Thread syncThread = null;
	private volatile boolean syncing = false;
	private volatile int syncStage = 0;
	private boolean manualSync = false;
	private long syncStarted;
	private int latestStartId;

	/**
	 * The alarm's broadcast, the same one SyncScheduler sets and cancels.
	 */
	public static PendingIntent getSyncIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent("com.bridania.baby.ACTION_SYNC"), 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new SyncBinder(this);
	}

	/**
	 * Starts a sync unless one is running. A scheduled start does nothing while sync is turned off.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean manual = intent != null && "manual".equals(intent.getAction());
		synchronized (this) {
			latestStartId = startId;
			if (syncing) {
				return START_NOT_STICKY;
			}
			if (!manual && !SyncScheduler.isSyncEnabled(this)) {
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			syncing = true;
			syncStage = 0;
			manualSync = manual;
			syncStarted = System.currentTimeMillis();
			client = new SyncClient(BabyTrackerDatabase.getInstance(getApplicationContext()), getPrefs(), this, this);
			syncThread = new Thread(new SyncRun(), "sync");
			syncThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopSync();
		super.onDestroy();
	}

	private SharedPreferences getPrefs() {
		return getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE);
	}

	/**
	 * Cancels the running sync: its request is aborted and its thread interrupted, and it ends
	 * with result -2.
	 */
	public synchronized void stopSync() {
		if (client != null) {
			client.cancel();
		}
		if (syncThread != null) {
			syncThread.interrupt();
		}
	}

	public boolean isSyncing() {
		return syncing;
	}

	/**
	 * 0 login, 1 send, 2 receive: the stage the running or last sync reached.
	 */
	public int getSyncStage() {
		return syncStage;
	}

	public void addListener(SyncProgressListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(SyncProgressListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private SyncProgressListener[] getListeners() {
		synchronized (listeners) {
			return listeners.toArray(new SyncProgressListener[listeners.size()]);
		}
	}

	@Override
	public void onFinish() {
		for (SyncProgressListener l : getListeners()) {
			l.onFinish();
		}
	}

	@Override
	public void onProgress(int stage) {
		syncStage = stage;
		for (SyncProgressListener l : getListeners()) {
			l.onProgress(stage);
		}
	}

	/**
	 * Data arrived from the server: open screens reload through the broadcast.
	 */
	@Override
	public void onStart2() {
		sendBroadcast(new Intent("SYNC_UPDATED"));
		for (SyncProgressListener l : getListeners()) {
			l.onStart2();
		}
	}

	/**
	 * The sync's result: stored before the listeners hear of it, since the screen shows the
	 * stored values. A scheduled sync that failed leaves notification 1, which the sync screen
	 * clears.
	 */
	@Override
	public void onProgressMessage(int status, String error) {
		SharedPreferences.Editor edit = getPrefs().edit();
		edit.putLong("lastSync", syncStarted);
		if (status == 0) {
			edit.putLong("lastSuccessSync", syncStarted);
		}
		edit.putInt("lastSyncStatus", status);
		edit.putString("lastSyncError", error);
		edit.putInt("syncStage", syncStage);
		edit.commit();

		if (!manualSync && status != 0 && status != -2) {
			Intent open = new Intent(this, SyncActivity.class);
			Notification n = new Notification.Builder(this)
					.setSmallIcon(R.drawable.sync)
					.setContentTitle(getText(R.string.sync_failed_notification))
					.setContentText(error != null ? error : "")
					.setContentIntent(PendingIntent.getActivity(this, 0, open, 0))
					.setAutoCancel(true)
					.getNotification();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);
		}

		for (SyncProgressListener l : getListeners()) {
			l.onProgressMessage(status, error);
		}
	}

	/**
	 * The sync thread: one performSync, then the next sync is scheduled while sync is on. A
	 * manual sync runs in one database transaction; a scheduled one doesn't, so that screens
	 * open meanwhile aren't held up for the length of the network calls.
	 */
	private final class SyncRun implements Runnable {
		public void run() {
			SyncClient c;
			boolean manual;
			synchronized (SyncService.this) {
				c = client;
				manual = manualSync;
			}
			try {
				c.performSync(manual);
			} finally {
				int stopId;
				synchronized (SyncService.this) {
					client = null;
					syncThread = null;
					syncing = false;
					stopId = latestStartId;
				}
				if (SyncScheduler.isSyncEnabled(SyncService.this)) {
					SyncScheduler.scheduleSync(SyncService.this, 0L);
				}
				stopSelf(stopId);
			}
		}
	}
}
