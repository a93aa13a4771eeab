package com.bridania.baby;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.ListPreference;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.baby.receiver.ReminderReceiver;
import com.bridania.baby.util.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ReminderRecord;
import unnamed.ReminderScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders: the list and editor, an alarm firing into the notification and the due list,
 * re-arming after a boot, and the rules the alarms are set by.
 */
public class ReminderTest extends AppTest {

    static final long BOTTLE = 2147483645L, BOTTLE2 = 2147483641L, NAP = 2147483646L, NAP2 = 2147483642L;
    static final long MIN = 60000L, HOUR = 60 * MIN;

    Application app;
    long child, child2, now;

    @Before
    public void child() {
        app = RuntimeEnvironment.getApplication();
        now = System.currentTimeMillis();
        Cursor c = db().getChildById(db().insertNewChild("Ann", null, 0, now - 30 * 24 * HOUR, 0));
        child = c.getLong(4);
        child2 = c.getLong(5);
        c.close();
    }

    /** A reminder stored and armed as the list's toggle does. */
    ReminderRecord reminder(long type, long type2, long length) {
        ReminderRecord r = new ReminderRecord();
        r.id = -1;
        r.typeUuidLeast = type;
        r.typeUuidMost = type2;
        r.childUuidLeast = child;
        r.childUuidMost = child2;
        r.active = true;
        r.length = length;
        ReminderScheduler.createReminder(app, db(), r);
        return r;
    }

    long record(long type, long type2, long start, long end) {
        return ReminderScheduler.addEvent(start, end, child, child2, null, type, type2, null, null, 0f, app, db());
    }

    /** The alarm armed for reminder id, or null. */
    ScheduledAlarm alarm(long id) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if ("com.bridania.baby.ACTION_REMINDER".equals(i.getAction()) && ("reminder://" + id).equals(i.getDataString())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Delivers the alarm's intent to ReminderReceiver, as the manifest routes it (Robolectric's
     * manifest receivers ignore data schemes, so it is handed over directly).
     */
    void fire(Intent alarmIntent) {
        new ReminderReceiver().onReceive(app, alarmIntent);
    }

    /** Time passes: the stored alarm times come ms nearer (the app reads the JVM's own clock). */
    void passes(long ms) {
        db().getDatabase().execSQL("update reminders set next = next - ?", new Object[] {ms});
    }

