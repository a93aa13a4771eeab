/*
 * Calls ShareActivity.buildDeviceInfo when the progress dialog is cancelled.
 * ShareEmailClickListener attaches it to the dialog it creates.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.bridania.baby.ShareActivity;

final class ShareCancelListener implements OnCancelListener {

  private ShareActivity activity;

  ShareCancelListener(ShareActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.buildDeviceInfo();
  }

}
