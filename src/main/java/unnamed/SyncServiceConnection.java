/*
 * Links a SyncActivity to its bound sync service: on connect it casts the binder to SyncBinder,
 * stores the service, registers the activity as a listener, starts a delayed sync on a new thread
 * if startSync is set, and refreshes. On disconnect it unregisters the activity and clears the
 * reference.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridania.baby.sync.SyncActivity;

public final class SyncServiceConnection implements ServiceConnection {
	final SyncActivity activity;

	public SyncServiceConnection(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName cn, IBinder service) {
		SyncBinder e = (SyncBinder) service;
		this.activity.syncService = e.service;

		this.activity.syncService.addListener(this.activity);

		if (this.activity.startSync) {
			new Thread(new DelayedSyncStart(this)).start();
		}

		SyncActivity.refresh(this.activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName cn) {
		if (this.activity.syncService != null) {
			this.activity.syncService.removeListener(this.activity);
		}
		this.activity.syncService = null;
	}
}
