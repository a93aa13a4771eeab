/*
 * Opens ReminderEntry for a tapped reminder with the same child extras as the add listener, plus
 * the reminder's "id". A tap on the placeholder row sends no id, so it opens the editor exactly as
 * the add button does.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bridania.baby.ReminderEntry;
import com.bridania.baby.ReminderListActivity;

/**
 * Click on a reminder.
 */
public final class ReminderListItemClickListener implements OnItemClickListener {

  private ReminderListActivity activity;

  public ReminderListItemClickListener(ReminderListActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView av, View v, int position, long id) {
    Intent i = new Intent(activity, ReminderEntry.class);
    i.setAction(android.content.Intent.ACTION_VIEW);
    i.putExtra("childUuidLeast", activity.childUuidLeast);
    i.putExtra("childUuidMost", activity.childUuidMost);
    // Long.MAX_VALUE marks the placeholder row, which has no database id to pass.
    if (id != Long.MAX_VALUE) {
      ReminderRecord reminderRecord = (ReminderRecord) activity.adapter.getItem(position);
      i.putExtra("id", reminderRecord.id);
    }
    activity.startActivityForResult(i, 0);
  }

}
