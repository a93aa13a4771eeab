/*
 * Dialog button handler that copies the pending future start and end times stored on the activity
 * into its calendars and refreshes the times shown from them.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.EntryActivity;

public final class RevertTimesListener implements DialogInterface.OnClickListener
{
	public RevertTimesListener(EntryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// apply the future times that were chosen in the picker
		activity.startCalendar.setTimeInMillis(activity.futureDateStart);
		activity.endCalendar.setTimeInMillis(activity.futureDateEnd);
		// Both calendars are set first, so the refresh sees the new pair together.
		activity.updateTimesFromPicker();
	}
	
	private EntryActivity activity;
}
