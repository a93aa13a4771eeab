package com.bridania.baby;

import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.DateUtils2;

import static com.bridania.baby.ReportEntries.HOUR;
import static com.bridania.baby.ReportEntries.MIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * the stats screen as the home screen's stats button opens it, over two days of a child's
 * entries (and a nap of another child): the figures shown for a day, seven days, a month and all
 * time are those the entries give.
 */
public class StatsTest extends AppTest {
    private ReportEntries ann;
    private final Calendar d1 = Calendar.getInstance(), d2 = Calendar.getInstance();
    private StatsActivity a;
    private Resources res;

    @Before
    public void entries() {
        // the two days before yesterday and yesterday, both in one month
        long today = DateUtils2.startOfDayMillis(System.currentTimeMillis());
        d2.setTimeInMillis(today);
        d2.add(Calendar.DATE, -1);
        d1.setTimeInMillis(d2.getTimeInMillis());
        d1.add(Calendar.DATE, -1);
        if (d1.get(Calendar.MONTH) != d2.get(Calendar.MONTH)) {
            d1.add(Calendar.DATE, -1);
            d2.add(Calendar.DATE, -1);
        }
        long one = d1.getTimeInMillis(), two = d2.getTimeInMillis();
        ann = new ReportEntries("Ann");
        ann.diaper(one + 8 * HOUR, "2", null);
        ann.bottle(one + 9 * HOUR, one + 9 * HOUR + 15 * MIN, 4f, null);
        ann.nap(one + 13 * HOUR, one + 14 * HOUR, null);
        ann.med(two + 7 * HOUR, null);
        ann.diaper(two + 8 * HOUR, "3", null);
        ann.bottle(two + 9 * HOUR, two + 9 * HOUR + 20 * MIN, 6f, null);
        ann.nap(two + 10 * HOUR, two + 11 * HOUR, null);
        ann.diaper(two + 12 * HOUR, "1", null);
        ann.nap(two + 13 * HOUR, two + 15 * HOUR, null);
        ann.nursing(two + 16 * HOUR, two + 16 * HOUR + 10 * MIN, two + 16 * HOUR + 12 * MIN, two + 16 * HOUR + 20 * MIN, null);
        ann.pump(two + 17 * HOUR, two + 17 * HOUR + 15 * MIN, 3f, null);
        new ReportEntries("Ben").nap(two + 9 * HOUR, two + 12 * HOUR, null);
        res = RuntimeEnvironment.getApplication().getResources();
    }

