package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.baby.ReminderDueListActivity;

/**
 * Reloads the due reminders when a broadcast arrives.
 */
public final class ReminderDueReceiver extends BroadcastReceiver {

  private ReminderDueListActivity activity;

  public ReminderDueReceiver(ReminderDueListActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Reload relevant data in adapter in case new data is due
    activity.adapter.reloadReminders();
    // Must follow reloadReminders, or the list keeps drawing old rows while getCount reports the
    // new size.
    activity.adapter.notifyDataSetChanged();
  }

}
