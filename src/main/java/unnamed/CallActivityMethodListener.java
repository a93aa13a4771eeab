/*
 * Dialog button handler that forwards any press to the activity's onDataReady, ignoring which
 * button was pressed and the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MyActivity;

public final class CallActivityMethodListener implements DialogInterface.OnClickListener {

    private MyActivity activity;

    public CallActivityMethodListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onDataReady();
    }
}
