package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import unnamed.BabyTrackerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (EulaActivity, StartActivity and the upgrade), the new database, and the child slider
 * of the list screens.
 */
public class BaseScreensTest extends AppTest {

    private static SharedPreferences p() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("p", 0);
    }

    private static int count(String sql) {
        Cursor c = db().getDatabase().rawQuery(sql, new String[0]);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void launchOnEmptyDatabaseReachesFirstChildSetup() throws Exception {
        Intent start = started(start(EulaActivity.class));
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        StartActivity activity = start(StartActivity.class, start);
        assertEquals(AddChildSetupActivity.class.getName(), waitStarted(activity).getComponent().getClassName());
        assertEquals(1, p().getInt("version", 0));
        assertTrue(p().contains("installDt"));
    }

    @Test
    public void newDatabaseIsSeededWithTypesAndButtons() {
        assertTrue(count("select count(*) from other") > 0);
        db().insertNewChild("Ann", null, 0, 0, 0);
        assertTrue(count("select count(*) from buttons") > 0);
    }

    @Test
    public void upgradeOfAnOlderDatabaseKeepsItsEntries() throws Exception {
        long child = db().insertNewChild("Ann", null, 0, 0, 1);
        Cursor c = db().getChildById(child);
        c.moveToFirst();
        db().insertEvent(1000, 2000, c.getLong(1), c.getLong(2), null, 2147483646L, 2147483642L, "nap", null, 0, null);
        c.close();
        // the file as version 33 left it: no sex column, no growth types
        SQLiteDatabase old = db().getDatabase();
        old.execSQL("alter table child drop column sex");
        old.execSQL("delete from other where category = 14");
        old.setVersion(33);
        old.close();
        Field f = BabyTrackerDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);

        StartActivity activity = start(StartActivity.class);
        assertEquals(TipsActivity.class.getName(), waitStarted(activity).getComponent().getClassName());
        assertEquals(1, count("select count(*) from data where notes = 'nap'"));
        assertEquals(1, count("select count(*) from child where name = 'Ann' and sex is null"));
        assertTrue(count("select count(*) from other where category = 14") > 0);
        assertNotNull(p().getAll().get("version"));
    }

    @Test
    public void listScreenTakesTheChildAnEntryScreenReturns() {
        long[] ann = ChildrenTest.child("Ann");
        long[] ben = ChildrenTest.child("Ben");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OtherListActivity.class)
                .putExtra("childUuidLeast", ann[0]).putExtra("childUuidMost", ann[1]);
        ActivityController<OtherListActivity> screen = Robolectric.buildActivity(OtherListActivity.class, open).setup();
        OtherListActivity list = screen.get();
        assertEquals(ann[0], list.childUuidLeast);
        screen.pause().stop();
        list.onActivityResult(0, 19, new Intent().putExtra("childUuidLeast", ben[0]).putExtra("childUuidMost", ben[1]));
        screen.restart().start().resume();
        assertEquals(ben[0], list.childUuidLeast);
        assertEquals(ben[1], list.childUuidMost);
        assertEquals("Ben", ((TextView) list.childSlider.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals(ben[0], p().getLong("childUuidLeast", 0));
    }

    /** Opens the home screen and returns the message of the error dialog 12 it shows, if any. */
    private String homeError(Intent open) {
        ActivityController<Main4> home = Robolectric.buildActivity(Main4.class, open).setup();
        ShadowLooper.idleMainLooper();
        String message = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getTitle().equals("Error")) {
                message = shadowOf((AlertDialog) d).getMessage().toString();
            }
        }
        // Back leaves the screen
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
        return message;
    }

    @Test
    public void databaseThatCannotOpenShowsDialog12() throws Exception {
        // a data file left by a newer version
        SQLiteDatabase file = db().getDatabase();
        file.setVersion(35);
        file.close();
        dropDatabase();
        Intent home = waitStarted(start(StartActivity.class));
        assertEquals(Main4.class.getName(), home.getComponent().getClassName());
        assertTrue(homeError(home).contains("downgrade"));

        // the home screen opened directly, as the widget's picture does
        dropDatabase();
        assertTrue(homeError(new Intent(RuntimeEnvironment.getApplication(), Main4.class)).contains("downgrade"));
    }
}
