/*
 * Handles taps in the due-reminder list. The placeholder row is ignored. For any other row,
 * ReminderScheduler builds an edit intent: when it returns null the list is reloaded in place,
 * otherwise the editor is started.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bridania.baby.ReminderDueListActivity;

/**
 * Click on a reminder.
 */
public final class ReminderDueItemClickListener implements OnItemClickListener {

  private ReminderDueListActivity activity;

  public ReminderDueItemClickListener(ReminderDueListActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView av, View v, int position, long id) {
    // Long.MAX_VALUE is the id ReminderDueAdapter gives its "nothing due" placeholder.
    if (id != Long.MAX_VALUE) {
      ReminderRecord reminderRecord = (ReminderRecord) activity.adapter.getItem(position);
      Intent editIntent = ReminderScheduler.createEditIntent(activity, activity.database, reminderRecord);
      if (editIntent == null) {
        // No intent to start; reload the list
        activity.adapter.reloadReminders();
        // Without this call the ListView would keep showing the rows from before the reload.
        activity.adapter.notifyDataSetChanged();
      } else {
        // Edit the event
        activity.startActivity(editIntent);
      }
    }
  }

}
