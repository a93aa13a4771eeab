/*
 * Dialog button handler that finishes the owning activity whichever button is pressed; no result
 * is set.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MyActivity;

public final class FinishActivityListener implements DialogInterface.OnClickListener {

    private MyActivity activity;

    public FinishActivityListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
