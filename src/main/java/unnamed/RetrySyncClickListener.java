/*
 * On a view click, starts a manual sync through the static SyncActivity.startManualSync for the
 * activity held since construction.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.sync.SyncActivity;

public final class RetrySyncClickListener implements View.OnClickListener {
	private SyncActivity activity;

	public RetrySyncClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(View v) {
		SyncActivity.startManualSync(this.activity);
	}
}
