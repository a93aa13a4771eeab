/*
 * Prepares SyncActivity for a new run: it marks the activity as syncing and resets all three
 * status checkmarks to the check image, hidden. It requires statusChecks to hold at least three
 * views.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.R;
import com.bridania.baby.sync.SyncActivity;

public final class SyncResetRunnable implements Runnable {
    public final void run() {
        activity.setSyncing(true);
        for (int i = 0; i < 3; i++) {
            activity.statusChecks[i].setImageResource(R.drawable.check);
            activity.statusChecks[i].setVisibility(View.GONE);
        }
    }

    private SyncActivity activity;

    public SyncResetRunnable(SyncActivity syncactivity) {
        super();
        activity = syncactivity;
    }
}
