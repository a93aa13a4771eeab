package com.bridania.baby;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import trial.TrialProvider;

import static com.bridania.baby.BackupRestoreTest.count;
import static com.bridania.baby.BackupRestoreTest.rows;
import static com.bridania.baby.BackupRestoreTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * the start offers the import while the trial edition holds children; accept copies each of
 * its tables, decline changes nothing, and with no trial data only decline is offered.
 */
public class ImportTrialTest extends AppTest {

    @Before
    public void installTrialEdition() {
        Robolectric.setupContentProvider(TrialProvider.class, "com.bridania.baby");
    }

    /** A row into the trial edition's table, through its provider. */
    private static void trial(String table, Object... keyValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            v.put((String) keyValues[i], keyValues[i + 1] == null ? null : String.valueOf(keyValues[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.bridania.baby/" + table), v);
    }

    private static void trialChild(String picPath) {
        trial("child", "uuid_least", 11, "uuid_most", 12, "name", "Tia", "pic", picPath, "color", 5, "dob", 1000, "created", 1, "modified", 2, "sex", 1);
    }

    @Test
    public void acceptCopiesEveryTable() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File pic = new File(ctx.getExternalFilesDir(null), "tia.png");
        BackupRestoreTest.write(pic, new byte[] {7, 8, 9});
        trialChild(pic.getPath());
        trial("data", "type_uuid_least", 2147483646L, "type_uuid_most", 2147483642L, "start", 100, "end", 200, "child_uuid_least", 11, "child_uuid_most", 12,
                "notes", "nap", "units", 0, "paused_at", -1, "paused_length", 0, "uuid_least", 21, "uuid_most", 22, "created", 3, "modified", 4, "amt", 0);
        trial("data", "type_uuid_least", 2147483645L, "type_uuid_most", 2147483641L, "start", 300, "end", 400, "child_uuid_least", 11, "child_uuid_most", 12,
                "units", 0, "paused_at", -1, "paused_length", 0, "uuid_least", 23, "uuid_most", 24, "created", 5, "modified", 6, "amt", 120);
        trial("nurse", "uuid_least", 31, "uuid_most", 32, "created", 7, "modified", 8, "left_uuid_least", 41, "left_uuid_most", 42,
                "right_uuid_least", 43, "right_uuid_most", 44, "running", 0);
        trial("other", "uuid_least", 0, "uuid_most", 0, "type", "Bath", "timed", 0, "icon", "bath", "created", 9, "modified", 9, "category", 1);
        trial("other", "uuid_least", 51, "uuid_most", 52, "type", "Swim", "timed", 1, "icon", "other", "created", 9, "modified", 10, "category", 10);
        trial("reminder", "type_uuid_least", 2147483645L, "type_uuid_most", 2147483641L, "next", System.currentTimeMillis() + 3600000L, "length", 10800000, "child_uuid_least", 11,
                "child_uuid_most", 12, "active", 1, "dismissed", 0);
        trial("setting", "key", "nightStart", "value", "20:0");
        trial("setting", "key", "sync", "value", "true");
        trial("button", "type_uuid_least", 2147483612L, "type_uuid_most", 2147483612L, "child_uuid_least", 11, "child_uuid_most", 12,
                "created", 11, "modified", 12, "_order", 0);
        trial("stats_order", "type", 3, "child_uuid_least", 11, "child_uuid_most", 12, "_order", 0);

        // the start routes a new user with trial data to the import
        Intent next = waitStarted(start(StartActivity.class));
        assertEquals(ImportTrialActivity.class.getName(), next.getComponent().getClassName());
        ImportTrialActivity screen = start(ImportTrialActivity.class, next);
        screen.findViewById(R.id.accept).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());

        assertEquals("11,12,Tia,5,1000,1,2,1\n", rows("select uuid_least, uuid_most, name, color, dob, created, modified, sex from child"));
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(text("select pic from child")).toPath()));
        assertEquals("11,12,0\n", rows("select * from child_order"));
        assertEquals("2147483646,100,200,nap,21,3,4,0\n2147483645,300,400,null,23,5,6,120\n",
                rows("select type_uuid_least, start, end, notes, uuid_least, created, modified, amt from data where child_uuid_least = 11 order by start"));
        assertEquals("31,32,7,8,41,42,43,44,0\n", rows("select uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running from nurse"));
        assertEquals("51,52,Swim,1,other,9,10,10\n", rows("select uuid_least, uuid_most, type, timed, icon, created, modified, category from other where uuid_least = 51"));
        assertEquals(1, count("select * from other where type = 'Bath'"));
        assertEquals("2147483645,10800000,11,12,1,0\n", rows("select type_uuid_least, length, child_uuid_least, child_uuid_most, active, dismissed from reminders"));
        assertEquals("2147483612,11,12\n", rows("select type_uuid_least, created, modified from buttons where child_uuid_least = 11 and _order = 0"));
        assertEquals("3,11,12,0\n", rows("select type, child_uuid_least, child_uuid_most, _order from stats"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        assertEquals("20:0", prefs.getString("nightStart", null));
        assertTrue(prefs.getBoolean("sync", false));
        // the reminder is armed
        assertTrue(shadowOf((android.app.AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
    }

    @Test
    public void declineChangesNothing() {
        trialChild(null);
        ImportTrialActivity screen = start(ImportTrialActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.accept).getVisibility());
        screen.findViewById(R.id.decline).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, count("select * from child"));
    }

    @Test
    public void withoutTrialDataOnlyDeclineIsOffered() {
        ImportTrialActivity screen = start(ImportTrialActivity.class);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.accept).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.decline).getVisibility());
        assertEquals("No data from the trial edition was found.", ((TextView) screen.findViewById(R.id.trial_text)).getText().toString());
    }
}
