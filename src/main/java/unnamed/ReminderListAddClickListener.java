/*
 * Opens ReminderEntry to create a reminder for the list's current child, passing both child uuid
 * halves as extras and no "id" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.bridania.baby.ReminderEntry;
import com.bridania.baby.ReminderListActivity;

/**
 * Add a new reminder.
 */
public final class ReminderListAddClickListener implements OnClickListener {

  private ReminderListActivity activity;

  public ReminderListAddClickListener(ReminderListActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    Intent i = new Intent(activity, ReminderEntry.class);
    i.setAction(android.content.Intent.ACTION_VIEW);
    i.putExtra("childUuidLeast", activity.childUuidLeast);
    i.putExtra("childUuidMost", activity.childUuidMost);
    // Uses request code 0, the same code ReminderListItemClickListener uses for editing.
    activity.startActivityForResult(i, 0);
  }

}
