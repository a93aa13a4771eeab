/*
 * Broadcast receiver tied to one Main4. On each broadcast it sets needsReload, shows a long
 * success toast, then calls updateChildSlider, which reloads because needsReload is now true.
 */
package com.bridania.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Main4$SyncUpdatedReceiver extends BroadcastReceiver {
	private Main4 activity;

	public Main4$SyncUpdatedReceiver(Main4 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.needsReload = true;
		Toast.makeText(activity, R.string.synced_success_toast, Toast.LENGTH_LONG).show();
		activity.updateChildSlider();
	}
}
