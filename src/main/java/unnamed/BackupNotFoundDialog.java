/*
 * Runnable that shows a not-found alert over the restore task's activity, with a single dismiss
 * button; RestoreTask posts it through runOnUiThread, so the dialog is built on the UI thread.
 */
package unnamed;

import android.app.AlertDialog;

import com.bridania.baby.R;

final class BackupNotFoundDialog implements Runnable
{
    private RestoreTask task;

    BackupNotFoundDialog(RestoreTask task)
      {
        this.task = task;
      }

    public final void run()
      {
        new AlertDialog.Builder(this.task.prefs).setTitle(R.string.backup_fail_not_found_title)
                .setMessage(R.string.backup_fail_not_found_text)
                .setNeutralButton(R.string.dismiss, new NotFoundDismissListener()).show();
      }
}
