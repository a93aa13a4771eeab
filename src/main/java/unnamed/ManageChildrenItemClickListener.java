/*
 * List item handler on the children-management screen that opens the child editor for the tapped
 * row.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.AddChild;
import com.bridania.baby.ManageChildrenActivity;

public final class ManageChildrenItemClickListener implements AdapterView.OnItemClickListener {

    private ManageChildrenActivity activity;

    public ManageChildrenItemClickListener(ManageChildrenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent myIntent = new Intent(activity, AddChild.class);
        myIntent.setAction(Intent.ACTION_VIEW);
        // The adapter's row id is passed as "id"; the add button passes -1 instead, which is how
        // the editor gets the two cases apart.
        myIntent.putExtra("id", id);
        activity.startActivity(myIntent);
    }
}
