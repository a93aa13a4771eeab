/*
 * On a view click, calls applyNightMode on the SyncActivity given at construction and does nothing
 * else.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.sync.SyncActivity;

public final class SyncClickListener implements View.OnClickListener {
	private SyncActivity activity;

	public SyncClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.applyNightMode();
	}
}
