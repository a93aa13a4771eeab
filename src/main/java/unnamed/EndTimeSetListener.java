package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bridania.baby.EntryActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Picker of an entry's start time (dialog 2), on the start's day. The first change of a new
 * entry keeps its default length, moving the end too; later changes move only the start.
 */
public final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    private EntryActivity activity;

    public EndTimeSetListener(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        long oldStart = activity.getStartTime();
        long oldEnd = activity.getEndTime();
        activity.startCalendar.setTimeInMillis(oldStart);
        activity.startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        activity.startCalendar.set(Calendar.MINUTE, minute);
        activity.endCalendar.setTimeInMillis(oldEnd);

        boolean timed = activity.isTimedEntry();
        if (timed && activity.duration != 0L) {
            activity.endCalendar.setTimeInMillis(activity.startCalendar.getTimeInMillis() + activity.duration);
            activity.duration = 0L;
            activity.futureDateSync = true;
        } else {
            activity.futureDateSync = false;
        }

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
