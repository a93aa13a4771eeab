package com.bridania.baby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.bridania.baby.widget.WidgetConfigActivity;
import com.bridania.baby.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.WidgetUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget: placing and configuring it, its taps, the update broadcast and
 * the elapsed-time labels of its buttons (top four: Bottle, Nursing, Nap, Diaper).
 */
public class WidgetTest extends AppTest {

    static final long BOTTLE = 2147483645L, BOTTLE2 = 2147483641L, DIAPER = 2147483643L, DIAPER2 = 2147483639L;
    static final long MIN = 60000L, HOUR = 60 * MIN;

    Application app;
    ShadowAppWidgetManager widgets;
    long child, child2, now;

    @Before
    public void child() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        now = System.currentTimeMillis();
        Cursor c = db().getChildById(db().insertNewChild("Ann", null, 0, now - 30 * 24 * HOUR, 0));
        child = c.getLong(4);
        child2 = c.getLong(5);
        c.close();
    }

    void record(long type, long type2, long start, long end) {
        db().insertEvent(start, end, child, child2, null, type, type2, null, null, 0f, null);
    }

    /** Places a widget and chooses the child in its configure screen, as the home screen does. */
    int place() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigActivity a = start(WidgetConfigActivity.class, configure);
        a.findViewById(R.id.okButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    String label(int id, int textId) {
        return ((TextView) widgets.getViewFor(id).findViewById(textId)).getText().toString();
    }

    @Test
    public void placeChooseTheChildAndTapAButton() {
        record(BOTTLE, BOTTLE2, now - 2 * HOUR, now - 2 * HOUR + 10 * MIN);
        int id = place();
        SharedPreferences p = app.getSharedPreferences("p", 0);
        assertEquals(child, p.getLong("widgetL" + id, -1));
        assertEquals(child2, p.getLong("widgetM" + id, -1));
        assertEquals("2h", label(id, R.id.text1));
        assertEquals("Diaper", label(id, R.id.text4));

        widgets.getViewFor(id).findViewById(R.id.icon1).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(BottleTimerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(child, tap.getLongExtra("childUuidLeast", -1));
        assertEquals(BOTTLE, tap.getLongExtra("typeUuidLeast", -1));
    }

    @Test
    public void updateBroadcastRefreshesTheTimes() {
        int id = place();
        record(DIAPER, DIAPER2, now - 5 * MIN, now - 5 * MIN);
        app.sendBroadcast(new Intent("com.bridania.baby.ACTION_WIDGET_UPDATE"));
        ShadowLooper.idleMainLooper();
        assertEquals("5m", label(id, R.id.text4));
        // and the next refresh is at most a minute away
        boolean scheduled = false;
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            scheduled |= "com.bridania.baby.ACTION_WIDGET_UPDATE".equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && a.triggerAtTime > System.currentTimeMillis() && a.triggerAtTime <= System.currentTimeMillis() + MIN;
        }
        assertTrue(scheduled);
    }

    @Test
    public void bottleLabelCountsFromStartOrEndAndStopsAfterAMonth() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        record(BOTTLE, BOTTLE2, now - 3 * HOUR, now - HOUR - 30 * MIN);
        assertEquals("3h", bottleLabel(settings));
        settings.edit().putString("bottleTime", "1").commit();
        assertEquals("1h 30m", bottleLabel(settings));
        // a running bottle shows how long it has run
        record(BOTTLE, BOTTLE2, now - 20 * MIN, 0);
        assertEquals("20m", bottleLabel(settings));
        db().getDatabase().execSQL("delete from data");
        record(BOTTLE, BOTTLE2, now - 40 * 24 * HOUR, now - 40 * 24 * HOUR);
        assertEquals("Bottle", bottleLabel(settings));
    }

    String bottleLabel(SharedPreferences settings) {
        View v = WidgetUpdater.buildViews(app, db(), app.getSharedPreferences("p", 0), settings, child, child2)
                .apply(app, null);
        return ((TextView) v.findViewById(R.id.text1)).getText().toString();
    }
}
