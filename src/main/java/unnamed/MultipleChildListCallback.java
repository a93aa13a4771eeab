/*
 * Adapts list events to the child list activity: a long click selects the child at that position,
 * a plain click binds the row view, and reset is ignored.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.MultipleChildListActivity;

public final class MultipleChildListCallback implements ListListener {

    private MultipleChildListActivity activity;

    public MultipleChildListCallback(MultipleChildListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemLongClick(View v, int position) {
        activity.onChildSelected(position);
    }

    @Override
    public final void onItemClick(View v, int position) {
        activity.bindChildRow(v, position);
    }

    @Override
    public final void onReset() {
        // ignore
    }
}
