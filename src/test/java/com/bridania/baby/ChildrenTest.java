package com.bridania.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.widget.WidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First-child setup as StartActivity opens it on a first run, and the children list with the
 * child editor. The static helpers serve the other list tests too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildrenTest extends AppTest {

    static final long NAP = 2147483646L, NAP2 = 2147483642L;

    /** A child as setup adds it; returns its uuid pair. */
    static long[] child(String name) {
        Cursor c = db().getChildById(db().insertNewChild(name, null, 0, System.currentTimeMillis(), 0));
        long[] uuid = {c.getLong(4), c.getLong(5)};
        c.close();
        return uuid;
    }

    static int count(String sql, Object... args) {
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            s[i] = String.valueOf(args[i]);
        }
        Cursor c = db().getDatabase().rawQuery(sql, s);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<String>();
        Cursor c = db().getChildrenOrdered();
        while (c.moveToNext()) {
            names.add(c.getString(3));
        }
        c.close();
        return names;
    }

    static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /** Long-presses a list row and picks the context-menu item with this id. */
    static void contextItem(ListView list, int position, int itemId) {
        laidOut(list);
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no context item " + itemId);
    }

    /**
     * "Pick a photo" in the picture source dialog: the gallery covers the screen and answers with
     * a picture file, as a phone's gallery would.
     */
    static void pickFromGallery(ActivityController<? extends Activity> c) throws Exception {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Activity a = c.get();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File f = new File(a.getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        c.pause().stop();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        c.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    // a first run without a child goes through setup: Ann with a birth date, girl and a
    // gallery picture, then Ben; the home screen's slider shows both
    @Test
    public void firstRunSetsUpAnnAndBenShownOnTheHomeSlider() throws Exception {
        StartActivity start = start(StartActivity.class);
        Intent setupIntent = waitStarted(start);
        assertEquals(AddChildSetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        ActivityController<AddChildSetupActivity> c = Robolectric.buildActivity(AddChildSetupActivity.class, setupIntent).setup();
        AddChildSetupActivity setup = c.get();

        setup.nameEdit.setText("Ann");
        setup.dobButton.performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dob.updateDate(2024, Calendar.MARCH, 5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(setup.getMediumDateFormat().format(setup.birthTime), setup.dobButton.getText().toString());
        setup.findViewById(R.id.femaleRadio).performClick();
        setup.findViewById(R.id.childPic).performClick();
        pickFromGallery(c);
        setup.findViewById(R.id.add).performClick();
        // "add another" clears the form
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", setup.nameEdit.getText().toString());
        assertEquals(0, setup.sex);
        setup.nameEdit.setText("Ben");
        setup.findViewById(R.id.add).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(setup.isFinishing());

        Cursor k = db().getChildrenOrdered();
        k.moveToFirst();
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(k.getLong(6));
        assertEquals("Ann", k.getString(3));
        assertEquals(5, born.get(Calendar.DAY_OF_MONTH));
        assertEquals(2, k.getInt(9));
        assertTrue(new File(k.getString(4)).length() > 0);
        k.moveToNext();
        assertEquals("Ben", k.getString(3));
        assertEquals(0, k.getInt(9));
        assertNull(k.getString(4));
        k.close();

        shadowOf(start).receiveResult(setupIntent, Activity.RESULT_OK, new Intent());
        assertEquals(TipsActivity.class.getName(), started(start).getComponent().getClassName());
        Main4 home = start(Main4.class);
        assertEquals("Ann", rowName(home.childSlider.getChildAt(1)));
        assertEquals("Ben", rowName(home.childSlider.getChildAt(0)));
        assertEquals("Ben", rowName(home.childSlider.getChildAt(2)));
    }

    // the setup's rule for an empty name: "Child #n", n counting the children; no date means now
    @Test
    public void emptyNameBecomesNumberedChild() {
        child("Ann");
        AddChildSetupActivity setup = start(AddChildSetupActivity.class);
        setup.findViewById(R.id.add).performClick();
        assertEquals("[Ann, Child #2]", names().toString());
        assertEquals(1, count("select count(*) from child where name = 'Child #2' and dob > ?",
                System.currentTimeMillis() - 60000));
    }

    // the children list drags Ben above Ann, and the order is kept for the next opening
    @Test
    public void childrenListReordersByDragAndKeepsTheOrder() {
        child("Ann");
        child("Ben");
        ManageChildrenActivity m = start(ManageChildrenActivity.class);
        ListView list = laidOut((ListView) m.findViewById(R.id.childrenList));
        View ben = list.getChildAt(1);
        View handle = ben.findViewById(R.id.dragHandle);
        assertEquals(View.VISIBLE, handle.getVisibility());
        float x = (handle.getLeft() + handle.getRight()) / 2f, y = ben.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("[Ben, Ann]", names().toString());

        ListView again = laidOut((ListView) start(ManageChildrenActivity.class).findViewById(R.id.childrenList));
        assertEquals("Ben", rowName(again.getChildAt(0)));
        assertEquals("Ann", rowName(again.getChildAt(1)));
    }

    // "+" adds a child with a colour; tapping Ann's row edits her name and colour
    @Test
    public void addAndEditChildWithColour() {
        child("Ann");
        ManageChildrenActivity m = start(ManageChildrenActivity.class);
        m.findViewById(R.id.button).performClick();
        AddChild add = start(AddChild.class, started(m));
        ((TextView) add.findViewById(R.id.childNameEdit)).setText("Cleo");
        int red = pickColour(add);
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(1, count("select count(*) from child where name = 'Cleo' and color = ?", red));

        ListView list = laidOut((ListView) m.findViewById(R.id.childrenList));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AddChild edit = start(AddChild.class, started(m));
        assertEquals("Ann", ((TextView) edit.findViewById(R.id.childNameEdit)).getText().toString());
        ((TextView) edit.findViewById(R.id.childNameEdit)).setText("Anna");
        pickColour(edit);
        edit.findViewById(R.id.save).performClick();
        assertEquals(1, count("select count(*) from child where name = 'Anna' and color = ?", red));
        assertEquals(2, count("select count(*) from child"));
    }

    // a new picture for Ann, opened by row id, reaches the widget placed for her
    @Test
    public void editedPictureReachesTheChildsWidget() throws Exception {
        long[] ann = child("Ann");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        RuntimeEnvironment.getApplication().getSharedPreferences("p", 0).edit()
                .putLong("widgetL" + widget, ann[0]).putLong("widgetM" + widget, ann[1]).commit();
        ActivityController<AddChild> c = Robolectric.buildActivity(AddChild.class,
                new Intent(RuntimeEnvironment.getApplication(), AddChild.class).putExtra("id", id(ann))).setup();
        c.get().findViewById(R.id.childPic).performClick();
        pickFromGallery(c);
        c.pause();
        ImageView pic = (ImageView) widgets.getViewFor(widget).findViewById(R.id.childPic);
        assertEquals(Color.BLUE, ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(5, 5));
    }

    /** Opens the colour picker, touches its ring at the right (red), then its centre. */
    static int pickColour(AddChild a) {
        a.findViewById(R.id.childColorChoose).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        float centre = MyActivity.dpToPx(a.getResources(), 100);
        float ring = centre + MyActivity.dpToPx(a.getResources(), 84);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ring, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, ring, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, centre, centre, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.childColor).getVisibility());
        return 0xFFFF0000;
    }

    // the children list's rule: deleting Ben, offered while there is more than one child, takes his
    // entries with him; with Ann alone no delete is offered
    @Test
    public void deleteChildOnlyWhileSeveralAndItsEntriesGo() {
        long[] ann = child("Ann");
        long[] ben = child("Ben");
        db().insertEvent(1000, 2000, ben[0], ben[1], null, NAP, NAP2, "nap", null, 0, null);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddChild.class).putExtra("id", id(ben));
        AddChild a = start(AddChild.class, edit);
        assertNotNull(menu(a).findItem(1));
        shadowOf(a).clickMenuItem(1);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        assertEquals("[Ann]", names().toString());
        assertEquals(0, count("select count(*) from data where child_uuid_least = ? and child_uuid_most = ?", ben[0], ben[1]));

        assertNull(menu(start(AddChild.class, edit.putExtra("id", id(ann)))).findItem(1));
    }

    static long id(long[] uuid) {
        Cursor k = db().getChildByUuid(uuid[0], uuid[1]);
        long id = k.getLong(4);
        k.close();
        return id;
    }

    static Menu menu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }
}
