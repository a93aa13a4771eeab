package com.bridania.baby;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import com.bridania.baby.sync.SyncStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import unnamed.AppUtil;

import static com.bridania.baby.BackupRestoreTest.clickPref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * the settings screen: night mode and its window, night-sleep times, sync on and its
 * interval.
 */
public class SettingsTest extends AppTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void bindSync() {
        BackupRestoreTest.bindSyncService();
    }

    @After
    public void realSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Picks an entry of a list setting, as its dialog does. */
    private static void choose(EditPreferences settings, String key, String value) {
        clickPref(settings, key);
        int index = ((ListPreference) settings.findPreference(key)).findIndexOfValue(value);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static float brightness(android.app.Activity a) {
        return a.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void nightModeOnDimsTheScreens() {
        // the app dims the screens on phones below API level 11 (MyActivity.isNightMode)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        EditPreferences settings = start(EditPreferences.class);
        assertFalse(settings.isNightMode());
        choose(settings, "nightMode", "1");
        assertTrue(settings.isNightMode());
        assertEquals(0.1f, brightness(settings), 0.001f);
        ImportTrialActivity screen = start(ImportTrialActivity.class);
        assertTrue(screen.isNightMode());
        assertEquals(0.1f, brightness(screen), 0.001f);

        choose(settings, "nightMode", "2");
        assertFalse(settings.isNightMode());
        assertEquals(-1f, brightness(settings), 0.001f);
    }

    @Test
    public void automaticNightModeFollowsItsWindow() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        prefs().edit().putString("nightMode", "0")
                .putString("nightModeStart", ((h + 23) % 24) + ":0").putString("nightModeEnd", ((h + 1) % 24) + ":59").commit();
        assertTrue(start(ImportTrialActivity.class).isNightMode());
        assertTrue(start(EditPreferences.class).isNightMode());

        prefs().edit().putString("nightModeStart", ((h + 2) % 24) + ":0").putString("nightModeEnd", ((h + 3) % 24) + ":0").commit();
        ImportTrialActivity screen = start(ImportTrialActivity.class);
        assertFalse(screen.isNightMode());
        assertEquals(-1f, brightness(screen), 0.001f);
        assertFalse(start(EditPreferences.class).isNightMode());
    }

    @Test
    public void nightModeWindowCrossesMidnight() {
        assertTrue(AppUtil.isInTimeRange(at(23, 30), "22:0", "6:0"));
        assertTrue(AppUtil.isInTimeRange(at(5, 59), "22:0", "6:0"));
        assertFalse(AppUtil.isInTimeRange(at(6, 30), "22:0", "6:0"));
        assertFalse(AppUtil.isInTimeRange(at(12, 0), "22:0", "6:0"));
        assertTrue(AppUtil.isInTimeRange(at(13, 0), "12:0", "14:0"));
        assertFalse(AppUtil.isInTimeRange(at(23, 0), "12:0", "14:0"));
    }

    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void nightSleepTimesAreSaved() {
        EditPreferences settings = start(EditPreferences.class);
        clickPref(settings, "nightStart");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(21);
        picker.setMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("21:30", prefs().getString("nightStart", null));
        Calendar c = at(21, 30);
        assertEquals(MyActivity.timeFormatFor(settings).format(c.getTime()), settings.findPreference("nightStart").getSummary());
    }

    @Test
    public void syncOnStartsSetupAndSchedulesIt() {
        ActivityController<EditPreferences> controller = Robolectric.buildActivity(EditPreferences.class).setup();
        EditPreferences settings = controller.get();
        clickPref(settings, "sync");
        assertTrue(prefs().getBoolean("sync", false));
        assertEquals(SyncStartActivity.class.getName(), started(settings).getComponent().getClassName());
        choose(settings, "syncInterval", "60");
        assertEquals("1 hour", settings.findPreference("syncInterval").getSummary());

        controller.pause();
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // off on one visit and on again on the next: the sync is scheduled again
        controller.resume().pause();
        shadowOf(alarms).getNextScheduledAlarm();
        controller.resume();
        clickPref(settings, "sync");
        controller.pause().resume();
        clickPref(settings, "sync");
        controller.pause();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
