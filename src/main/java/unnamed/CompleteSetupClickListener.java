/*
 * On a view click, requeries the SyncActivity's cursor and opens AddChildSetupActivity if the
 * activity then reports no rows. It then sets result -1 (Activity.RESULT_OK) with an empty intent
 * and finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.AddChildSetupActivity;
import com.bridania.baby.sync.SyncActivity;

public final class CompleteSetupClickListener implements View.OnClickListener {
	private SyncActivity activity;

	public CompleteSetupClickListener(SyncActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public final void onClick(View v) {
		SyncActivity.getCursor(activity).requery();

		if (this.activity.getCursorCount() == 0) {
			this.activity.startActivity(new Intent(this.activity, AddChildSetupActivity.class));
		}

		Intent i = new Intent();
		this.activity.setResult(-1, i);
		this.activity.finish();
	}
}
