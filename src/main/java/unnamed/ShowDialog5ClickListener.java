/*
 * Click handler on the medicine entry screen whose only effect is to show the activity's dialog 5.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

public final class ShowDialog5ClickListener implements View.OnClickListener {

    private MedEntryActivity activity;

    public ShowDialog5ClickListener(MedEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(5);
    }
}
