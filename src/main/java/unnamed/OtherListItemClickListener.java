/*
 * Handles taps on the activity type list, choosing a screen by row kind. The add row opens the add
 * dialog, a timed type opens its timer screen, and any other type opens a new-entry screen. Both
 * screens get the child's uuid halves and the type's row id and are started for a result with
 * request code 0.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherListActivity;
import com.bridania.baby.OtherTimerActivity;

public final class OtherListItemClickListener implements AdapterView.OnItemClickListener {
    public OtherListItemClickListener(final OtherListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView l, final View v, final int position, final long id) {
        // The id comes from getItemId, which gives Long.MAX_VALUE only for the add row appended by
        // the adapter.
        if (id == Long.MAX_VALUE) {
            activity.showDialog(4);
        } else {
            final OtherListItem row = (OtherListItem)activity.adapter.getItem(position);
            // The timer screen takes the row id as "activity"; the entry screen takes it as
            // "otherId" together with "new" set to true.
            if (row.running) {
                final Intent intent = new Intent(activity, OtherTimerActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("childUuidLeast", activity.childUuidLeast);
                intent.putExtra("childUuidMost", activity.childUuidMost);
                intent.putExtra("activity", row.rowId);
                activity.startActivityForResult(intent, 0);
            } else {
                final Intent intent = new Intent(activity, OtherEntryActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("childUuidLeast", activity.childUuidLeast);
                intent.putExtra("childUuidMost", activity.childUuidMost);
                intent.putExtra("otherId", row.rowId);
                intent.putExtra("new", true);
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    private OtherListActivity activity;
}
