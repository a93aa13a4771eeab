/*
 * Dialog button listener that starts a manual sync via SyncActivity.startManualSync for the stored
 * activity; the dialog itself is not touched here.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.sync.SyncActivity;

public final class StartSyncClickListener implements DialogInterface.OnClickListener {
	private SyncActivity activity;

	public StartSyncClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SyncActivity.startManualSync(this.activity);
	}
}