    /** Within a minute: times counted from the moment of saving. */
    static void assertNear(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < MIN);
    }

    Notification notification() {
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    static MenuItem contextItem(int id, int position) {
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** Opens the editor with the intent, sets type and interval as a user does, then Done. */
    void edit(Intent intent, String type, int hours) {
        ActivityController<ReminderEntry> c = Robolectric.buildActivity(ReminderEntry.class, intent).setup();
        ReminderEntry e = c.get();
        ShadowLooper.idleMainLooper();
        if (type != null) {
            int index = ((ListPreference) e.findPreference("type")).findIndexOfValue(type);
            shadowOf(e.getListView()).performItemClick(0);
            ShadowLooper.idleMainLooper();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(e.getListView()).performItemClick(1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.daysPicker)).setCurrent(0);
        ((NumberPicker) picker.findViewById(R.id.hoursPicker)).setCurrent(hours);
        ((NumberPicker) picker.findViewById(R.id.minutesPicker)).setCurrent(0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(hours + " hours", e.durationPref.getSummary());
        e.findViewById(R.id.closeButton).performClick();
        c.pause().stop().destroy();
    }

    @Test
    public void addToggleEditAndDeleteReminders() {
        Intent open = new Intent(app, ReminderListActivity.class)
                .putExtra("childUuidLeast", child).putExtra("childUuidMost", child2);
        ActivityController<ReminderListActivity> c = Robolectric.buildActivity(ReminderListActivity.class, open).setup();
        ReminderListActivity list = c.get();
        list.findViewById(R.id.button).performClick();
        Intent add = started(list);
        assertEquals(ReminderEntry.class.getName(), add.getComponent().getClassName());
        edit(add, BOTTLE + "," + BOTTLE2, 3);
        edit(add, NAP + "," + NAP2, 2);
        c.pause().resume();

        // Bottle, Nap, then the add row; both armed from now, as nothing was recorded yet
        ListView lv = (ListView) list.findViewById(R.id.list);
        assertEquals(3, list.adapter.getCount());
        ReminderRecord bottle = (ReminderRecord) list.adapter.getItem(0);
        ReminderRecord nap = (ReminderRecord) list.adapter.getItem(1);
        assertEquals("Bottle", bottle.typeName);
        assertNear(now + 3 * HOUR, alarm(bottle.id).triggerAtTime);
        assertNear(now + 2 * HOUR, alarm(nap.id).triggerAtTime);

        // the nap's checkbox turns it off and cancels its alarm
        shadowOf(lv).populateItems();
        lv.getChildAt(1).findViewById(R.id.active).performClick();
        assertFalse(db().getReminderById(nap.id).active);
        assertNull(alarm(nap.id));

        // a tap opens the bottle reminder: every 4 hours
        shadowOf(lv).performItemClick(0);
        Intent row = started(list);
        assertEquals(bottle.id, row.getLongExtra("id", -1));
        edit(row, null, 4);
        assertEquals(4 * HOUR, db().getReminderById(bottle.id).length);
        assertNear(now + 4 * HOUR, alarm(bottle.id).triggerAtTime);

        // delete it from the context menu
        c.pause().resume();
        list.onContextItemSelected(contextItem(1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(db().getReminderById(bottle.id));
        assertNull(alarm(bottle.id));
        assertEquals(2, list.adapter.getCount());
    }

    @Test
    public void firedAlarmNotifiesAndOpensTheEntryOrTheDueList() {
        ReminderRecord bottle = reminder(BOTTLE, BOTTLE2, 3 * HOUR);
        ReminderRecord nap = reminder(NAP, NAP2, 2 * HOUR);
        // a bottle two hours ago moves its alarm to 3 hours after it
        record(BOTTLE, BOTTLE2, now - 2 * HOUR, now - 2 * HOUR + 10 * MIN);
        ScheduledAlarm a = alarm(bottle.id);
        assertEquals(now + HOUR, a.triggerAtTime);

        // an hour on, the alarm fires: one reminder due, the notification opens the bottle screen
        passes(HOUR + MIN);
        fire(shadowOf(a.operation).getSavedIntent());
        Notification n = notification();
        assertNotNull(n);
        assertEquals("Time for Ann's Bottle", shadowOf(n).getContentText());
        assertEquals(BottleTimerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // another hour: with the nap due as well, it counts them and opens the due list
        passes(HOUR);
        fire(shadowOf(a.operation).getSavedIntent());
        n = notification();
        assertEquals("2 reminders", shadowOf(n).getContentText());
        Intent due = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReminderDueListActivity.class.getName(), due.getComponent().getClassName());

        // the due list, earliest first, clears the notification: record the bottle, dismiss the nap
        ReminderDueListActivity list = start(ReminderDueListActivity.class, due);
        assertNull(notification());
        assertEquals(2, list.adapter.getCount());
        list.onContextItemSelected(contextItem(2, 0));
        assertEquals(BottleTimerActivity.class.getName(), started(list).getComponent().getClassName());
        list.onContextItemSelected(contextItem(3, 1));
        assertTrue(db().getReminderById(nap.id).dismissed);
        assertEquals(1, list.adapter.getCount());
    }

    @Test
    public void bootRearmsTheActiveReminders() {
        ReminderRecord on = reminder(BOTTLE, BOTTLE2, 3 * HOUR);
        ReminderRecord off = reminder(NAP, NAP2, 2 * HOUR);
        off.active = false;
        ReminderScheduler.createReminder(app, db(), off);
        // a reboot forgets every alarm
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarm(on.id).operation);
        assertNull(alarm(on.id));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(on.next, alarm(on.id).triggerAtTime);
        assertNull(alarm(off.id));
    }

    @Test
    public void nextReminderTimeFollowsTheLatestEvent() {
        ReminderRecord bottle = reminder(BOTTLE, BOTTLE2, 3 * HOUR);
        ReminderRecord nap = reminder(NAP, NAP2, 2 * HOUR);
        // a bottle counts from its start by default, from its end when "bottleTime" says so
        record(BOTTLE, BOTTLE2, now - HOUR, now - 30 * MIN);
        assertEquals(now + 2 * HOUR, db().getReminderById(bottle.id).next);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bottleTime", "1").commit();
        ReminderScheduler.createReminder(app, db(), bottle);
        assertEquals(now + 150 * MIN, bottle.next);
        // other types count from the end; a time already past leaves no alarm
        record(NAP, NAP2, now - 4 * HOUR, now - 3 * HOUR);
        assertEquals(now - HOUR, db().getReminderById(nap.id).next);
        assertNull(alarm(nap.id));
    }

    @Test
    public void recurringTypeRecordedRecentlyIsSkipped() {
        ReminderRecord nap = reminder(NAP, NAP2, 2 * HOUR);
        // a nap timer running for 10 minutes: the due nap reminder posts nothing
        long id = db().insertEvent(now - 10 * MIN, 0, child, child2, null, NAP, NAP2, null, null, 0f, null);
        nap.next = now - MIN;
        db().updateReminderRecord(nap);
        Intent fired = new Intent("com.bridania.baby.ACTION_REMINDER", android.net.Uri.parse("reminder://" + nap.id));
        fire(fired);
        assertNull(notification());
        // started 40 minutes ago, it no longer counts as recent
        db().updateEvent(id, child, child2, now - 40 * MIN, 0L, null, null, null, null, null, 0f);
        fire(fired);
        assertNotNull(notification());
    }
}