    private ActivityController<StatsActivity> open() throws InterruptedException {
        ActivityController<StatsActivity> screen = Robolectric.buildActivity(StatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class)
                        .putExtra("childUuidLeast", ann.least).putExtra("childUuidMost", ann.most)).setup();
        a = screen.get();
        loaded();
        return screen;
    }

    private StatsView page() {
        return (StatsView) a.statsSpan.getChildAt(1);
    }

    /** Waits until the three pages show what their DbThreads computed. */
    private void loaded() throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            boolean running = false;
            for (int n = 0; n < 3; n++) {
                running |= ((StatsView) a.statsSpan.getChildAt(n)).running;
            }
            if (!running) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("stats did not load");
    }

    private void swipeToPrevious() throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        View v = a.statsSpan;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50 + i * 50, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 100, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        a.statsSpan.computeScroll();
        loaded();
    }

    private void range(int rangeType) throws InterruptedException {
        ((Spinner) a.findViewById(R.id.statsRangeSpinner)).setSelection(rangeType);
        ShadowLooper.idleMainLooper();
        loaded();
    }

    /** The cards the page shows: each card's title, then its rows' labels and values. */
    private Map<String, Map<String, String>> cards() {
        StatsView page = page();
        Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
        for (int i = 0; page.contentView.getVisibility() == View.VISIBLE && i < page.adapter.getCount(); i++) {
            View card = page.adapter.getView(i, null, (ViewGroup) page.contentView);
            TableLayout table = (TableLayout) card.findViewById(R.id.table);
            Map<String, String> rows = new HashMap<String, String>();
            for (int r = 0; r < table.getChildCount(); r++) {
                TableRow row = (TableRow) table.getChildAt(r);
                rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
            }
            cards.put(((TextView) card.findViewById(R.id.typeLabel)).getText().toString(), rows);
        }
        return cards;
    }

    private String shown(int card, int row) {
        return cards().get(res.getString(card)).get(res.getString(row));
    }

    private String duration(long millis) {
        return DateUtils2.formatDurationText(res, millis);
    }

    // today has no entries; a swipe back to the second day shows its figures, for all types
    // and for diapers only
    @Test
    public void showsTheDaysFiguresForAllTypesAndDiapersOnly() throws Exception {
        ActivityController<StatsActivity> screen = open();
        assertEquals(View.VISIBLE, page().emptyView.getVisibility());
        long back = DateUtils2.daysBetween(d2.getTimeInMillis(), DateUtils2.startOfDayMillis(System.currentTimeMillis()));
        for (int i = 0; i < back; i++) {
            swipeToPrevious();
        }
        assertEquals(a.getMediumDateFormat().format(d2.getTime()),
                ((TextView) page().findViewById(R.id.statsDateText)).getText().toString());
        // naps of 1 h and 2 h
        assertEquals(duration(3 * HOUR), shown(R.string.top_nap, R.string.stats_total_sleep));
        assertEquals(duration(90 * MIN), shown(R.string.top_nap, R.string.stats_avg_nap_len));
        assertEquals(duration(2 * HOUR), shown(R.string.top_nap, R.string.stats_longest_nap));
        assertEquals("2", shown(R.string.diapers, R.string.stats_total_diapers));
        assertEquals("1", shown(R.string.diapers, R.string.stats_pee_single_day));
        assertEquals("2", shown(R.string.diapers, R.string.stats_poop_single_day));
        assertEquals("6 oz", shown(R.string.bottles, R.string.stats_total_bottle_amt));
        assertEquals(duration(18 * MIN), shown(R.string.nursing, R.string.stats_total_nursing_time));
        assertEquals("55.6 % / 44.4 %", shown(R.string.nursing, R.string.stats_nursing_percentage));
        assertEquals("1", cards().get(res.getString(R.string.top_med)).get("Vitamin D"));

        page().findViewById(R.id.statsDiapersButton).performClick();
        loaded();
        assertEquals(Arrays.asList(res.getString(R.string.diapers)), new ArrayList<String>(cards().keySet()));
        page().findViewById(R.id.statsAllButton).performClick();
        loaded();
        assertEquals(6, cards().size());
        screen.destroy();
    }

    // seven days, the month and all time: totals over both days, per-day figures over two days,
    // amounts in the unit chosen
    @Test
    public void perDayFiguresOverEachRange() throws Exception {
        ActivityController<StatsActivity> screen = open();
        Calendar now = Calendar.getInstance();
        for (int rangeType = 1; rangeType <= 3; rangeType++) {
            range(rangeType);
            if (rangeType == 2 && now.get(Calendar.MONTH) != d2.get(Calendar.MONTH)) {
                swipeToPrevious();
            }
            assertEquals(duration(4 * HOUR), shown(R.string.top_nap, R.string.stats_total_sleep));
            assertEquals(duration(2 * HOUR), shown(R.string.top_nap, R.string.stats_s_total_time_per_day));
            assertEquals(duration(80 * MIN), shown(R.string.top_nap, R.string.stats_avg_nap_len));
            assertEquals("1.5", shown(R.string.diapers, R.string.stats_diapers_per_day));
            assertEquals("1", shown(R.string.diapers, R.string.stats_pee_per_day));
            assertEquals("10 oz", shown(R.string.bottles, R.string.stats_total_bottle_amt));
            assertEquals("5 oz", shown(R.string.bottles, R.string.stats_bottle_avg_amt_per_day));
            assertEquals(duration(17 * MIN), shown(R.string.bottles, R.string.stats_bottle_avg_feeding_time_per_day));
            assertEquals("0.5", shown(R.string.top_med, R.string.stats_other_avg_count_per_day));
        }
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("amountType", 1).commit();
        range(1);
        assertEquals("296 ml", shown(R.string.bottles, R.string.stats_total_bottle_amt));
        assertEquals("148 ml", shown(R.string.bottles, R.string.stats_bottle_avg_amt_per_day));
        screen.destroy();
    }
}
