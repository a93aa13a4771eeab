/*
 * Turns a fired reminder alarm into a status-bar notification. The reminder id arrives as the host
 * of the intent's data URI and is looked up in the database. If the reminder's event type has flag
 * column 4 set to 1 and that child had such an event recently, it stays silent. Otherwise it
 * builds a "time for" message from the child's name and the localized type name. Tapping opens the
 * reminder's editor when one reminder is due, or the due-reminder list when several are. Each exit
 * that shows nothing logs its reason to analytics, except the recent-event skip.
 */
package com.bridania.baby.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bridania.baby.R;
import com.bridania.baby.ReminderDueListActivity;

import unnamed.AppUtil;
import unnamed.Analytics;
import unnamed.BabyTrackerDatabase;
import unnamed.CrashReporter2;
import unnamed.DateUtils2;
import unnamed.ReminderRecord;
import unnamed.ReminderScheduler;
import unnamed.TimeEntry;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CrashReporter2.install(context, "http://crash-reports.example/exceptions.jsp");
        if (intent.getData() != null && intent.getData().getHost() != null) {
            // -1 marks a host that did not parse. A host that reads literally "-1" is rejected the
            // same way.
            long reminderId = -1;
            try {
                reminderId = Long.parseLong(intent.getData().getHost());
            } catch (NumberFormatException e) {}
            if (reminderId == -1) {
                // Bad host
                Analytics.log("reminder receiver bad host");
                return;
            }

            BabyTrackerDatabase db;
            try {
                db = BabyTrackerDatabase.getInstance(context);
            } catch (SQLiteException e) {
                Analytics.log("reminder receiver sql error");
                return;
            }

            Resources resources = context.getResources();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ReminderRecord rr = db.getReminderById(reminderId);

            if (rr == null) {
                // Invalid reminder id
                Analytics.log("reminder receiver reminder null");
                return;
            }

            // A type row with column 4 equal to 1 makes the receiver check for a recent event
            // before notifying. If no type row is found, the check is skipped and the notification
            // goes ahead.
            Cursor c = db.getOtherCursorByUuid(rr.typeUuidLeast, rr.typeUuidMost);
            if (c != null) {
                c.moveToFirst();
                boolean doRecur = (c.getInt(4) == 1);
                c.close();

                if (doRecur) {
                    TimeEntry lastEvent = db.getLatestEvent(rr.childUuidLeast, rr.childUuidMost, rr.typeUuidLeast, rr.typeUuidMost, true, "");
                    // The reminder is dropped when the latest matching event started less than
                    // RECENT_EVENT_MILLIS before now.
                    if (lastEvent != null && lastEvent.startTime > (System.currentTimeMillis() - DateUtils2.RECENT_EVENT_MILLIS)) {
                        // Already recorded one of this recently
                        return;
                    }
                }
            }

            // The type name is replaced in place, so the message uses the localized form.
            rr.typeName = AppUtil.toLocalizedName(resources, rr.typeName);

            String childName;
            // The child's name is read from column 0. A null or empty child cursor aborts, and the
            // cursor is closed on both paths.
            Cursor childCursor = db.getChildByUuid(rr.childUuidLeast, rr.childUuidMost);
            if (childCursor != null && childCursor.getCount() != 0) {
                childName = childCursor.getString(0);
                childCursor.close();
            } else {
                if (childCursor != null) {
                    childCursor.close();
                }
                Analytics.log("reminder receiver bad child");
                return;
            }

            String title = resources.getString(R.string.reminder_entry_title);
            // R.string.time_for takes two arguments, the child name and then the type name.
            String message = String.format(resources.getString(R.string.time_for), childName, rr.typeName);
            String details = message;
            Intent notificationIntent;

            // Check how many due reminders there are.
            Cursor remindersCursor = db.getDueReminders();
            if(remindersCursor == null || remindersCursor.getCount() == 0) {
                // Don't show notification if there are no due reminders
                Analytics.log("reminder receiver no due reminders");
                if (remindersCursor != null) {
                    remindersCursor.close();
                }
                return;
            }

            int count = remindersCursor.getCount();
            // With two or more due, the details line becomes the count plus "reminders", for
            // example "3 reminders", and a tap opens the list. With exactly one due, a tap opens
            // the editor for this reminder.
            if(remindersCursor.getCount() > 1) {
                details = remindersCursor.getCount() + " " + resources.getString(R.string.reminders);
                notificationIntent = new Intent(context, ReminderDueListActivity.class);
                for(int i=0; i<remindersCursor.getCount(); i++) {
                    long id = remindersCursor.getLong(3);
                    remindersCursor.moveToNext();
                }
                remindersCursor.close();
            } else {
                remindersCursor.close();
                notificationIntent = ReminderScheduler.createEditIntent(context, db, rr);
            }

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            // The notification is timestamped with the reminder's next time, rr.next, rather than
            // the current time.
            Notification notification = new Notification(R.drawable.icon5, message, rr.next);
            // The badge shows the count only when several reminders are due. For one reminder it
            // is set to -1.
            notification.number = (count == 1)?-1:(count);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0, so the tap
            // target switches between list and editor as the count changes.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(context, title, details, contentIntent);
            if (defaultPrefs.getBoolean("reminderVibrate", true)) {
                // Android reads this array as wait and vibrate times alternately, in ms: a 500 ms
                // pause, then two 500 ms buzzes each followed by a 500 ms gap.
                long[] vibrate = {500L, 500L, 500L, 500L, 500L};
                notification.vibrate = vibrate;
            }
            // With no "reminderSound" preference stored, no sound is set.
            String soundString = defaultPrefs.getString("reminderSound", null);
            if(soundString != null) {
                notification.sound = Uri.parse(soundString);
            }

            // A fixed notification id of 0 means each reminder replaces the one shown before,
            // rather than stacking.
            nm.notify(0, notification);
        } else {
            // Data is null
            Analytics.log("reminder receiver null data");
        }
    }
}
