/*
 * Dialog click listener that finishes the stored SyncActivity whatever button index it receives;
 * it does not dismiss or inspect the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.sync.SyncActivity;

public final class FinishClickListener implements DialogInterface.OnClickListener {
	private SyncActivity activity;

	public FinishClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
