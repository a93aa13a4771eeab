package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bridania.baby.EntryActivity;

import java.util.Date;

/**
 * Start-date picker of an entry. The time of day is kept, and an entry with an end keeps its
 * length, so its end moves along with the start.
 */
public final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    private EntryActivity activity;

    public StartDateSetListener(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        long oldStart = activity.getStartTime();
        long oldEnd = activity.getEndTime();
        activity.startCalendar.setTimeInMillis(oldStart);
        activity.startCalendar.set(year, month, dayOfMonth);
        boolean timed = activity.isTimedEntry();
        if (timed) {
            activity.endCalendar.setTimeInMillis(activity.startCalendar.getTimeInMillis() + (oldEnd - oldStart));
        }
        // Start and end move together here, so the twelve-hour shift of dialog 4 moves both.
        activity.futureDateSync = true;

        long now = System.currentTimeMillis();
        long start = activity.startCalendar.getTimeInMillis();
        long end = activity.endCalendar.getTimeInMillis();
        if (start > now || (timed && end > now)) {
            // Dialog 4 asks whether to keep the future times; until then the old ones stay.
            activity.futureDateStart = start;
            activity.futureDateEnd = end;
            activity.futureDate = new Date(start > now ? start : end);
            activity.startCalendar.setTimeInMillis(oldStart);
            activity.endCalendar.setTimeInMillis(oldEnd);
            activity.showDialog(4);
        } else {
            activity.updateTimesFromPicker();
        }
    }
}
