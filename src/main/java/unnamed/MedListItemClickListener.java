/*
 * List item handler for the medicine list: the trailing add row opens the add dialog, and any
 * other row opens the medicine entry screen for a result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.MedEntryActivity;
import com.bridania.baby.MedListActivity;

public final class MedListItemClickListener implements AdapterView.OnItemClickListener {

    private MedListActivity activity;

    public MedListItemClickListener(MedListActivity medListActivity) {
        this.activity = medListActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Long.MAX_VALUE is the id MedListAdapter gives its trailing add row, so this tap shows
        // dialog 4, as the add button does.
        if (id == Long.MAX_VALUE) {
            activity.showDialog(4);
            return;
        }

        MedListRow row = (MedListRow) activity.adapter.getItem(position);

        Intent myIntent = new Intent(activity, MedEntryActivity.class);
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.putExtra("childUuidLeast", activity.childUuidLeast);
        myIntent.putExtra("childUuidMost", activity.childUuidMost);
        // The row's id, not its medId, is passed as "medId", along with "new" set to true and the
        // child's UUID halves.
        myIntent.putExtra("medId", row.id);
        myIntent.putExtra("new", true);
        activity.startActivityForResult(myIntent, 0);
    }
}
