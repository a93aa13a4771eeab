/*
 * Handles the delete confirmation for activity.selectedReminder. It marks the reminder inactive,
 * passes it to ReminderScheduler.setAlarm with false, deletes its row, and reapplies the same
 * child filter so the list reloads.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.bridania.baby.ReminderListActivity;

public final class ReminderListDeleteDialogListener implements OnClickListener {

  private ReminderListActivity activity;

  public ReminderListDeleteDialogListener(ReminderListActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The which argument is not checked, so any dialog button wired to this listener deletes.
    // Nothing happens when no reminder is selected.
    if (activity.selectedReminder != null) {
      // Disable and delete the selected reminder, then reload the list
      activity.selectedReminder.active = false;
      ReminderScheduler.setAlarm(activity, activity.selectedReminder, false);
      activity.database.deleteReminder(activity.selectedReminder.id);
      activity.adapter.setFilter(activity.childUuidLeast, activity.childUuidMost);
    }
  }

}
