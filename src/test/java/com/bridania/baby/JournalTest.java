package com.bridania.baby;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.DateUtils2;

import static com.bridania.baby.ChildrenTest.child;
import static com.bridania.baby.ChildrenTest.count;
import static com.bridania.baby.ChildrenTest.pickFromGallery;
import static com.bridania.baby.ChildrenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The journal: one page a day for the selected child, opened as the home screen opens it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalTest extends AppTest {

    static final String JOURNAL = "select count(*) from data where type_uuid_least = 2147483613 and child_uuid_least = ?";

    long[] ann;
    ActivityController<JournalActivity> c;
    JournalActivity a;

    @Before
    public void open() {
        // the phone has its SD card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ann = child("Ann");
        c = Robolectric.buildActivity(JournalActivity.class).setup();
        a = c.get();
    }

    JournalEntry page() {
        return (JournalEntry) a.span.getChildAt(1);
    }

    String notes() {
        return page().notesField.getText().toString();
    }

    /** Taps an arrow of the shown page and lets the page scroll finish. */
    void arrow(int id) {
        page().findViewById(id).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        a.span.computeScroll();
    }

    // today's note with a picture, yesterday and back, share the text, delete the page
    @Test
    public void notePictureDaysShareAndDelete() throws Exception {
        assertEquals(a.getMediumDateFormat().format(System.currentTimeMillis()), page().dateButton.getText().toString());
        page().notesField.setText("First smile");
        page().findViewById(R.id.pic).performClick();
        pickFromGallery(c);
        assertTrue(page().hasPicture);
        assertEquals("First smile", notes());

        arrow(R.id.prevDate);
        assertEquals(a.getMediumDateFormat().format(System.currentTimeMillis() - DateUtils2.DAY_MILLIS),
                page().dateButton.getText().toString());
        assertEquals("", notes());
        arrow(R.id.nextDate);
        assertEquals("First smile", notes());
        c.pause();
        assertEquals(1, count(JOURNAL + " and notes = 'First smile' and extra like 'file:%'", ann[0]));
        c.resume();

        // with notes and a picture the share asks which one
        shadowOf(a).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("First smile", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(a).clickMenuItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", notes());
        assertEquals(0, count(JOURNAL, ann[0]));
    }

    // the date button jumps to the day chosen in the date dialog
    @Test
    public void dateButtonJumpsToChosenDay() {
        long weekAgo = System.currentTimeMillis() - 7 * DateUtils2.DAY_MILLIS;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(weekAgo);
        page().dateButton.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getMediumDateFormat().format(weekAgo), page().dateButton.getText().toString());
    }

    // the rule: one journal page per day, edits update it
    @Test
    public void onePagePerDay() {
        page().notesField.setText("Slept well");
        c.pause().stop().restart().resume();
        assertEquals("Slept well", notes());
        page().notesField.setText("Slept well, ate well");
        c.pause();
        assertEquals(1, count(JOURNAL, ann[0]));
        assertEquals(1, count(JOURNAL + " and notes = 'Slept well, ate well'", ann[0]));
    }
}
