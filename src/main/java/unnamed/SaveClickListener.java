/*
 * Click handler for a TimerActivity that finishes and stores the open timer record, or, when no
 * record is open, hands off to the activity's buildDeviceInfo and refreshTimer.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.TimerActivity;

public final class SaveClickListener implements View.OnClickListener {

    private TimerActivity activity;
    
    public SaveClickListener(TimerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        // A record counts as open only when it exists and its endTime is zero; its end time and
        // note are set on the object before the update call reads them.
        if (activity.currentRecord != null && activity.currentRecord.endTime == 0L) {
            activity.currentRecord.endTime = System.currentTimeMillis();
            activity.currentRecord.note = activity.notesEdit.getText().toString();
            // The update call receives the child and parent ids from the activity, the start and
            // end times boxed, and the amount as text.
            ReminderScheduler.updateEvent(
                    activity.currentRecord.rowId,
                    activity.childUuidLeast,
                    activity.childUuidMost,
                    Long.valueOf(activity.currentRecord.startTime),
                    Long.valueOf(activity.currentRecord.endTime),
                    Float.toString(activity.currentRecord.amount),
                    activity.getParentUuidLeast(),
                    activity.getParentUuidMost(),
                    activity.currentRecord.note,
                    null,
                    null,
                    null,
                    activity.currentRecord.weight,
                    activity,
                    activity.database);
            activity.refreshTimerViews();
            
        } else {
            // Reached when there is no record or it already has an end time; the device info is
            // built before the timer is refreshed.
            activity.buildDeviceInfo();
            activity.refreshTimer();
        }
    }
}
