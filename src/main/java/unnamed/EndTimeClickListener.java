package unnamed;

import android.view.View;

import com.bridania.baby.EntryActivity;

/**
 * End-time button of an entry with an end: opens the end-time picker, dialog 3.
 */
public final class EndTimeClickListener implements View.OnClickListener {

    private EntryActivity activity;

    public EndTimeClickListener(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(3);
    }
}
