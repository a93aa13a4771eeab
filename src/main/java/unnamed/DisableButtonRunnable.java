/*
 * Disables the SyncActivity's sync button when run, doing nothing if that button field is null.
 */
package unnamed;

import com.bridania.baby.sync.SyncActivity;

public final class DisableButtonRunnable implements Runnable {
	private SyncActivity activity;

	public DisableButtonRunnable(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void run() {
		if (activity.syncButton != null) {
			activity.syncButton.setEnabled(false);
		}
	}
}
