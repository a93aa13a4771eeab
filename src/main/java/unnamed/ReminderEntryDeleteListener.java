package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.bridania.baby.ReminderEntry;

/**
 * Delete and close.
 */
public final class ReminderEntryDeleteListener implements OnClickListener {

  private ReminderEntry entry;
  
  public ReminderEntryDeleteListener(ReminderEntry entry) {
    super();
    this.entry = entry;
  }

  @Override
  public final void onClick(View source) {
    // The database row is deleted only when at least one event id is not -1.
    if (entry.reminder.startEventId != -1 || entry.reminder.endEventId != -1) {
      entry.database.deleteReminder(entry.reminder.id);
      // Both ids are reset to -1, so the condition above fails on any later call.
      entry.reminder.endEventId = entry.reminder.startEventId = -1;
    }
    entry.finish();
  }

}
