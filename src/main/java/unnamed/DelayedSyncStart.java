/*
 * Waits about a second, then starts a manual sync for the connection's activity. An interrupt only
 * cuts the wait short. The sleep blocks whichever thread runs this.
 */
package unnamed;

import com.bridania.baby.sync.SyncActivity;

final class DelayedSyncStart implements Runnable {
    private SyncServiceConnection connection;

    DelayedSyncStart(SyncServiceConnection connection) {
        super();
        this.connection = connection;
    }

    public final void run() {
        //noinspection EmptyCatchBlock
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        SyncActivity.startManualSync(connection.activity);
    }
   
}
