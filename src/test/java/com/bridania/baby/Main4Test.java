package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.ButtonInfo;
import unnamed.DateUtils2;
import unnamed.MedPair;
import unnamed.TimeEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, reassigning a home button and the day-list entry actions, with a
 * child made through the database as first-child setup does, and Main4 opened as StartActivity
 * opens it: a plain intent, the child taken from the last one selected.
 */
public class Main4Test extends AppTest {

    static final long NAP = 2147483646L, NAP2 = 2147483642L;
    static final long BOTTLE = 2147483645L, BOTTLE2 = 2147483641L;
    static final long DIAPER = 2147483643L, DIAPER2 = 2147483639L;
    static final long CHARTS = 2147483620L;
    static final long MIN = 60000L, HOUR = 60 * MIN;

    long child, child2, today;

    @Before
    public void child() {
        today = DateUtils2.startOfDayMillis(System.currentTimeMillis());
        Cursor c = db().getChildById(db().insertNewChild("Ann", null, 0, today - 30 * DateUtils2.DAY_MILLIS, 0));
        child = c.getLong(4);
        child2 = c.getLong(5);
        c.close();
    }

    long add(long start, long end, long type, long type2, String extra) {
        return db().insertEvent(start, end, child, child2, extra, type, type2, null, null, 0, null);
    }

    /** Main4 as the app opens it, with its three day lists loaded. */
    Main4 open() {
        Main4 m = start(Main4.class);
        settle(m);
        return m;
    }

