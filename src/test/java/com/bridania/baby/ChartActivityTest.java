package com.bridania.baby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import unnamed.Dataset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * the charts screen as the home screen's charts button opens it, over two children and two
 * weeks of entries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartActivityTest extends AppTest {
    private static final int ANN = 0xFFFF0000;

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ChartActivity activity;

    private static long at(Calendar sunday, int day, int hour, int minute) {
        Calendar c = (Calendar) sunday.clone();
        c.add(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void add(long child, long type1, long type2, long start, long end, String extra, float amount) {
        db().insertEvent(start, end, child, child, extra, type1, type2, null, null, amount, null);
    }

    /** Waits for the worker's chart to be shown and returns its series. */
    private Dataset shown() throws InterruptedException {
        for (int i = 0; i < 200 && activity.refreshing; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!activity.refreshing);
        if (activity.emptyView.getVisibility() == View.VISIBLE) {
            return null;
        }
        return ((GraphicalView) activity.chartView).getDataset();
    }

    private Dataset select(int spinnerId, int position) throws InterruptedException {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
        return shown();
    }

    private Dataset click(int buttonId) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        return shown();
    }

    @Test
    public void chartsShowEachChildsEntriesByTypeAndPeriod() throws Exception {
        prefs.edit().putString("nightStart", "19:0").putString("nightEnd", "7:0").putInt("amountType", 1).commit();
        db().insertChild(1, 1, 0, 0, "Ann", null, ANN, 0, 1);
        db().insertChild(2, 2, 0, 0, "Ben", null, 0xFF0000FF, 0, 0);
        // this week's Sunday, as the charts count weeks
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.DATE, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        // last week and this one, from the Saturday night before
        for (int d = -7; d <= 6; d++) {
            for (long child = 1; child <= 2; child++) {
                add(child, 2147483646L, 2147483642L, at(sunday, d - 1, 20, 0), at(sunday, d, 6, 0), null, 0);
                add(child, 2147483646L, 2147483642L, at(sunday, d, 13, 0), at(sunday, d, 14, child == 1 ? 30 : 0), null, 0);
                add(child, 2147483645L, 2147483641L, at(sunday, d, 9, 0), at(sunday, d, 9, 15), null, 5 - child);
                add(child, 2147483643L, 2147483639L, at(sunday, d, 8, 0), at(sunday, d, 8, 0), null, 0);
            }
            add(1, 2147483643L, 2147483639L, at(sunday, d, 12, 0), at(sunday, d, 12, 0), null, 0);
            add(1, 2147483644L, 2147483640L, at(sunday, d, 10, 0), at(sunday, d, 10, 20), null, 0);
            add(Long.MAX_VALUE - 1, 2147483612L, 2147483612L, at(sunday, d, 7, 0), at(sunday, d, 7, 20), "1", 2);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("childUuidLeast", 1L).putExtra("childUuidMost", 1L);
        ActivityController<ChartActivity> screen = Robolectric.buildActivity(ChartActivity.class, intent).setup();
        activity = screen.get();

        // this week's sleep: Sunday holds 6 h of Saturday's night, the nap (1.5 h, 1 h) and 4 h of its
        // own night
        Dataset sleep = shown();
        assertArrayEquals(new String[] {"Ann", "Ben"}, sleep.titles);
        assertEquals(11.5, sleep.y[0][0], 0.001);
        assertEquals(11, sleep.y[1][0], 0.001);
        GraphicalView view = (GraphicalView) activity.chartView;
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 320);
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < 480; x++) {
            // above the legend
            for (int y = 0; y < 280; y++) {
                red += bitmap.getPixel(x, y) == ANN ? 1 : 0;
            }
        }
        assertTrue(red > 20);

        // bottles in ml (4 oz and 3 oz), then in oz once the unit is switched elsewhere
        Dataset bottles = select(R.id.chartTypeSpinner, 6);
        assertEquals(4 * 29.5735, bottles.y[0][0], 0.01);
        assertEquals(3 * 29.5735, bottles.y[1][0], 0.01);
        prefs.edit().putInt("amountType", 2).commit();
        screen.pause().resume();
        assertEquals(4, shown().y[0][0], 0.001);

        assertEquals(2, select(R.id.chartTypeSpinner, 7).y[0][0], 0.001);
        Dataset nursing = select(R.id.chartTypeSpinner, 8);
        assertEquals(0.3, nursing.y[0][0], 0.001);
        assertEquals(0, nursing.y[1].length);
        assertEquals(2, select(R.id.chartTypeSpinner, 9).y[0][0], 0.001);

        // last week, a full week of bottles, and back
        select(R.id.chartTypeSpinner, 6);
        CharSequence thisWeek = activity.dateText.getText();
        Dataset lastWeek = click(R.id.chartPrevButton);
        assertEquals(7, lastWeek.y[0].length);
        assertEquals(at(sunday, -7, 0, 0), lastWeek.x[0][0]);
        assertNotEquals(thisWeek, activity.dateText.getText());
        click(R.id.chartNextButton);
        assertEquals(thisWeek, activity.dateText.getText());
        // next week has no entries
        assertNull(click(R.id.chartNextButton));
        assertEquals(1, activity.chartFrame.indexOfChild(activity.progressLayout));

        // month and year start again at the current one
        assertTrue(select(R.id.chartPeriodSpinner, 1).y[0].length > 0);
        assertEquals(0, activity.currentSpan);
        Dataset year = select(R.id.chartPeriodSpinner, 2);
        assertTrue(year.y[0].length > 0);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), activity.dateText.getText().toString());
        // the year's diapers per day, this week's counted up to its latest diaper (2 a day)
        double[] diapers = select(R.id.chartTypeSpinner, 7).y[0];
        assertTrue(diapers[diapers.length - 1] > 0 && diapers[diapers.length - 1] <= 2.0001);
        screen.destroy();
    }
}
