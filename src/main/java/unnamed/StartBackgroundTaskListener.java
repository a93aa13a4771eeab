/*
 * Dialog button handler that creates a new BackgroundTask for the activity, keeps it in the
 * activity's nightModeOverlay field and starts it with no parameters; each press starts a fresh
 * task.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MyActivity;

public final class StartBackgroundTaskListener implements DialogInterface.OnClickListener {

    private MyActivity activity;

    public StartBackgroundTaskListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.nightModeOverlay = new BackgroundTask(activity);
        activity.nightModeOverlay.execute(new Void[0]);
    }
}
