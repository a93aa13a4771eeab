/*
 * Button handler that does nothing but ask the medicine list activity to show its managed dialog
 * with id 4.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.MedListActivity;

public final class AddMedClickListener implements View.OnClickListener {

    private MedListActivity activity;

    public AddMedClickListener(MedListActivity medListActivity) {
        this.activity = medListActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(4);
    }
}
