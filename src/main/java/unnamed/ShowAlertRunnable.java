/*
 * Shows an alert with the stored title and message string ids and a dismiss button whose listener
 * does nothing; as it shows a dialog, run it on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.bridania.baby.R;

public final class ShowAlertRunnable implements Runnable {
	private Activity activity;
	private int titleRes;
	private int messageRes;

	public ShowAlertRunnable(Activity pActivity, int pTitleRes, int pMessageRes) {
		activity = pActivity;
		this.titleRes = pTitleRes;
		this.messageRes = pMessageRes;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes).setNeutralButton(R.string.dismiss, new DismissClickListener3()).show();
	}
}
