package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.EntryActivity;

import java.util.Calendar;

/**
 * "shift 12" listener moves the default time (either the start time or the end time,
 * depending on which one flagged the error) back 12 hours
 */
public final class ShiftTwelveHoursListener implements android.content.DialogInterface.OnClickListener
{
	public ShiftTwelveHoursListener(EntryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// When set by TimeSetListener, futureDate equals futureDateEnd, so this holds only if the
		// start equals the end.
		boolean startIsFuture = activity.futureDateStart == activity.futureDate.getTime();
		
		// set the calendars to the future times chosen in the picker
		activity.startCalendar.setTimeInMillis(activity.futureDateStart);
		activity.endCalendar.setTimeInMillis(activity.futureDateEnd);
		
		if (startIsFuture)
		{
			// adjust whichever calendar was the one referencing the future date. we know
			// it is the start date by comparing the value of the future date to futureDateStart
			// and futureDateEnd
			activity.startCalendar.add(Calendar.HOUR_OF_DAY, -12);
			
			// if the dates are linked by duration and we re-adjust, we need to make sure
			// to re-adjust the dependent one as well
			if (activity.futureDateSync)
			{
				activity.endCalendar.add(Calendar.HOUR_OF_DAY, -12);
			}
		}
		else
		{
			activity.endCalendar.add(Calendar.HOUR_OF_DAY, -12);
			
			// if the dates are linked by duration and we re-adjust, we need to make sure
			// to re-adjust the dependent one as well
			if (activity.futureDateSync)
			{
				activity.startCalendar.add(Calendar.HOUR_OF_DAY, -12);
			}
		}
		
		// if moving the value back 12 hours has moved the end date behind the start date,
		// move the end date forward an extra day
		if (activity.endCalendar.before(activity.startCalendar))
		{
			// Example: start 20:00 with end 21:00 and no sync. Shifting the end back gives 09:00,
			// before the start, so the end becomes 09:00 the next day.
			activity.endCalendar.add(Calendar.DATE, 1);
		}
		
		activity.updateTimesFromPicker();
	}
	
	private EntryActivity activity;
}
