package com.bridania.baby.sync;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;

import com.bridania.baby.AppTest;
import com.bridania.baby.EditPreferences;
import com.bridania.baby.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.SyncStore;
import standin.server.TrackerServer;
import unnamed.BabyTrackerDatabase;
import unnamed.ChartLabel;
import unnamed.CrashReporter2;
import unnamed.SyncScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync set-up, sign-in, manual and scheduled sync against the stand-in server (listening on port
 * 80; the pom's hosts file points the app's host names at this machine), then crash reports and
 * the log upload. Each phone is a database, "p" and default prefs and ANDROID_ID of its own.
 */
public class SyncTest extends AppTest {
    private static final String EMAIL = "parents@home.example";
    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Phone> phones = new HashMap<String, Phone>();
    private Phone phone;
    private TrackerServer server;

    private static final class Phone {
        BabyTrackerDatabase db;
        Map<String, ?> prefs = new HashMap<String, Object>();
        Map<String, ?> defaultPrefs = new HashMap<String, Object>();
    }

    @Before
    public void startServer() throws Exception {
        server = TrackerServer.start80();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        phone("A");
    }

    @After
    public void stopServer() {
        server.stop();
        for (Phone p : phones.values()) {
            p.db.getDatabase().close();
        }
    }

    @Test
    public void twoPhonesShareChildrenEntriesEditsAndDeletions() throws Exception {
        long[] ids = weekOfEntries();
        SyncActivity a = setUpSync();
        a.finishButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(prefs().getBoolean("synced", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sync", false));
        // the next sync is armed
        syncAlarm(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)));
        SyncStore store = server.account(EMAIL);
        assertEquals(2, store.records("child").size());
        assertEquals(14, store.records("data").size());

        phone("B");
        assertEquals(0, count("child"));
        setUpSync();
        assertEquals(2, count("child"));
        assertEquals(14, count("data"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "SYNC_UPDATED".equals(i.getAction())));

        // B edits an entry; A adds one and deletes another
        long edited = id("notes = 'day 3' and child_uuid_least = " + ids[0]);
        db().updateEvent(edited, ids[0], ids[1], 1000L, 2000L, "90", "edited on B", 1, null, null, 0f);
        syncNow();
        phone("A");
        db().insertEvent(5000L, 6000L, ids[0], ids[1], "60", 2147483645L, 2147483641L, "new on A", 1, 0f, null);
        db().deleteEvent(id("notes = 'day 5' and child_uuid_least = " + ids[0]));
        syncNow();
        assertEquals(1, count("data where notes = 'edited on B' and extra = 90"));
        phone("B");
        syncNow();
        assertEquals(1, count("data where notes = 'new on A'"));
        assertEquals(1, count("data where notes = 'day 5'"));
        assertEquals(14, count("data"));
        assertEquals(14, server.account(EMAIL).records("data").size());
    }

