package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.bridania.baby.AppTest;
import com.bridania.baby.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the charts screen: the period bounds of the paging, and the series each chart
 * builder makes of known entries in the week from Sunday 3 March 2024.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest extends AppTest {
    private static final int OZ = 2, ML = UnitConverter.UNIT_METRIC;
    private static final long MOM = Long.MAX_VALUE - 1;

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Resources res = ctx.getResources();

    private static Calendar day(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute);
        return c;
    }

    private static long at(int day, int hour, int minute) {
        return day(day, hour, minute).getTimeInMillis();
    }

    // Ann (1,1) and Ben (2,2)
    private Cursor children() {
        db().insertChild(1, 1, 0, 0, "Ann", null, 0xFFFF0000, 0, 1);
        db().insertChild(2, 2, 0, 0, "Ben", null, 0xFF0000FF, 0, 0);
        return db().getChildrenOrdered();
    }

    private static void add(long child, long type1, long type2, long start, long end, String extra, float amount) {
        db().insertEvent(start, end, child, child, extra, type1, type2, null, null, amount, null);
    }

    private Dataset series(BaseChart chart) {
        assertTrue("has data", chart.hasData());
        return chart.createView(ctx).getDataset();
    }

    private static void assertSeries(Dataset data, int series, long[] dates, double... values) {
        assertArrayEquals(dates, data.x[series]);
        assertArrayEquals(values, data.y[series], 0.001);
    }

    /** One build of the diaper chart for a period page, on a ChartDataThread of a charts screen. */
    private ChartDataThread build(int period, int offset) throws Exception {
        ActivityController<ChartActivity> screen = Robolectric.buildActivity(ChartActivity.class).setup();
        ChartDataThread thread = new ChartDataThread(screen.get());
        thread.chartType = 7;
        thread.period = period;
        thread.offset = offset;
        // asked for before the thread waits: the build is still done
        thread.requested = true;
        Thread worker = new Thread(thread);
        worker.start();
        for (int i = 0; i < 200; i++) {
            synchronized (thread.lock) {
                if (thread.result != null) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        thread.running = false;
        worker.interrupt();
        worker.join(2000);
        screen.destroy();
        return thread;
    }

    @Test
    public void pagingMovesWholeWeeksMonthsAndYears() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar expected = Calendar.getInstance();
        expected.clear();
        // last week: from the Sunday before this week's
        expected.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        expected.add(Calendar.DATE, 1 - now.get(Calendar.DAY_OF_WEEK) - 7);
        ChartDataThread week = build(0, -1);
        assertEquals(expected.getTimeInMillis(), week.start.getTimeInMillis());
        expected.add(Calendar.DATE, 7);
        assertEquals(expected.getTimeInMillis(), week.end.getTimeInMillis());

        expected.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        expected.add(Calendar.MONTH, 2);
        ChartDataThread month = build(1, 2);
        assertEquals(expected.getTimeInMillis(), month.start.getTimeInMillis());
        expected.add(Calendar.MONTH, 1);
        assertEquals(expected.getTimeInMillis(), month.end.getTimeInMillis());

        expected.set(now.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1);
        ChartDataThread year = build(2, -1);
        assertEquals(expected.getTimeInMillis(), year.start.getTimeInMillis());
        expected.add(Calendar.YEAR, 1);
        assertEquals(expected.getTimeInMillis(), year.end.getTimeInMillis());
    }

    @Test
    public void sleepChartSplitsNightsAtMidnightAndKeepsNapsApart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putString("nightStart", "19:0").putString("nightEnd", "7:0").commit();
        Cursor children = children();
        long nap = 2147483646L, nap2 = 2147483642L;
        add(1, nap, nap2, at(3, 13, 0), at(3, 15, 0), null, 0);
        add(1, nap, nap2, at(3, 20, 0), at(4, 6, 0), null, 0);
        add(1, nap, nap2, at(4, 10, 0), at(4, 11, 0), null, 0);
        long[] days = {at(3, 0, 0), at(4, 0, 0)};
        double[][] expected = {{6, 7}, {4, 6}, {2, 1}};
        for (int type = 0; type < 3; type++) {
            SleepChart chart = new SleepChart(prefs);
            chart.buildChart(db(), children, day(3, 0, 0), day(10, 0, 0), type, 0, res);
            Dataset data = series(chart);
            assertSeries(data, 0, days, expected[type]);
            assertSeries(data, 1, new long[0]);
        }
    }

    @Test
    public void amountChartSumsBottlesPerDayInMlOrOz() {
        Cursor children = children();
        long b = 2147483645L, b2 = 2147483641L;
        // started the evening before the week: left out
        add(1, b, b2, at(2, 23, 50), at(3, 0, 10), null, 5);
        add(1, b, b2, at(3, 9, 0), at(3, 9, 15), null, 4);
        add(1, b, b2, at(3, 15, 0), at(3, 15, 15), null, 2);
        add(1, b, b2, at(5, 9, 0), at(5, 9, 15), null, 3);
        add(2, b, b2, at(4, 9, 0), at(4, 9, 15), null, 5);
        AmountChart oz = new AmountChart();
        oz.buildChart(db(), children, day(3, 0, 0), day(10, 0, 0), 0, OZ, res);
        Dataset data = series(oz);
        assertSeries(data, 0, new long[] {at(3, 0, 0), at(4, 0, 0), at(5, 0, 0)}, 6, 0, 3);
        assertSeries(data, 1, new long[] {at(4, 0, 0)}, 5);
        assertEquals("Bottle amount per day (oz)", oz.createView(ctx).getRenderer().chartTitle);

        AmountChart ml = new AmountChart();
        ml.buildChart(db(), children, day(3, 0, 0), day(10, 0, 0), 0, ML, res);
        assertSeries(series(ml), 1, new long[] {at(4, 0, 0)}, 5 * 29.5735);

        AmountChart none = new AmountChart();
        none.buildChart(db(), children, day(10, 0, 0), day(17, 0, 0), 0, OZ, res);
        assertFalse(none.hasData());
    }

    @Test
    public void diaperChartCountsPerDayWithGapsAsZero() {
        Cursor children = children();
        long d = 2147483643L, d2 = 2147483639L;
        add(1, d, d2, at(3, 8, 0), at(3, 8, 0), null, 0);
        add(1, d, d2, at(3, 12, 0), at(3, 12, 0), null, 0);
        add(1, d, d2, at(5, 8, 0), at(5, 8, 0), null, 0);
        DiaperCountChart chart = new DiaperCountChart();
        chart.buildChart(db(), children, day(3, 0, 0), day(10, 0, 0), 0, res);
        Dataset data = series(chart);
        assertSeries(data, 0, new long[] {at(3, 0, 0), at(4, 0, 0), at(5, 0, 0)}, 2, 0, 1);
        assertSeries(data, 1, new long[0]);
    }

    @Test
    public void nursingChartGivesHoursPerDay() {
        Cursor children = children();
        long n = 2147483644L, n2 = 2147483640L;
        add(1, n, n2, at(3, 10, 0), at(3, 10, 30), null, 0);
        add(1, n, n2, at(3, 14, 0), at(3, 14, 30), null, 0);
        add(1, n, n2, at(4, 9, 0), at(4, 9, 30), null, 0);
        add(2, n, n2, at(4, 9, 0), at(4, 9, 20), null, 0);
        DailyChartBuilder chart = new DailyChartBuilder();
        chart.populateChart(db(), children, day(3, 0, 0), day(10, 0, 0), 0, res);
        Dataset data = series(chart);
        assertSeries(data, 0, new long[] {at(3, 0, 0), at(4, 0, 0)}, 1, 0.5);
        assertSeries(data, 1, new long[] {at(4, 0, 0)}, 0.3);
    }

    @Test
    public void pumpingChartGivesEachSideAndTheirTotal() {
        long p = 2147483612L;
        add(MOM, p, p, at(3, 8, 0), at(3, 8, 20), "1", 2);
        add(MOM, p, p, at(3, 8, 0), at(3, 8, 20), "2", 3);
        add(MOM, p, p, at(4, 8, 0), at(4, 8, 30), "1", 1);
        long[] days = {at(3, 0, 0), at(4, 0, 0)};
        WeeklyChartBuilder amount = new WeeklyChartBuilder();
        amount.populateChart(db(), day(3, 0, 0), day(10, 0, 0), 9, 0, OZ, res);
        Dataset data = series(amount);
        assertSeries(data, 0, days, 2, 1);
        assertSeries(data, 1, new long[] {at(3, 0, 0)}, 3);
        assertArrayEquals(new double[] {5, 1}, data.y[2], 0.001);

        WeeklyChartBuilder time = new WeeklyChartBuilder();
        time.populateChart(db(), day(3, 0, 0), day(10, 0, 0), 10, 0, OZ, res);
        assertArrayEquals(new double[] {0.6, 0.5}, series(time).y[2], 0.001);
    }

    @Test
    public void pumpingTotalAddsTheSidesOfTheSameDay() {
        long p = 2147483612L;
        add(MOM, p, p, at(3, 8, 0), at(3, 8, 20), "2", 3);
        add(MOM, p, p, at(4, 8, 0), at(4, 8, 30), "1", 1);
        add(MOM, p, p, at(4, 9, 0), at(4, 9, 30), "2", 2);
        WeeklyChartBuilder amount = new WeeklyChartBuilder();
        amount.populateChart(db(), day(3, 0, 0), day(10, 0, 0), 9, 0, OZ, res);
        assertSeries(series(amount), 2, new long[] {at(3, 0, 0), at(4, 0, 0)}, 3, 3);
    }
}
