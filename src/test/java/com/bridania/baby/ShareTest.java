package com.bridania.baby;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.DateUtils2;

import static com.bridania.baby.ReportEntries.HOUR;
import static com.bridania.baby.ReportEntries.MIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * the share screen as the home screen's share button opens it, over this week's and last
 * week's entries of two children. The report goes to external storage and out through the
 * ACTION_SEND chooser.
 */
public class ShareTest extends AppTest {
    private ReportEntries ann;
    private long week;

    @Before
    public void entries() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ann = new ReportEntries("Ann");
        ReportEntries ben = new ReportEntries("Ben");
        week = DateUtils2.startOfWeekMillis(Calendar.getInstance());
        ann.med(week + 7 * HOUR, "ann med");
        ann.diaper(week + 8 * HOUR, "2", "ann diaper");
        ann.bottle(week + 9 * HOUR, week + 9 * HOUR + 15 * MIN, 4f, "ann bottle");
        ann.nursing(week + 10 * HOUR, week + 10 * HOUR + 10 * MIN, week + 10 * HOUR + 12 * MIN, week + 10 * HOUR + 20 * MIN, "ann nursing");
        ann.nap(week + 13 * HOUR, week + 14 * HOUR, "ann nap");
        ann.pump(week + 17 * HOUR, week + 17 * HOUR + 15 * MIN, 3f, "ann pump");
        ann.nap(week - 6 * DateUtils2.DAY_MILLIS, week - 6 * DateUtils2.DAY_MILLIS + HOUR, "ann last week");
        ben.nap(week + 13 * HOUR, week + 14 * HOUR, "ben nap");
    }

    private ShareActivity open() {
        return start(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("childUuidLeast", ann.least).putExtra("childUuidMost", ann.most));
    }

    /** Sends the report and returns the ACTION_SEND intent the chooser got, or null. */
    private static Intent send(ShareActivity a) throws InterruptedException {
        a.findViewById(R.id.shareSendButton).performClick();
        a.loadThread.join(10000);
        Intent chooser = started(a);
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String report(Intent send) throws Exception {
        return new String(Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), "UTF-8");
    }

    private static String csvTime(ShareActivity a, long at) {
        return a.getDateFormat().format(new Date(at)).replace(",", " ") + "," + a.getTimeFormat().format(new Date(at)).replace(",", " ");
    }

    // this week's entries of the child, as a web page, then as one CSV line per entry (each
    // timed entry's start and end)
    @Test
    public void sendsTheWeeksEntriesOfTheChildAsHtmlThenCsv() throws Exception {
        ShareActivity a = open();
        assertEquals(week, a.startDate.getTimeInMillis());

        Intent send = send(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        String page = report(send);
        assertTrue(page.startsWith("<html><head><title>Activities for Ann</title>"));
        for (String note : new String[] {"ann med", "ann diaper", "ann bottle", "ann nursing", "ann nap", "ann pump"}) {
            assertTrue(note, page.contains(note));
        }
        assertFalse(page.contains("ben nap"));
        assertFalse(page.contains("ann last week"));

        ((Spinner) a.findViewById(R.id.shareFormatSpinner)).setSelection(1);
        send = send(a);
        assertEquals("text/csv", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/activities.csv"));
        List<String> lines = java.util.Arrays.asList(report(send).split("\n"));
        // the app, the title, then the entries newest first: pump 2, nap 2, nursing 4, bottle 2,
        // diaper, med
        assertEquals(14, lines.size());
        assertEquals("Baby Tracker", lines.get(0));
        assertEquals("Activities for Ann", lines.get(1));
        assertEquals("Pump," + csvTime(a, week + 17 * HOUR + 15 * MIN) + ",Finished Pumping left,3 oz,ann pump", lines.get(2));
        assertEquals("Nap," + csvTime(a, week + 14 * HOUR) + ",Woke up,1:00,ann nap", lines.get(4));
        assertEquals("Nursing," + csvTime(a, week + 10 * HOUR + 10 * MIN) + ",Finished Nursing left,0:10,ann nursing", lines.get(8));
        assertEquals("Bottle," + csvTime(a, week + 9 * HOUR + 15 * MIN) + ",Finished bottle,4 oz,ann bottle", lines.get(10));
        assertEquals("Bottle," + csvTime(a, week + 9 * HOUR) + ",Started bottle,,", lines.get(11));
        assertEquals("Diaper," + csvTime(a, week + 8 * HOUR) + ",Pee,ann diaper", lines.get(12));
        assertEquals("Vitamin D," + csvTime(a, week + 7 * HOUR) + ",,1 dose,ann med", lines.get(13));
    }

    // the arrows move the span a week, an empty week gives the no-data dialog and no file, and
    // the child spinner chooses whose entries go
    @Test
    public void spanAndChildChooseTheEntries() throws Exception {
        ShareActivity a = open();
        TextView span = (TextView) a.findViewById(R.id.shareDateText);
        String thisWeek = span.getText().toString();

        a.findViewById(R.id.sharePrevButton).performClick();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.setTimeInMillis(week);
        lastWeek.add(Calendar.DATE, -7);
        assertEquals(lastWeek.getTimeInMillis(), a.startDate.getTimeInMillis());
        assertEquals(week, a.endDate.getTimeInMillis());
        assertNotEquals(thisWeek, span.getText().toString());
        String page = report(send(a));
        assertTrue(page.contains("ann last week"));
        assertFalse(page.contains("ann nap"));

        a.findViewById(R.id.shareNextButton).performClick();
        a.findViewById(R.id.shareNextButton).performClick();
        assertNull(send(a));
        AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing to send", shadowOf(noData).getTitle().toString());
        assertTrue(noData.isShowing());

        a.findViewById(R.id.sharePrevButton).performClick();
        assertEquals(thisWeek, span.getText().toString());
        ((Spinner) a.findViewById(R.id.shareChildSpinner)).setSelection(1);
        page = report(send(a));
        assertTrue(page.contains("Activities for Ben"));
        assertTrue(page.contains("ben nap"));
        assertFalse(page.contains("ann"));

        // a month runs from its first day to the next month's
        ((Spinner) a.findViewById(R.id.sharePeriodSpinner)).setSelection(1);
        started(a);
        assertEquals(0, a.dateSpan);
        assertEquals(1, a.startDate.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, DateUtils2.startOfDayMillis(a.startDate.getTimeInMillis()) - a.startDate.getTimeInMillis());
        Calendar next = (Calendar) a.startDate.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(next.getTimeInMillis(), a.endDate.getTimeInMillis());
    }
}
