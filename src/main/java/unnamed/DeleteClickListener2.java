package unnamed;

import android.view.View;

import com.bridania.baby.EntryActivity;

/**
 * Delete button of a stored entry: asks first with dialog 10, whose confirm button deletes the
 * entry through onDataReady.
 */
public final class DeleteClickListener2 implements View.OnClickListener {

    private EntryActivity activity;

    public DeleteClickListener2(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(10);
    }
}
