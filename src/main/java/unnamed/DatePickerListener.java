/*
 * Date dialog callback that writes the picked date into one of two calendars and then sets a day
 * span from now to that date. The target depends on the constructor used: a non-null journal takes
 * priority, otherwise the main activity's calendar and its threeViews are updated.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bridania.baby.JournalActivity;
import com.bridania.baby.Main4;

import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    private Main4 activity;
    private JournalActivity journal;

    public DatePickerListener(Main4 activity) {
        this.activity = activity;
    }

    // The journal's date dialog: its own calendar and day span.
    public DatePickerListener(JournalActivity journal) {
        this.journal = journal;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month,
                                int day) {
        // The journal branch returns early, so the main activity is never touched when a journal
        // was supplied.
        if (journal != null) {
            journal.calendar.set(year, month, day);
            journal.span.setSpan(DateUtils2.daysElapsed(System.currentTimeMillis(),
                    journal.calendar.getTimeInMillis()));
            return;
        }
        // Each call to getCalendar is made per field; only year, month and day change, and the
        // calendar's time of day is kept.
        Main4.getCalendar(activity).set(Calendar.YEAR, year);
        Main4.getCalendar(activity).set(Calendar.MONTH, month);
        Main4.getCalendar(activity).set(Calendar.DAY_OF_MONTH, day);

        // The span is the day count between the current time and the chosen date, as computed by
        // daysElapsed.
        int days = DateUtils2.daysElapsed(System.currentTimeMillis(),
                Main4.getCalendar(activity).getTimeInMillis());
        activity.threeViews.setSpan(days);
    }
}
