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
    // The database row is deleted only when at least one type half is not -1.
    if (entry.reminder.typeUuidLeast != -1 || entry.reminder.typeUuidMost != -1) {
      entry.database.deleteReminder(entry.reminder.id);
      // Both halves are reset to -1, so the condition above fails on any later call and
      // ReminderEntry does not save the reminder again.
      entry.reminder.typeUuidMost = entry.reminder.typeUuidLeast = -1;
    }
    entry.finish();
  }

}
