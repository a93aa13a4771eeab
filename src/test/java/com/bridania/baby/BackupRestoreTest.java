package com.bridania.baby;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.bridania.baby.sync.SyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import unnamed.ReminderRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * back up to the SD card from the settings, wipe the app's data, restore; the rules the
 * restore rests on.
 */
public class BackupRestoreTest extends AppTest {

    static final long DAY = 86400000L;

    @Before
    public void sdCard() {
        // the phone has a card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindSyncService();
    }

    /** The phone's part: the settings bind the sync service, which the system creates. */
    static void bindSyncService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SyncService s = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), s.onBind(null));
    }

    @Test
    public void backupWipeRestore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] face = {1, 2, 3, 4};
        File pic = new File(ctx.getFilesDir(), "ann.png");
        write(pic, face);
        db().insertNewChild("Ann", pic.getPath(), 0xff0000ff, 1000L, 1);
        db().insertNewChild("Ben", null, 0xff00ff00, 2000L, 0);
        long[] ann = uuid("Ann");
        long t = System.currentTimeMillis() - 7 * DAY;
        for (int day = 0; day < 7; day++) {
            long s = t + day * DAY;
            db().insertEvent(s, s + 3600000L, ann[0], ann[1], null, 2147483646L, 2147483642L, "nap", null, 0f, null);
            db().insertEvent(s + 7200000L, s + 7500000L, ann[0], ann[1], null, 2147483645L, 2147483641L, null, 0, 120f, null);
        }
        // a journal page whose picture is in the gallery
        String photo = new File(Environment.getExternalStorageDirectory(), "DCIM/smile.jpg").getPath();
        db().insertEvent(t, 0, ann[0], ann[1], photo, 2147483613L, 2147483613L, "first smile", null, 0f, null);
        // a custom button order: pumping in the first slot
        db().saveButton(ann[0], ann[1], 2147483612L, 2147483612L, 0, t, t);
        ReminderRecord r = new ReminderRecord();
        r.childUuidLeast = ann[0];
        r.childUuidMost = ann[1];
        r.typeUuidLeast = 2147483645L;
        r.typeUuidMost = 2147483641L;
        r.next = t + 10 * DAY;
        r.length = 3 * 3600000L;
        r.active = true;
        db().insertReminder(r);
        String before = snapshot();

        EditPreferences settings = start(EditPreferences.class);
        clickPref(settings, "backup");
        waitFor(settings.backupTask);
        assertEquals("Backup finished.", ShadowToast.getTextOfLatestToast());

        wipeAppData();
        assertEquals(0, count("select * from child"));

        restore();
        assertEquals("Restore finished.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, snapshot());
        assertArrayEquals(face, Files.readAllBytes(new File(text("select pic from child where name = 'Ann'")).toPath()));
    }

    @Test
    public void newestBackupIsRestored() throws Exception {
        db().insertNewChild("Ann", null, 0, 1000L, 1);
        EditPreferences settings = start(EditPreferences.class);
        clickPref(settings, "backup");
        waitFor(settings.backupTask);
        Thread.sleep(5);
        db().insertNewChild("Ben", null, 0, 2000L, 0);
        clickPref(settings, "backup");
        waitFor(settings.backupTask);

        wipeAppData();
        restore();
        assertEquals(2, count("select * from child"));
    }

    @Test
    public void restoreWithoutBackupShowsNotFound() throws Exception {
        restore();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No backup found", shadowOf(dialog).getTitle().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailExportIsNoBackup() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "com.bridania.baby/export.2.5.csv"), new byte[] {1});
        write(new File(Environment.getExternalStorageDirectory(), "com.bridania.baby/export.5.csv"), new byte[] {1});
        db().insertNewChild("Ann", null, 0, 1000L, 1);
        restore();
        assertEquals("No backup found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, count("select * from child"));
    }

    @Test
    public void aDamagedBackupIsReportedNotRestored() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "com.bridania.baby/backup.4.7"), new byte[] {1});
        db().insertNewChild("Ann", null, 0, 1000L, 1);
        restore();
        assertEquals("The backup could not be restored.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, count("select * from child"));
    }

    /** Settings, restore, "Yes" on the confirmation, then waits for the restore. */
    private static void restore() throws Exception {
        EditPreferences settings = start(EditPreferences.class);
        clickPref(settings, "restore");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(settings.restoreTask);
    }

    /** What Android's "clear data" leaves: no database, no files, no settings. */
    private void wipeAppData() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        db().getDatabase().close();
        dropDatabase();
        ctx.deleteDatabase("data");
        for (File f : ctx.getFilesDir().listFiles()) {
            f.delete();
        }
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
    }

    /**
     * Children, entries, buttons, reminders and types. The backup keeps an empty text and a
     * missing number as "" and 0, and a restored reminder is armed anew from the entries.
     */
    private static String snapshot() {
        return rows("select name, color, dob, sex, uuid_least, uuid_most, created, modified from child order by name")
                + rows("select type_uuid_least, type_uuid_most, start, end, coalesce(extra, ''), child_uuid_least, child_uuid_most,"
                        + " coalesce(notes, ''), coalesce(units, 0), paused_at, coalesce(paused_length, 0), uuid_least, uuid_most, created, modified, amt from data order by start, type_uuid_least")
                + rows("select * from buttons order by child_uuid_least, _order")
                + rows("select type_uuid_least, type_uuid_most, length, child_uuid_least, child_uuid_most, active, dismissed from reminders")
                + rows("select uuid_least, uuid_most, type, timed, icon, category from other order by uuid_least, uuid_most, type");
    }

    static String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        Cursor c = db().getDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : "\n");
            }
        }
        c.close();
        return sb.toString();
    }

    static int count(String sql) {
        Cursor c = db().getDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String text(String sql) {
        return rows(sql).trim();
    }

    static long[] uuid(String child) {
        String[] u = text("select uuid_least, uuid_most from child where name = '" + child + "'").split(",");
        return new long[] {Long.parseLong(u[0]), Long.parseLong(u[1])};
    }

    static void write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }

    /** Clicks the settings row of the preference with this key. */
    static void clickPref(PreferenceActivity activity, String key) {
        ShadowLooper.idleMainLooper();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Runs the main looper until the task has finished there. */
    static void waitFor(AsyncTask task) throws InterruptedException {
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }
}
