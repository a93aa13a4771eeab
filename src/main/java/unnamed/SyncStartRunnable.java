/*
 * When run, has SyncActivity refresh its status views through updateStatusViews; it holds no other
 * state.
 */
package unnamed;

import com.bridania.baby.sync.SyncActivity;

public final class SyncStartRunnable implements Runnable {
    public final void run() {
        activity.updateStatusViews();
    }

    private SyncActivity activity;

    public SyncStartRunnable(SyncActivity syncactivity) {
        super();
        activity = syncactivity;
    }
}
