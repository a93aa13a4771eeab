package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bridania.baby.EntryActivity;
import com.bridania.baby.TimerActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * End-time picker of an entry (dialog 3), and start-time picker of a timer (dialog 2), where a
 * future time is refused with the timer's dialog 3.
 */
public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	public TimeSetListener(EntryActivity activity)
	{
		this.activity = activity;
	}
	
	public TimeSetListener(TimerActivity timer)
	{
		this.timer = timer;
	}
	
	@Override public final void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		if (timer != null)
		{
			// the running record's start moves on its own day
			timer.dialogCalendar.setTimeInMillis(timer.getStartTime());
			timer.dialogCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			timer.dialogCalendar.set(Calendar.MINUTE, minute);
			if (timer.dialogCalendar.getTimeInMillis() > System.currentTimeMillis())
			{
				timer.showDialog(3);
			}
			else
			{
				timer.setStartTime(timer.dialogCalendar.getTimeInMillis());
				timer.refreshTimer();
			}
			return;
		}
		long oldStart = activity.getStartTime();
		long oldEnd = activity.getEndTime();
		// End is rebuilt on the start's day. Calendar fields 11, 12 and 5 are HOUR_OF_DAY, MINUTE
		// and DAY_OF_MONTH.
		activity.endCalendar.setTimeInMillis(activity.getStartTime());
		activity.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		activity.endCalendar.set(Calendar.MINUTE, minute);
		
		// A time before the start means the next day, e.g. start 22:00 and picked 01:30 gives
		// 01:30 the following day.
		if (activity.endCalendar.before(activity.startCalendar))
		{
			activity.endCalendar.add(Calendar.DATE, 1);
			// The hour is set again after adding a day so the chosen hour is kept.
			activity.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		}
		
		activity.startCalendar.setTimeInMillis(activity.getStartTime());
		
		if (activity.duration != 0L)
		{
			// if we changed the end time and have a duration set, shift the start
			// time accordingly
			activity.startCalendar.setTimeInMillis(activity.endCalendar.getTimeInMillis() - activity.duration);
			activity.duration = 0L;
			activity.futureDateSync = true;
		}
		else
		{
			activity.futureDateSync = false;
		}
		
		// A future end is held in the futureDate fields and dialog 4 asks what to do. The
		// calendars get their old times back, so the choice in dialog 4 decides which times apply.
		if (activity.endCalendar.getTimeInMillis() > System.currentTimeMillis())
		{
			activity.futureDateStart = activity.startCalendar.getTimeInMillis();
			activity.futureDateEnd = activity.endCalendar.getTimeInMillis();
			activity.futureDate = new Date(activity.futureDateEnd);
			// start/end date are already set to the future times, set them back temporarily
			activity.startCalendar.setTimeInMillis(oldStart);
			activity.endCalendar.setTimeInMillis(oldEnd);
			activity.showDialog(4);
		}
		else
		{
			activity.updateTimesFromPicker();
		}
	}
	
	private EntryActivity activity;
	private TimerActivity timer;
}
