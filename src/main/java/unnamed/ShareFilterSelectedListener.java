/*
 * Copies the selected child's uuid halves, and row.type as its name, into ShareActivity. The
 * position indexes items.rows directly, so the spinner and the adapter must list rows in the same
 * order.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.bridania.baby.ShareActivity;

public final class ShareFilterSelectedListener implements OnItemSelectedListener {

  private ShareActivity activity;
  private ChildRowAdapter items;

  public ShareFilterSelectedListener(ShareActivity activity, ChildRowAdapter items) {
    super();
    this.activity = activity;
    this.items = items;
  }

  @Override
  public final void onItemSelected(AdapterView av, final View v, int position, long id) {
    EventRow row = (EventRow) items.rows.get(position);
    activity.childUuidLeast = row.uuidLeast;
    activity.childUuidMost = row.uuidMost;
    // No reload is triggered here; the new child is only recorded in the activity.
    activity.childName = row.type;
  }

  @Override
  public final void onNothingSelected(AdapterView arg0) {
    // Do nothing
  }

}
