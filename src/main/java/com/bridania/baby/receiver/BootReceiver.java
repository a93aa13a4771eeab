/*
 * Restores scheduled work after a device boot, or after this app's own package is replaced, since
 * alarms set before either event are gone. It reschedules all reminder alarms from the database.
 * If sync is switched on and a next-sync time was stored, it re-arms that wake-up alarm. It then
 * refreshes the widgets.
 */
package com.bridania.baby.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bridania.baby.sync.SyncService;

import unnamed.BabyTrackerDatabase;
import unnamed.CrashReporter2;
import unnamed.ReminderScheduler;
import unnamed.WidgetUpdater;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		CrashReporter2.install(context, "http://crash-reports.example/exceptions.jsp");

		Uri packageURI = intent.getData();
		String ourPackageString = "package:" + context.getPackageName();

		boolean main = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
		// ACTION_PACKAGE_REPLACED arrives for any package, so the data URI must equal "package:"
		// plus this app's package name.
		boolean replaced = Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
		&& packageURI != null && ourPackageString.equals(packageURI.toString());

		if (main || replaced) {

			try {
				BabyTrackerDatabase db = BabyTrackerDatabase.getInstance(context);

				// Resume reminder alarms
				ReminderScheduler.rescheduleAll(context, db, false);

				SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				if(defaultPrefs.getBoolean("sync", false)) {
					// The next sync time is kept in the private "p" preferences file, and -1 means
					// none was stored; the sync switch itself lives in the default preferences.
					long nextSync = context.getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE).getLong("nextSync", -1);
					if(nextSync != -1) {
						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC_WAKEUP, nextSync, SyncService.getSyncIntent(context));
					}
				}

				// A widget refresh is queued only when updateAllWidgets returns true.
				boolean scheduled = WidgetUpdater.updateAllWidgets(context, db, context.getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE), defaultPrefs);
				if(scheduled) {
					WidgetUpdater.scheduleUpdate(context);
				}
			} finally {
			}
		}
	}
}