    @Test
    public void theAlarmSyncsWithoutTheScreen() throws Exception {
        weekOfEntries();
        signedIn();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync", true).commit();
        SyncScheduler.scheduleSync(app, 60000L);
        SyncService s = service();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(syncAlarm(alarms));
        runStartedService(s);

        assertEquals(0, prefs().getInt("lastSyncStatus", -9));
        assertTrue(prefs().getLong("lastSuccessSync", -1) > 0);
        assertEquals(14, server.account(EMAIL).records("data").size());
        // the next one is set for the interval ("10" minutes when unset)
        assertTrue(syncAlarm(alarms).triggerAtTime > System.currentTimeMillis() + 9 * 60000L);

        // while sync is off, the alarm does nothing
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync", false).commit();
        s.onStartCommand(new Intent(app, SyncService.class), 0, 2);
        assertFalse(s.isSyncing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachSyncAnswerHasItsOutcome() throws Exception {
        weekOfEntries();
        // the server's session is unknown: -4, sign in again
        prefs().edit().putString("syncCookie", "expired").commit();
        SyncActivity sync = syncScreen();
        assertEquals(-4, prefs().getInt("lastSyncStatus", 0));
        assertEquals(app.getString(R.string.sync_error_login_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(SyncLoginActivity.class.getName(), started(sync).getComponent().getClassName());
        assertTrue(sync.isFinishing());

        // the server wants a newer app: -5, the upgrade dialog
        signedIn();
        server.setMinimumVersion(10);
        syncScreen();
        assertEquals(-5, prefs().getInt("lastSyncStatus", 0));
        assertNotNull(shownDialog(app.getString(R.string.sync_error_version_text)));

        // synced, and then nothing changed: 0 after the check alone
        server.setMinimumVersion(9);
        syncNow();
        int compares = server.requests("/track/sync-compare.html");
        syncNow();
        assertEquals(0, prefs().getInt("lastSyncStatus", -9));
        assertEquals(compares, server.requests("/track/sync-compare.html"));

        // cancel while the server answers slowly: -2, the screen closes
        db().insertEvent(5000L, 6000L, 0, 0, "60", 2147483645L, 2147483641L, "late", 1, 0f, null);
        server.setResponseDelay(3000);
        SyncService s = service();
        SyncActivity cancelled = start(SyncActivity.class);
        shadowOf(app).clearStartedServices();
        cancelled.syncButton.performClick();
        Intent startIntent = waitForStartedService();
        s.onStartCommand(startIntent, 0, 1);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.cancelButton.isEnabled());
        cancelled.cancelButton.performClick();
        waitForSync(s);
        assertEquals(-2, prefs().getInt("lastSyncStatus", 0));
        assertTrue(cancelled.isFinishing());
        assertEquals(14, server.account(EMAIL).records("data").size());

        // the server can't be reached: -1, in setup the retry dialog
        server.setResponseDelay(0);
        server.stop();
        syncScreen();
        assertEquals(-1, prefs().getInt("lastSyncStatus", 0));
        assertEquals(app.getString(R.string.connection_error), prefs().getString("lastSyncError", null));
        AlertDialog retry = shownDialog(app.getString(R.string.sync_error_initial_text) + " " + app.getString(R.string.connection_error));
        assertEquals(app.getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theNewestEditWinsAndADeletionWinsOverAnEdit() throws Exception {
        long[] ids = weekOfEntries();
        signedIn();
        syncNow();
        phone("B");
        signedIn();
        syncNow();

        phone("A");
        String ann = " and child_uuid_least = " + ids[0];
        db().updateEvent(id("notes = 'day 1'" + ann), ids[0], ids[1], 1000L, 2000L, "90", "older edit on A", 1, null, null, 0f);
        db().updateEvent(id("notes = 'day 2'" + ann), ids[0], ids[1], 1000L, 2000L, "90", "edit on A", 1, null, null, 0f);
        Thread.sleep(5);
        phone("B");
        db().updateEvent(id("notes = 'day 1'" + ann), ids[0], ids[1], 1000L, 2000L, "30", "newer edit on B", 1, null, null, 0f);
        db().deleteEvent(id("notes = 'day 2'" + ann));
        syncNow();
        phone("A");
        syncNow();
        assertEquals(1, count("data where notes = 'newer edit on B'"));
        assertEquals(0, count("data where notes like '%on A'"));
        assertEquals(13, count("data"));
        phone("B");
        syncNow();
        assertEquals(1, count("data where notes = 'newer edit on B'"));
        assertEquals(13, count("data"));
    }

    @Test
    public void aCrashTraceAndTheCrashLogReachTheServerOnce() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashReporter2.install(app, "http://crash-reports.example/exceptions.jsp");
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash for the report");
            });
            crashing.start();
            crashing.join();
            // the settings screen sends the stored traces
            service();
            start(EditPreferences.class);
            waitFor(() -> server.crashReports().size() == 1);
            Map<String, String> report = server.crashReports().get(0);
            assertTrue(report.get("stacktrace").contains("crash for the report"));
            assertEquals(app.getPackageName(), report.get("package_name"));
            start(EditPreferences.class);
            Thread.sleep(300);
            assertEquals(1, server.crashReports().size());

            // the log CrashLogger left, sent once as the home screen starts
            FileWriter log = new FileWriter(new File(app.getFilesDir(), "crash.log"));
            log.write("java.lang.RuntimeException: at com.bridania.baby.Main4.onCreate");
            log.close();
            ChartLabel.sendLogOnce(app, "p", "http://www.tracker.example/log.jsp", false);
            waitFor(() -> prefs().getInt("log", 0) == 1);
            assertTrue(server.logUploads().get(0).get("log").contains("Main4.onCreate"));
            ChartLabel.sendLogOnce(app, "p", "http://www.tracker.example/log.jsp", false);
            Thread.sleep(300);
            assertEquals(1, server.logUploads().size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ---- the app's flows

    /** Sync set-up as a new user does it: the intro, sign-in, Next and the first sync. */
    private SyncActivity setUpSync() throws Exception {
        SyncStartActivity intro = start(SyncStartActivity.class);
        intro.findViewById(R.id.syncStartNext).performClick();
        Intent toLogin = started(intro);
        assertTrue(toLogin.getBooleanExtra("setup", false));
        SyncLoginActivity login = start(SyncLoginActivity.class, toLogin);
        assertEquals("http://www.tracker.example/track/auth.html?request_locale=" + Locale.getDefault(),
                shadowOf(SyncLoginActivity.getWebView(login)).getLastLoadedUrl());
        String[] signedIn = signInPage();
        ((SyncLoginActivity.JavaScriptInterface) shadowOf(SyncLoginActivity.getWebView(login)).getJavascriptInterface("sync"))
                .signedIn(signedIn[0], signedIn[1]);
        ShadowLooper.idleMainLooper();
        Button next = SyncLoginActivity.getRightButton(login);
        assertEquals(app.getString(R.string.next), next.getText().toString());
        next.performClick();
        Intent toSync = started(login);
        assertTrue(toSync.getBooleanExtra("start", false));
        SyncService s = service();
        SyncActivity sync = start(SyncActivity.class, toSync);
        shadowOf(app).clearStartedServices();
        runStartedService(s);
        assertEquals(0, prefs().getInt("lastSyncStatus", -9));
        return sync;
    }

    /** The Sync button of the sync screen, as Main4 opens it once synced. */
    private void syncNow() throws Exception {
        SyncService s = service();
        SyncActivity sync = start(SyncActivity.class);
        shadowOf(app).clearStartedServices();
        sync.syncButton.performClick();
        runStartedService(s);
        assertEquals(prefs().getString("lastSyncError", null), 0, prefs().getInt("lastSyncStatus", -9));
    }

    /** The sync screen in setup mode, starting a sync by itself. */
    private SyncActivity syncScreen() throws Exception {
        SyncService s = service();
        Intent intent = new Intent(app, SyncActivity.class).putExtra("start", true).putExtra("setup", true);
        SyncActivity sync = start(SyncActivity.class, intent);
        shadowOf(app).clearStartedServices();
        runStartedService(s);
        return sync;
    }

    // ---- the phone's part and the sign-in page's part

    /** The sign-in page signs the account in; its script's call gives the cookie and address. */
    private static String[] signInPage() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.tracker.example/track/auth.html").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("Email=" + URLEncoder.encode(EMAIL, "UTF-8")).getBytes("UTF-8"));
        }
        String page;
        try (InputStream in = c.getInputStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher m = Pattern.compile("sync\\.signedIn\\('([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(page, m.find());
        return new String[] { m.group(1), m.group(2) };
    }

    /** Signed in as the sign-in page leaves it. */
    private void signedIn() throws Exception {
        String[] s = signInPage();
        prefs().edit().putString("syncCookie", s[0]).putString("email", s[1]).commit();
    }

    /** A service instance the phone binds the screens to and starts. */
    private SyncService service() {
        SyncService s = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), s.onBind(null));
        return s;
    }

    /** The next start of the sync service (the phone records binds as starts: clear them first). */
    private Intent waitForStartedService() throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(25);
            } else if (started.getComponent() != null && started.getComponent().getClassName().equals(SyncService.class.getName())) {
                return started;
            }
        }
        throw new AssertionError("the sync service was not started");
    }

    /** Starts the service as the phone does once the app asked for it, and waits for the sync. */
    private void runStartedService(SyncService s) throws Exception {
        s.onStartCommand(waitForStartedService(), 0, 1);
        waitForSync(s);
    }

    private static void waitForSync(SyncService s) throws Exception {
        for (int i = 0; i < 600 && s.isSyncing(); i++) {
            Thread.sleep(25);
        }
        assertFalse(s.isSyncing());
        // the sync thread ends before the main thread takes the result
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("sync")) {
                t.join();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The dialog shown with this message (the licence check shows its own as well). */
    private static AlertDialog shownDialog(String message) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static ShadowAlarmManager.ScheduledAlarm syncAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.bridania.baby.ACTION_SYNC".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no sync alarm");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Switches to another phone: a database, "p" and default prefs and ANDROID_ID of its own. */
    private void phone(String name) throws Exception {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        if (phone != null) {
            phone.prefs = prefs().getAll();
            phone.defaultPrefs = defaults.getAll();
        }
        Field instance = BabyTrackerDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        phone = phones.get(name);
        if (phone == null) {
            phone = new Phone();
            File dir = new File(app.getFilesDir(), "phone" + name);
            dir.mkdirs();
            instance.set(null, null);
            phone.db = BabyTrackerDatabase.getInstance(new ContextWrapper(app) {
                @Override
                public File getDatabasePath(String file) {
                    return new File(dir, file);
                }
            });
            phones.put(name, phone);
        }
        instance.set(null, phone.db);
        copy(phone.prefs, prefs());
        copy(phone.defaultPrefs, defaults);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone" + name);
    }

    private static void copy(Map<String, ?> from, SharedPreferences to) {
        SharedPreferences.Editor e = to.edit().clear();
        for (Map.Entry<String, ?> v : from.entrySet()) {
            Object o = v.getValue();
            if (o instanceof String) {
                e.putString(v.getKey(), (String) o);
            } else if (o instanceof Long) {
                e.putLong(v.getKey(), (Long) o);
            } else if (o instanceof Integer) {
                e.putInt(v.getKey(), (Integer) o);
            } else if (o instanceof Boolean) {
                e.putBoolean(v.getKey(), (Boolean) o);
            } else if (o instanceof Float) {
                e.putFloat(v.getKey(), (Float) o);
            }
        }
        e.commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("p", 0);
    }

    /** Two children with a bottle a day for a week each; returns the first child's uuid. */
    private static long[] weekOfEntries() {
        long now = System.currentTimeMillis();
        for (int c = 0; c < 2; c++) {
            db().insertNewChild(c == 0 ? "Ann" : "Ben", null, 0xFF3366CC, now - 300 * DAY, c + 1);
        }
        android.database.Cursor kids = db().getChildrenOrdered();
        long[] first = null;
        for (kids.moveToFirst(); !kids.isAfterLast(); kids.moveToNext()) {
            long least = kids.getLong(1);
            long most = kids.getLong(2);
            if (first == null) {
                first = new long[] { least, most };
            }
            for (int d = 0; d < 7; d++) {
                db().insertEvent(now - d * DAY, now - d * DAY + 600000L, least, most, "120", 2147483645L, 2147483641L, "day " + d, 1, 0f, null);
            }
        }
        kids.close();
        return first;
    }

    private static long count(String tableAndWhere) {
        return DatabaseUtils.longForQuery(db().getDatabase(), "select count(*) from " + tableAndWhere, null);
    }

    private static long id(String where) {
        return DatabaseUtils.longForQuery(db().getDatabase(), "select _id from data where " + where + " limit 1", null);
    }
}
