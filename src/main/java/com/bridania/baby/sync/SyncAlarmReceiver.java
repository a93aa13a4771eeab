package com.bridania.baby.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the scheduled sync alarm, com.bridania.baby.ACTION_SYNC, and starts the sync service.
 */
public class SyncAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SyncService.class));
	}
}
