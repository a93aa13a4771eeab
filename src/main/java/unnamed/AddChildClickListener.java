/*
 * Click handler for the children-management screen that opens the child editor with an "id" extra
 * of -1.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.AddChild;
import com.bridania.baby.ManageChildrenActivity;

public final class AddChildClickListener implements View.OnClickListener {

    private ManageChildrenActivity activity;

    public AddChildClickListener(ManageChildrenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent myIntent = new Intent(activity, AddChild.class);
        myIntent.setAction(Intent.ACTION_VIEW);
        // A tap on a list row sends that row's adapter id here instead, so -1 is the value the
        // editor gets from this button only.
        myIntent.putExtra("id", -1L);
        activity.startActivity(myIntent);
    }
}
