package com.bridania.baby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bridania.baby.util.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import unnamed.TimeEntry;
import unnamed.UnitConverter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry and timer screens, opened with the intents the app sends, for a child born
 * 30 days ago.
 */
public class EntryScreensTest extends AppTest {

    private static final long MIN = 60000L, DAY = 24 * 60 * MIN;
    private static final long BOTTLE = 2147483645L, BOTTLE2 = 2147483641L, NAP = 2147483646L, NAP2 = 2147483642L;
    private long[] kid;
    private long dob;

    @Before
    public void addChild() {
        dob = System.currentTimeMillis() - 30 * DAY;
        Cursor c = db().getChildById(db().insertNewChild("Ann", null, 0, dob, 2));
        c.moveToFirst();
        kid = new long[] { c.getLong(4), c.getLong(5) };
        c.close();
    }

    // the intent of a home-screen button
    private Intent open(Class<?> screen, boolean isNew) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("childUuidLeast", kid[0]).putExtra("childUuidMost", kid[1]);
        return isNew ? i.putExtra("new", true) : i;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog shown() {
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(Dialog d, int pickerId, int value) {
        ((NumberPicker) d.findViewById(pickerId)).setCurrent(value);
    }

    // picks a date in the start-date dialog of the screen
    private static void pickDate(Activity a, long when) {
        click(a, R.id.startDateButton);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        ((DatePickerDialog) shown()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(shown(), BUTTON_POSITIVE);
    }

    private static TimeEntry last(long type, long type2, long[] child) {
        return db().getLatestEvent(child[0], child[1], type, type2, false, "");
    }

    private static long count(String where) {
        Cursor c = db().getDatabase().rawQuery("select count(*) from data where " + where, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bottleTimerStartsAndStopsIntoTheBottleEntry() {
        BottleTimerActivity timer = start(BottleTimerActivity.class, open(BottleTimerActivity.class, false));
        click(timer, R.id.timerButton);
        TimeEntry running = db().getLatestEvent(kid[0], kid[1], BOTTLE, BOTTLE2, true, "");
        assertNotNull(running);
        assertEquals(timer.getString(R.string.stop), text(timer, R.id.timerButton));
        click(timer, R.id.timerButton);
        Intent edit = started(timer);
        assertEquals(Bottle2.class.getName(), edit.getComponent().getClassName());
        assertEquals(running.rowId, edit.getLongExtra("id", -1));
        assertTrue(db().getEvent(running.rowId).endTime > 0);
        click(timer, R.id.button);
        assertEquals(Bottle2.class.getName(), started(timer).getComponent().getClassName());
    }

    // drags the bottle's level to where the amount is, in the slider's unit
    private static void slide(Bottle2 bottle, float amount) {
        BottleOunceSlider s = bottle.ozSlider;
        float scale = BottleOunceSlider.getMode(s) == UnitConverter.UNIT_METRIC
                ? BottleOunceSlider.getScalePerUnit(s) : BottleOunceSlider.getStepWidth(s);
        float y = BottleOunceSlider.getLeftBound(s) + BottleOunceSlider.getRange(s) - amount * scale;
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s.getWidth() / 2f, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, s.getWidth() / 2f, y, 0));
    }

    private static void useMl() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("amountType", UnitConverter.UNIT_METRIC).commit();
    }

    @Test
    public void bottleAmountFromSliderThenPickerInOunces() {
        useMl();
        Bottle2 bottle = start(Bottle2.class, open(Bottle2.class, true));
        slide(bottle, 122);
        assertEquals("120 ml", text(bottle, R.id.ozButton));
        click(bottle, R.id.ozButton);
        Dialog picker = shown();
        picker.findViewById(R.id.oz).performClick();
        pick(picker, R.id.numberPicker, 4);
        pick(picker, R.id.numberPicker2, 0);
        press(picker, BUTTON_POSITIVE);
        assertEquals("4 oz", text(bottle, R.id.ozButton));
        click(bottle, R.id.save);
        assertEquals(19, shadowOf(bottle).getResultCode());
        assertEquals(4f, last(BOTTLE, BOTTLE2, kid).weight, 0.001f);
        assertEquals(2, bottle.preferences.getInt("amountType", 0));
        // the home screen's day list shows it
        Main4 home = start(Main4.class);
        Main4Test.settle(home);
        assertTrue(Main4Test.rows(home).contains(last(BOTTLE, BOTTLE2, kid).rowId));
    }

    @Test
    public void bottleSavedInMlIsStoredInOunces() {
        useMl();
        Bottle2 bottle = start(Bottle2.class, open(Bottle2.class, true));
        slide(bottle, 122);
        click(bottle, R.id.save);
        assertEquals(UnitConverter.mlToOunces(120), last(BOTTLE, BOTTLE2, kid).weight, 0.001f);
        // opened again, the stored ounces show in ml
        Bottle2 again = start(Bottle2.class, new Intent().putExtra("id", last(BOTTLE, BOTTLE2, kid).rowId));
        assertEquals("120 ml", text(again, R.id.ozButton));
    }

    @Test
    public void nursingLeftThenRightThenTheEntryIsEdited() {
        NurseTimerActivity timer = start(NurseTimerActivity.class, open(NurseTimerActivity.class, false));
        click(timer, R.id.leftPause);
        timer.currentRecord.startTime -= 5 * MIN; // five minutes pass
        click(timer, R.id.leftPause);
        click(timer, R.id.leftStop);
        // asked whether to switch sides: yes
        press(shown(), BUTTON_POSITIVE);
        timer.currentRecord.startTime -= 3 * MIN;
        click(timer, R.id.rightStop);
        Intent entry = started(timer);
        assertEquals(NurseActivity.class.getName(), entry.getComponent().getClassName());

        // the right side shows; it is moved to the day before, keeping its length
        NurseActivity nurse = start(NurseActivity.class, entry);
        long start = nurse.getStartTime(), end = nurse.getEndTime();
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(start);
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(nurse, dayBefore.getTimeInMillis());
        click(nurse, R.id.save);
        Cursor right = db().getEventCursorByUuid(entry.getLongExtra("uuidLeast", 0), entry.getLongExtra("uuidMost", 0));
        assertEquals(dayBefore.getTimeInMillis(), right.getLong(3));
        assertEquals(end - start, right.getLong(4) - right.getLong(3));
        right.close();
    }

    @Test
    public void pausedTimeIsNotCounted() {
        NurseTimerActivity timer = start(NurseTimerActivity.class, open(NurseTimerActivity.class, false));
        click(timer, R.id.leftPause);
        TimeEntry left = timer.currentRecord;
        left.startTime -= 30 * MIN;
        click(timer, R.id.leftPause);
        // ten minutes pass while paused
        left.startTime -= 10 * MIN;
        left.pausedAt -= 10 * MIN;
        click(timer, R.id.leftPause);
        click(timer, R.id.leftStop);
        TimeEntry stored = db().getEvent(left.rowId);
        long counted = stored.endTime - stored.startTime - stored.pausedLength;
        assertTrue(Math.abs(counted - 30 * MIN) < MIN);
    }

    @Test
    public void napByTimerAndByHand() {
        NapTimerActivity timer = start(NapTimerActivity.class, open(NapTimerActivity.class, false));
        // the child slider's row fills the slider, below the title
        assertTrue(timer.childSlider.getTop() > 0);
        assertEquals(timer.childSlider.getHeight(), timer.childSlider.getChildAt(1).getHeight());
        click(timer, R.id.button);
        Intent manual = started(timer);
        assertEquals(Nap3.class.getName(), manual.getComponent().getClassName());
        Nap3 nap = start(Nap3.class, manual);
        click(nap, R.id.save);
        TimeEntry hand = last(NAP, NAP2, kid);
        assertEquals(60 * MIN, hand.endTime - hand.startTime);

        click(timer, R.id.timerButton);
        click(timer, R.id.timerButton);
        assertEquals(Nap3.class.getName(), started(timer).getComponent().getClassName());
        assertEquals(2, count("type_uuid_least = " + NAP + " and end > 0"));
    }

    @Test
    public void diaperWithPeeAndPoop() {
        Diaper diaper = start(Diaper.class, open(Diaper.class, true));
        click(diaper, R.id.poopCheck);
        click(diaper, R.id.save);
        assertEquals("3", db().getEvent(last(2147483643L, 2147483639L, kid).rowId).label);
    }

    @Test
    public void doseWithAFourHourReminderSetsItsAlarm() {
        Cursor med = db().getDatabase().rawQuery("select _id, uuid_least, uuid_most from other where type = 'Tylenol'", null);
        med.moveToFirst();
        MedEntryActivity dose = start(MedEntryActivity.class,
                open(MedEntryActivity.class, true).putExtra("medId", med.getLong(0)));
        click(dose, R.id.doseButton);
        pick(shown(), R.id.numberPicker, 2);
        pick(shown(), R.id.numberPicker2, 5);
        press(shown(), BUTTON_POSITIVE);
        click(dose, R.id.reminder);
        pick(shown(), R.id.daysPicker, 0);
        pick(shown(), R.id.hoursPicker, 4);
        pick(shown(), R.id.minutesPicker, 0);
        press(shown(), BUTTON_POSITIVE);
        click(dose, R.id.save);

        TimeEntry stored = last(med.getLong(1), med.getLong(2), kid);
        assertEquals(2.5f, stored.weight, 0.001f);
        assertEquals(4 * 60 * MIN, db().getReminderByType(med.getLong(1), med.getLong(2), kid[0], kid[1]).length);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dose.getSystemService(Context.ALARM_SERVICE));
        long at = alarms.getNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(at - stored.startTime - 4 * 60 * MIN) < MIN);
        med.close();
    }

    @Test
    public void otherTimerAndBath() {
        Cursor type = db().getDatabase().rawQuery("select _id, uuid_least, uuid_most from other where category = 10 and timed = 1", null);
        type.moveToFirst();
        OtherTimerActivity timer = start(OtherTimerActivity.class,
                open(OtherTimerActivity.class, false).putExtra("activity", type.getLong(0)));
        click(timer, R.id.timerButton);
        // notes typed on the running timer outlive a change of its start
        timer.notesEdit.setText("on the play mat");
        pickDate(timer, timer.getStartTime() - DAY);
        click(timer, R.id.timerButton);
        assertEquals(OtherEntryActivity.class.getName(), started(timer).getComponent().getClassName());
        assertTrue(last(type.getLong(1), type.getLong(2), kid).endTime > 0);
        assertEquals("on the play mat", last(type.getLong(1), type.getLong(2), kid).note);
        type.close();

        // the bath button of the home screen
        OtherEntryActivity bath = start(OtherEntryActivity.class, open(OtherEntryActivity.class, true)
                .putExtra("typeUuidLeast", 0L).putExtra("typeUuidMost", 0L));
        click(bath, R.id.save);
        assertNotNull(last(0, 0, kid));
    }

    @Test
    public void pumpingAsksForTheMomFirst() {
        PumpTimerActivity first = start(PumpTimerActivity.class, open(PumpTimerActivity.class, false));
        Intent addMom = started(first);
        assertEquals(AddMom.class.getName(), addMom.getComponent().getClassName());
        AddMom mom = start(AddMom.class, addMom);
        click(mom, R.id.next);
        PumpTimerActivity timer = start(PumpTimerActivity.class, started(mom));
        click(timer, R.id.leftPause);
        timer.pumpSession.first.startTime -= 10 * MIN;
        click(timer, R.id.leftStop);
        click(timer, R.id.endButton);
        Intent entry = started(timer);
        assertEquals(PumpActivity.class.getName(), entry.getComponent().getClassName());

        PumpActivity pump = start(PumpActivity.class, entry);
        click(pump, R.id.ozButton);
        pick(shown(), R.id.numberPicker, 3);
        pick(shown(), R.id.numberPicker2, 0);
        press(shown(), BUTTON_POSITIVE);
        click(pump, R.id.save);
        long[] momId = { Long.MAX_VALUE - 1, Long.MAX_VALUE - 1 };
        assertEquals(3f, last(2147483612L, 2147483612L, momId).weight, 0.001f);
    }

    @Test
    public void aStoppedPumpSideShowsItsOwnLengthOnReopening() {
        AddMom mom = start(AddMom.class, started(start(PumpTimerActivity.class, open(PumpTimerActivity.class, false))));
        click(mom, R.id.next);
        PumpTimerActivity timer = start(PumpTimerActivity.class, started(mom));
        click(timer, R.id.leftPause);
        click(timer, R.id.rightPause);
        timer.pumpSession.first.startTime -= 30 * MIN;
        click(timer, R.id.leftStop);
        // the left side stopped 20 minutes ago, after 10 minutes
        db().getDatabase().execSQL("update data set end = end - ? where _id = ?", new Object[] { 20 * MIN, timer.pumpSession.first.rowId });
        PumpTimerActivity again = start(PumpTimerActivity.class, open(PumpTimerActivity.class, false));
        assertEquals("10:00", text(again, R.id.timerText));
    }

    private static final long WEIGHT = Integer.MAX_VALUE - 37, HEIGHT = Integer.MAX_VALUE - 38, HEAD = Integer.MAX_VALUE - 39;

    // a new growth entry with its three values picked in one unit system (1 metric, 2 US)
    private GrowthEntryActivity growth(int unit, int weight, int weight2, int height, int head) {
        GrowthEntryActivity g = start(GrowthEntryActivity.class, open(GrowthEntryActivity.class, true));
        int[][] values = { { R.id.weightButton, weight, weight2 }, { R.id.heightButton, height, 0 }, { R.id.headButton, head, 0 } };
        for (int[] v : values) {
            click(g, v[0]);
            shown().findViewById(unit == 1 ? R.id.ml : R.id.oz).performClick();
            pick(shown(), R.id.numberPicker, v[1]);
            pick(shown(), R.id.numberPicker2, v[2]);
            press(shown(), BUTTON_POSITIVE);
        }
        return g;
    }

    @Test
    public void growthInKgCmAndInLbIn() {
        click(growth(1, 4, 25, 55, 38), R.id.save);
        TimeEntry w = last(WEIGHT, WEIGHT, kid);
        assertEquals(4.25f, w.weight, 0.001f);
        assertEquals(1, w.status);
        assertEquals(55f, last(HEIGHT, HEIGHT, kid).weight, 0.001f);
        assertEquals(38f, last(HEAD, HEAD, kid).weight, 0.001f);

        GrowthEntryActivity us = growth(2, 9, 8, 22, 15);
        assertEquals("9 lbs 8 oz", text(us, R.id.weightButton));
        click(us, R.id.save);
        assertEquals(9.5f, last(WEIGHT, WEIGHT, kid).weight, 0.001f);
        assertEquals(2, last(HEIGHT, HEIGHT, kid).status);
    }

    @Test
    public void growthBeforeTheBirthDateIsAskedAbout() {
        GrowthEntryActivity g = start(GrowthEntryActivity.class, open(GrowthEntryActivity.class, true));
        long today = g.getStartTime();
        pickDate(g, dob - 2 * DAY);
        // no: the date stays
        press(shown(), BUTTON_POSITIVE);
        assertEquals(today, g.getStartTime());
        pickDate(g, dob - 2 * DAY);
        // yes: the date is kept
        press(shown(), BUTTON_NEGATIVE);
        click(g, R.id.save);
        assertEquals(today - 32 * DAY, last(WEIGHT, WEIGHT, kid).startTime, 2 * 60 * MIN);
    }

    @Test
    public void aFutureStartIsRefusedWithTheNotice() {
        Nap3 nap = start(Nap3.class, open(Nap3.class, true));
        long start = nap.getStartTime(), end = nap.getEndTime();
        pickDate(nap, start + DAY);
        AlertDialog notice = (AlertDialog) shown();
        assertTrue(shadowOf(notice).getMessage().toString().contains(nap.getDateFormat().format(start + DAY)));
        // "no": the times stay
        press(notice, BUTTON_POSITIVE);
        assertEquals(start, nap.getStartTime());
        assertEquals(end, nap.getEndTime());

        // a running timer's start is refused too
        NapTimerActivity timer = start(NapTimerActivity.class, open(NapTimerActivity.class, false));
        click(timer, R.id.timerButton);
        long started = timer.getStartTime();
        pickDate(timer, started + DAY);
        assertEquals(timer.getString(R.string.future_date_text), shadowOf((AlertDialog) shown()).getMessage().toString());
        assertEquals(started, timer.getStartTime());
    }

    @Test
    public void cancellingANewEntryLeavesNothingAndDeletingRemovesOne() {
        Diaper diaper = start(Diaper.class, open(Diaper.class, true));
        click(diaper, R.id.delete);
        assertEquals(20, shadowOf(diaper).getResultCode());
        assertNull(last(2147483643L, 2147483639L, kid));

        Nap3 nap = start(Nap3.class, open(Nap3.class, true));
        click(nap, R.id.save);
        long id = last(NAP, NAP2, kid).rowId;
        Nap3 edit = start(Nap3.class, new Intent().setAction(Intent.ACTION_EDIT).putExtra("id", id));
        click(edit, R.id.delete);
        press(shown(), BUTTON_POSITIVE);
        assertEquals(19, shadowOf(edit).getResultCode());
        assertNull(db().getEvent(id));
        assertFalse(count("_id = " + id) > 0);
    }
}
