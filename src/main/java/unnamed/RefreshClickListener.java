/*
 * On a view click, calls applyNightMode on the SyncActivity given at construction and does nothing
 * else.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.sync.SyncActivity;

public final class RefreshClickListener implements View.OnClickListener {
	private SyncActivity activity;

	public RefreshClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.applyNightMode();
	}
}
