/*
 * On a dialog click, opens a store details page through a VIEW intent when AppUtil.isFreeVersion()
 * returns true, or SyncLoginActivity otherwise. In both cases the SyncActivity finishes
 * afterwards, so the new screen replaces it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bridania.baby.sync.SyncActivity;
import com.bridania.baby.sync.SyncLoginActivity;

public final class MarketOrLoginClickListener implements DialogInterface.OnClickListener {
	private SyncActivity activity;

	public MarketOrLoginClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (AppUtil.isFreeVersion()) {
			this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.bridania.baby")));
		} else {
			this.activity.startActivity(new Intent(this.activity, SyncLoginActivity.class));
		}

		this.activity.finish();
	}
}
