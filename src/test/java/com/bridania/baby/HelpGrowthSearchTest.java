package com.bridania.baby;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TimeEntry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help from the home menu, the growth overview opened as the home screen's "more"
 * grid opens it, and search as the system search UI starts it, for one child.
 */
public class HelpGrowthSearchTest extends AppTest {

    static final long DAY = 24 * 60 * 60000L;
    static final long WEIGHT = Integer.MAX_VALUE - 37, HEIGHT = Integer.MAX_VALUE - 38, HEAD = Integer.MAX_VALUE - 39;
    long[] ann;
    long now;

    @Before
    public void child() {
        ann = ChildrenTest.child("Ann");
        now = System.currentTimeMillis();
    }

    long add(long start, long type, long type2, String note, int units, float amount) {
        return db().insertEvent(start, start, ann[0], ann[1], null, type, type2, note, units, amount, null);
    }

    // one measurement as GrowthEntryActivity stores it: three rows at one time; returns the weight row
    long measure(long start, int units, float weight, float height, float head) {
        add(start, HEIGHT, HEIGHT, null, units, height);
        add(start, HEAD, HEAD, null, units, head);
        return add(start, WEIGHT, WEIGHT, null, units, weight);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    // Help in the home menu opens the tips without their Next bar, and the feedback mail
    @Test
    public void helpOpensTipsAndFeedbackMail() {
        Main4 home = start(Main4.class);
        shadowOf(home).clickMenuItem(Menu.FIRST);
        Intent help = started(home);
        assertEquals(SupportActivity.class.getName(), help.getComponent().getClassName());

        SupportActivity support = start(SupportActivity.class, help);
        support.findViewById(R.id.tipsButton).performClick();
        TipsActivity tips = start(TipsActivity.class, started(support));
        assertEquals(tips.getString(R.string.tips_title), text(tips, R.id.title_big));
        assertEquals(View.GONE, tips.findViewById(R.id.bottomLayout).getVisibility());
        assertTrue(shadowOf((WebView) tips.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("The home screen"));

        support.findViewById(R.id.feedbackButton).performClick();
        Intent chooser = started(support);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@tracker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // three measurements newest first; a row opens its entry; "+" saves a fourth, which shows on return
    @Test
    public void growthOverviewListsOpensAndAdds() {
        long oldest = measure(now - 20 * DAY, 1, 3.4f, 50, 34);
        long middle = measure(now - 10 * DAY, 1, 3.9f, 52, 35);
        long newest = measure(now - DAY, 1, 4.25f, 55, 38);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GrowthActivity.class)
                .putExtra("childUuidLeast", ann[0]).putExtra("childUuidMost", ann[1]);
        ActivityController<GrowthActivity> c = Robolectric.buildActivity(GrowthActivity.class, open).setup();
        GrowthActivity growth = c.get();
        ListView list = (ListView) growth.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        assertEquals(newest, list.getItemIdAtPosition(0));
        assertEquals(middle, list.getItemIdAtPosition(1));
        assertEquals(oldest, list.getItemIdAtPosition(2));

        list.performItemClick(null, 1, middle);
        Intent edit = started(growth);
        assertEquals(GrowthEntryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(middle, edit.getLongExtra("id", -1));
        assertEquals("52 cm", text(start(GrowthEntryActivity.class, edit), R.id.heightButton));

        growth.findViewById(R.id.button).performClick();
        Intent add = started(growth);
        assertTrue(add.hasExtra("new"));
        GrowthEntryActivity entry = start(GrowthEntryActivity.class, add);
        entry.findViewById(R.id.save).performClick();
        shadowOf(growth).receiveResult(add, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        c.pause().resume();
        assertEquals(4, list.getCount());
        assertEquals(ChildrenTest.count("select max(_id) from data where type_uuid_least = ?", WEIGHT), list.getItemIdAtPosition(0));
    }

    // the overview's rows in pounds and inches, in kilograms and centimetres, and a value never picked
    @Test
    public void growthRowsInEachUnit() {
        measure(now - DAY, 2, 7.5f, 20.5f, 1);
        measure(now - 2 * DAY, 1, 3.4f, 52, 0);
        GrowthActivity growth = start(GrowthActivity.class, new Intent()
                .putExtra("childUuidLeast", ann[0]).putExtra("childUuidMost", ann[1]));
        ListView list = ChildrenTest.laidOut((ListView) growth.findViewById(R.id.list));
        View us = list.getChildAt(0), metric = list.getChildAt(1);
        assertEquals("Weight: 7 lbs 8 oz", text(us, R.id.weightText));
        assertEquals("Height: 20.5 inches", text(us, R.id.heightText));
        assertEquals("Head Circumference: 1 inch", text(us, R.id.headText));
        assertEquals("Weight: 3.4 kg", text(metric, R.id.weightText));
        assertEquals("Height: 52 cm", text(metric, R.id.heightText));
        assertEquals("Head Circumference: -", text(metric, R.id.headText));
    }

    /** SearchActivity as the search UI starts it, once its SearchTask has delivered. */
    static SearchActivity search(String query) throws InterruptedException {
        SearchActivity a = start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, query));
        for (int i = 0; i < 200 && !a.searchDone; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(a.searchDone);
        return a;
    }

    // a word in two entries' notes finds both and opens one; a word in none shows the empty view
    @Test
    public void searchFindsNotesAndOpensAnEntry() throws Exception {
        long nap = add(now - DAY, 2147483646L, 2147483642L, "slept at Grandma's", 0, 0);
        long diaper = add(now - 2 * DAY, 2147483643L, 2147483639L, "changed by grandma", 0, 0);
        add(now - 3 * DAY, 2147483646L, 2147483642L, "at home", 0, 0);
        SearchActivity found = search("grandma");
        assertEquals(View.VISIBLE, found.listView.getVisibility());
        assertEquals(2, found.listView.getCount());
        int row = found.adapter.getItemId(0) == diaper ? 0 : 1;
        found.listView.performItemClick(null, row, diaper);
        Intent open = started(found);
        assertEquals(Diaper.class.getName(), open.getComponent().getClassName());
        assertEquals(diaper, open.getLongExtra("id", -1));
        assertEquals(nap, found.adapter.getItemId(1 - row));

        SearchActivity none = search("zebra");
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());
        assertEquals(View.GONE, none.listView.getVisibility());
    }

    // the text matches a type's name from its start as well as notes; growth rows show their value
    @Test
    public void searchMatchesTypeNamesAndNotes() throws Exception {
        long bottle = add(now - DAY, 2147483645L, 2147483641L, null, 0, 4);
        long diaper = add(now - 2 * DAY, 2147483643L, 2147483639L, "right after the bottle", 0, 0);
        add(now - 3 * DAY, 2147483646L, 2147483642L, "bot", 0, 0);
        SearchActivity a = search("Bottl");
        assertEquals(2, a.adapter.getCount());
        assertTrue(a.adapter.getItemId(0) + a.adapter.getItemId(1) == bottle + diaper);

        long weight = measure(now - DAY, 2, 7.5f, 20, 0);
        SearchActivity w = search("weig");
        assertEquals(1, w.adapter.getCount());
        assertEquals(weight, w.adapter.getItemId(0));
        assertTrue(text(w.adapter.getView(0, null, w.listView), R.id.text2).endsWith(" 7 lbs 8 oz"));
    }
}
