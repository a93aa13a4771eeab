package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.bridania.baby.ReminderEntry;

/**
 * Close the editor; ReminderEntry saves the reminder as it is left (onPause).
 */
public final class ReminderEntryCloseListener implements OnClickListener {

  private ReminderEntry entry;
  
  public ReminderEntryCloseListener(ReminderEntry entry) {
    super();
    this.entry = entry;
  }

  @Override
  public final void onClick(View source) {
    // Only finishes the activity; nothing in entry.reminder is written to the database here.
    entry.finish();
  }

}