    /** Runs the main looper until every day list has shown what its loader read. */
    static void settle(Main4 m) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            boolean pending = false;
            for (int n = 0; n < 3; n++) {
                pending |= day(m, n).loadPending;
            }
            if (!pending) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("day lists did not load");
    }

    static ActivitiesView day(Main4 m, int n) {
        return (ActivitiesView) m.threeViews.getChildAt(n);
    }

    static ArrayList<Long> rows(Main4 m) {
        ArrayList<Long> ids = new ArrayList<Long>();
        ActivitiesView v = day(m, 1);
        for (int i = 0; v.adapter != null && i < v.adapter.getCount(); i++) {
            ids.add(v.getItemAt(i).rowId);
        }
        return ids;
    }

    static int row(Main4 m, long rowId) {
        return rows(m).indexOf(rowId);
    }

    /** The label over home button n, once the ticks and their animations have run. */
    static String label(Main4 m, int n) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return ((TextView) ((LinearLayout) m.findViewById(R.id.textLayout)).getChildAt(n)).getText().toString();
    }

    /** Long-presses a row of today's list and picks the context-menu item with this id. */
    static void contextItem(Main4 m, int position, int itemId) {
        ListView list = day(m, 1).listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no context item " + itemId);
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Lets the span's page scroll finish, as drawing frames would. */
    static void scrolled(Main4 m) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        m.threeViews.computeScroll();
        settle(m);
    }

    // the button row with the presets' labels and the time since their last entry, ticking;
    // the "more" grid slides open and its cells start their screens
    @Test
    public void homeShowsButtonRowTickingLabelsAndMoreGrid() throws Exception {
        ActivityController<Main4> screen = Robolectric.buildActivity(Main4.class,
                new Intent(RuntimeEnvironment.getApplication(), Main4.class)).setup();
        Main4 m = screen.get();
        settle(m);
        assertEquals(4, Main4.getColumnCount(m));
        assertEquals("Bottle", label(m, 0));
        assertEquals("Nap", label(m, 2));

        m.findViewById(R.id.slideButton).performClick();
        android.widget.GridView grid = (android.widget.GridView) m.findViewById(R.id.slideDownLayout);
        assertEquals(View.VISIBLE, grid.getVisibility());
        int charts = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ButtonInfo) grid.getItemAtPosition(i)).label.equals("Charts")) {
                charts = i;
            }
        }
        grid.performItemClick(null, charts, charts);
        Intent started = started(m);
        assertEquals(ChartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(child, started.getLongExtra("childUuidLeast", 0));

        ((LinearLayout) m.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        started = started(m);
        assertEquals(BottleTimerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(child2, started.getLongExtra("childUuidMost", 0));
        // the bottle screen records a bottle 2 hours and 57 seconds back, and the user comes back:
        // the label counts from it, and turns "2h 1m" a few seconds later
        long bottle = System.currentTimeMillis() - 2 * HOUR - 57000;
        add(bottle, bottle + 10 * MIN, BOTTLE, BOTTLE2, "");
        screen.pause().stop().restart().start().resume();
        String before = label(m, 0);
        assertEquals(DateUtils2.formatDurationWords(m.getResources(), System.currentTimeMillis() - bottle, true), before);
        Thread.sleep(MIN - (System.currentTimeMillis() - bottle) % MIN + 300);
        String after = label(m, 0);
        assertEquals(DateUtils2.formatDurationWords(m.getResources(), System.currentTimeMillis() - bottle, true), after);
        assertFalse(before.equals(after));
    }

    // today's list, the arrows and a swipe move a day, the date button jumps to a chosen day,
    // an empty day shows the empty view
    @Test
    public void dayListsMoveByArrowsSwipeAndDate() {
        long todayDiaper = add(today + 9 * HOUR, today + 9 * HOUR, DIAPER, DIAPER2, "2");
        long yesterdayNap = add(today - 14 * HOUR, today - 13 * HOUR, NAP, NAP2, "");
        long earlierDiaper = add(today - 3 * DateUtils2.DAY_MILLIS + HOUR, today - 3 * DateUtils2.DAY_MILLIS + HOUR, DIAPER, DIAPER2, "1");
        Main4 m = open();
        assertTrue(rows(m).contains(todayDiaper));

        day(m, 1).findViewById(R.id.prevDate).performClick();
        scrolled(m);
        assertTrue(rows(m).contains(yesterdayNap));
        assertFalse(rows(m).contains(todayDiaper));

        day(m, 1).findViewById(R.id.nextDate).performClick();
        scrolled(m);
        swipeLeft(m.threeViews);
        scrolled(m);
        assertEquals(View.VISIBLE, day(m, 1).emptyView.getVisibility());
        assertEquals(MyActivity.dateFormatFor(m).format(today + DateUtils2.DAY_MILLIS),
                ((TextView) day(m, 1).findViewById(R.id.dateText)).getText().toString());

        day(m, 1).findViewById(R.id.dateText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar earlier = Calendar.getInstance();
        earlier.setTimeInMillis(today - 3 * DateUtils2.DAY_MILLIS);
        picker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        press(Dialog.BUTTON_POSITIVE);
        settle(m);
        assertEquals(1, rows(m).size());
        assertTrue(rows(m).contains(earlierDiaper));
    }

    // a long press on a button and another type chosen changes the row; the order is kept
    @Test
    public void longPressReassignsButton() {
        Main4 m = open();
        ((LinearLayout) m.findViewById(R.id.buttonLayout)).getChildAt(0).performLongClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListAdapter types = choose.getListView().getAdapter();
        int charts = -1;
        for (int i = 0; i < types.getCount(); i++) {
            if (((ButtonInfo) types.getItem(i)).typeUuidLeast == CHARTS) {
                charts = i;
            }
        }
        shadowOf(choose).clickOnItem(charts);

        assertEquals("Charts", label(m, 0));
        ArrayList stored = db().getButtonList(child, child2, m.getResources(), 64);
        assertEquals(CHARTS, ((ButtonInfo) stored.get(0)).typeUuidLeast);
        int bottles = 0;
        for (Object b : stored) {
            bottles += ((ButtonInfo) b).typeUuidLeast == BOTTLE ? 1 : 0;
        }
        assertEquals(1, bottles);
    }

    // tapping an entry opens its editor on it; delete from the context menu removes it; a
    // running timer is cancelled from the context menu
    @Test
    public void entryActionsEditDeleteAndCancelTimer() {
        long diaper = add(today + 8 * HOUR, today + 8 * HOUR, DIAPER, DIAPER2, "3");
        long running = add(today + 11 * HOUR, 0, NAP, NAP2, "");
        long bottle = db().insertEvent(today + 7 * HOUR, today + 7 * HOUR + 10 * MIN, child, child2, "", BOTTLE, BOTTLE2, null, null, 4f, null);
        Main4 m = open();
        View bottleRow = day(m, 1).adapter.getView(row(m, bottle), null, day(m, 1).listView);
        assertEquals("Finished bottle (4 oz)", ((TextView) bottleRow.findViewById(R.id.text1)).getText().toString());

        day(m, 1).listView.performItemClick(null, row(m, diaper), diaper);
        Intent edit = started(m);
        assertEquals(Diaper.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(diaper, edit.getLongExtra("id", -1));

        contextItem(m, row(m, diaper), 2);
        press(Dialog.BUTTON_POSITIVE);
        assertNull(db().getEvent(diaper));
        assertFalse(rows(m).contains(diaper));

        contextItem(m, row(m, running), 5);
        assertEquals("Cancel the running nap timer? Nothing will be saved.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        press(Dialog.BUTTON_POSITIVE);
        assertNull(db().getEvent(running));
        assertFalse(rows(m).contains(running));
    }

    // the label over a button: a running timer in orange counts from its start; an entry more
    // than a month old, or none, leaves the plain label
    @Test
    public void elapsedTimeLabel() {
        long now = System.currentTimeMillis();
        add(now - 5 * MIN, 0, BOTTLE, BOTTLE2, "");
        add(now - 40 * DateUtils2.DAY_MILLIS, now - 40 * DateUtils2.DAY_MILLIS + HOUR, NAP, NAP2, "");
        add(now - 3 * HOUR - 20 * MIN, now - 3 * HOUR - 20 * MIN, DIAPER, DIAPER2, "2");
        Main4 m = open();

        assertEquals(DateUtils2.formatDurationWords(m.getResources(), 5 * MIN, true), label(m, 0));
        TextView bottle = (TextView) ((LinearLayout) m.findViewById(R.id.textLayout)).getChildAt(0);
        assertEquals(R.drawable.orange_proxy, shadowOf(bottle.getBackground()).getCreatedFromResId());
        assertEquals("Nursing", label(m, 1));
        assertEquals("Nap", label(m, 2));
        assertEquals(DateUtils2.formatDurationWords(m.getResources(), 3 * HOUR + 20 * MIN, true), label(m, 3));
    }

    // a day runs from its midnight, included, to the next, left out
    @Test
    public void dayListBounds() {
        long first = add(today, today, DIAPER, DIAPER2, "2");
        long last = add(today + DateUtils2.DAY_MILLIS - 1, today + DateUtils2.DAY_MILLIS - 1, DIAPER, DIAPER2, "2");
        add(today - 1, today - 1, DIAPER, DIAPER2, "2");
        add(today + DateUtils2.DAY_MILLIS, today + DateUtils2.DAY_MILLIS, DIAPER, DIAPER2, "2");
        Main4 m = open();
        assertEquals(2, rows(m).size());
        assertTrue(rows(m).contains(first) && rows(m).contains(last));
    }

    // a two-sided nursing entry: "this side" clears only that side; "whole feeding" removes both
    // sides and the feeding
    @Test
    public void deletingOneSideOfNursing() {
        MedPair one = nursing(today + 9 * HOUR);
        MedPair two = nursing(today + 10 * HOUR);
        Main4 m = open();

        contextItem(m, row(m, one.first.rowId), 2);
        press(Dialog.BUTTON_NEUTRAL);
        assertEquals(-1, db().getEvent(one.first.rowId).startTime);
        assertEquals(today + 9 * HOUR + 12 * MIN, db().getEvent(one.second.rowId).startTime);
        assertNotNull(db().findNurseSessionFor(one.second.uuidLeast, one.second.uuidMost));
        assertFalse(rows(m).contains(one.first.rowId));
        assertTrue(rows(m).contains(one.second.rowId));

        contextItem(m, row(m, two.second.rowId), 2);
        press(Dialog.BUTTON_POSITIVE);
        assertNull(db().getEvent(two.first.rowId));
        assertNull(db().getEvent(two.second.rowId));
        assertNull(db().findNurseSessionFor(two.first.uuidLeast, two.first.uuidMost));
    }

    /** A finished feeding: left 10 minutes, then right 8 minutes. */
    MedPair nursing(long start) {
        MedPair p = new MedPair();
        p.first = side(start, start + 10 * MIN, 1);
        p.second = side(start + 12 * MIN, start + 20 * MIN, 2);
        db().insertNurseSession(p, RuntimeEnvironment.getApplication(), 2147483644L, 2147483640L);
        return p;
    }

    TimeEntry side(long start, long end, int side) {
        TimeEntry e = new TimeEntry();
        e.startTime = start;
        e.endTime = end;
        e.createdMillis = child;
        e.modifiedMillis = child2;
        e.amount = side;
        return e;
    }
}
