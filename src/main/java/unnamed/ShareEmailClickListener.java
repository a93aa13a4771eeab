/*
 * Shows a cancelable progress dialog and checks that storage is available. If it is, the export
 * starts on a new thread with ActivityExporter, using the selected format index.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.bridania.baby.R;
import com.bridania.baby.ShareActivity;

public final class ShareEmailClickListener implements OnClickListener {

  private ShareActivity activity;

  public ShareEmailClickListener(ShareActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    // The dialog is created once with its cancel listener and reused on later clicks.
    if (activity.progressDialog == null) {
      activity.progressDialog = new ProgressDialog(activity);
      activity.progressDialog.setCancelable(true);
      activity.progressDialog.setMessage(activity.getString(R.string.stats_popup_email));
      activity.progressDialog.setOnCancelListener(new ShareCancelListener(activity));
    }
    activity.progressDialog.show();
    // The format index is read before the storage check, so it reflects the spinner at the moment
    // of the click.
    int format = activity.formatSpinner.getSelectedItemPosition();
    if (!ExportHelper.checkStorageOrNotify(activity, true, R.string.cant_access_sd_title, R.string.cant_access_sd_msg)) {
      // Storage not available; hide the progress dialog
      if (activity.progressDialog != null) {
        // The dialog is hidden, not dismissed, so the same instance is shown again on the next
        // click.
        activity.progressDialog.hide();
      }
      return;
    }
    activity.cancelRequested = true;
    // The new thread's reference is kept in the activity.
    activity.loadThread = new Thread(new ActivityExporter(activity, format));
    activity.loadThread.start();
  }

}
