package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridania.baby.Main4;
import com.bridania.baby.sync.SyncStartActivity;

/**
 * Dialog button handler that opens the sync start screen from the main activity, whichever button
 * is pressed; the main activity is not finished.
 */
public final class StartSyncListener implements DialogInterface.OnClickListener {

    private Main4 activity;

    public StartSyncListener(Main4 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, SyncStartActivity.class));
    }
}
