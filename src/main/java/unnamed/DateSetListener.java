package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bridania.baby.AddChildSetupActivity;
import com.bridania.baby.TimerActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker of two screens: a timer's start date (a future date is refused with the timer's
 * dialog 3) and a new child's birth date.
 */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    private TimerActivity timer;
    private AddChildSetupActivity setup;
    private Calendar calendar;

    public DateSetListener(TimerActivity activity) {
        this.timer = activity;
    }

    public DateSetListener(AddChildSetupActivity activity, Calendar calendar) {
        this.setup = activity;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (timer != null) {
            // the time of day of the running record is kept
            timer.dialogCalendar.setTimeInMillis(timer.getStartTime());
            timer.dialogCalendar.set(year, month, dayOfMonth);
            if (timer.dialogCalendar.getTimeInMillis() > System.currentTimeMillis()) {
                timer.showDialog(3);
            } else {
                timer.setStartTime(timer.dialogCalendar.getTimeInMillis());
                timer.refreshTimer();
            }
        } else {
            calendar.set(year, month, dayOfMonth);
            setup.birthTime = calendar.getTimeInMillis();
            setup.dobButton.setText(setup.getMediumDateFormat().format(new Date(setup.birthTime)));
        }
    }
}
