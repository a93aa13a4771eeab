/*
 * Dialog click listener that finishes the SyncActivity given at construction, whichever button
 * index it receives, closing that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.sync.SyncActivity;

public final class CloseClickListener implements DialogInterface.OnClickListener {
	private SyncActivity activity;

	public CloseClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
