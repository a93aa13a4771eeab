package com.bridania.baby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import unnamed.MedListRow;
import unnamed.OtherListItem;

import static com.bridania.baby.ChildrenTest.child;
import static com.bridania.baby.ChildrenTest.contextItem;
import static com.bridania.baby.ChildrenTest.count;
import static com.bridania.baby.ChildrenTest.laidOut;
import static com.bridania.baby.ChildrenTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medicine list and the other-activity types list, opened as the home screen's
 * "more" grid opens them, for the child last selected.
 */
public class TypeListsTest extends AppTest {

    /** Fills the add/edit type dialog and presses OK. */
    static void typeDialog(String name, boolean timed) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.addTypeText)).setText(name);
        d.findViewById(timed ? R.id.timedYes : R.id.timedNo).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static ArrayList<String> labels(ListView list) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            labels.add(row instanceof MedListRow ? ((MedListRow) row).name : ((OtherListItem) row).label);
        }
        return labels;
    }

    static Intent click(MyActivity a, ListView list, String label) {
        int i = labels(laidOut(list)).indexOf(label);
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        return started(a);
    }

    // add "Vitamin D", rename it, record a dose from it, delete it with its entries
    @Test
    public void medicineAddRenameDoseAndDelete() {
        long[] ann = child("Ann");
        MedListActivity a = start(MedListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.list);
        a.findViewById(R.id.button).performClick();
        typeDialog("Vitamin D", false);
        contextItem(list, labels(list).indexOf("Vitamin D"), 2);
        typeDialog("Vitamin D3", false);
        assertEquals(-1, labels(list).indexOf("Vitamin D"));
        MedListRow med = (MedListRow) list.getItemAtPosition(labels(list).indexOf("Vitamin D3"));
        assertEquals(1, count("select count(*) from other where category = 2 and type = 'Vitamin D3' and _id = ?", med.id));

        Intent dose = click(a, list, "Vitamin D3");
        assertEquals(MedEntryActivity.class.getName(), dose.getComponent().getClassName());
        assertEquals(med.id, dose.getLongExtra("medId", -1));
        start(MedEntryActivity.class, dose).findViewById(R.id.save).performClick();
        assertEquals(1, count("select count(*) from data where type_uuid_least = ? and type_uuid_most = ? and child_uuid_least = ?",
                med.medId, med.timestamp, ann[0]));

        contextItem(list, labels(list).indexOf("Vitamin D3"), 3);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(-1, labels(list).indexOf("Vitamin D3"));
        assertEquals(0, count("select count(*) from other where _id = ?", med.id));
        assertEquals(0, count("select count(*) from data where type_uuid_least = ? and type_uuid_most = ?", med.medId, med.timestamp));
    }

    // a timed and an untimed type added, the list sorted by name (kept in the preferences);
    // the timed type opens its timer, the untimed one a new entry
    @Test
    public void otherTypesAddTimedAndUntimedAndSortByName() {
        child("Ann");
        OtherListActivity a = start(OtherListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.list);
        a.findViewById(R.id.button).performClick();
        typeDialog("Swimming", true);
        a.findViewById(R.id.button).performClick();
        typeDialog("Reading", false);
        assertEquals(1, count("select count(*) from other where category = 10 and type = 'Swimming' and timed = 1"));
        assertEquals(1, count("select count(*) from other where category = 10 and type = 'Reading' and timed = 0"));

        shadowOf(a).clickMenuItem(1);
        assertEquals(1, a.preferences.getInt("otherSort", 0));
        assertEquals("[Crying, Play, Reading, Spit Up, Swimming, Tummy Time]", labels(list).subList(0, 6).toString());

        assertEquals(OtherTimerActivity.class.getName(), click(a, list, "Swimming").getComponent().getClassName());
        Intent entry = click(a, list, "Reading");
        assertEquals(OtherEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(list.getItemIdAtPosition(2), entry.getLongExtra("otherId", -1));
    }
}
