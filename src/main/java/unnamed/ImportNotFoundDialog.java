/*
 * Runnable that RestoreTask posts through runOnUiThread when no readable backup file is found; it
 * shows the not-found alert with a dismiss button backed by DismissClickListener2.
 */
package unnamed;

import android.app.AlertDialog;

import com.bridania.baby.R;

final class ImportNotFoundDialog implements Runnable
{
    private RestoreTask task;

    ImportNotFoundDialog(RestoreTask task)
      {
        this.task = task;
      }

    public final void run()
      {
        new AlertDialog.Builder(this.task.prefs).setTitle(R.string.backup_fail_not_found_title)
                .setMessage(R.string.backup_fail_not_found_text)
                .setNeutralButton(R.string.dismiss, new DismissClickListener2()).show();
      }
}
