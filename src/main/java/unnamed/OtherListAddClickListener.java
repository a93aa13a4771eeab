/*
 * Click listener that opens dialog 4 on the held list screen, the same dialog as the list's add
 * row.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.OtherListActivity;

public final class OtherListAddClickListener implements View.OnClickListener {
    public OtherListAddClickListener(final OtherListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.showDialog(4);
    }

    private OtherListActivity activity;
}
