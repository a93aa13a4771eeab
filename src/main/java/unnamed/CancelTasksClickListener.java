/*
 * Dialog button handler that cancels the screen's restore and backup tasks, then resets the
 * progress dialog to zero. A task is cancelled only when it exists and has not finished.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bridania.baby.EditPreferences;

public final class CancelTasksClickListener implements DialogInterface.OnClickListener {
  private EditPreferences preferences;

  public CancelTasksClickListener(EditPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if(this.preferences.restoreTask != null && this.preferences.restoreTask.getStatus() != AsyncTask.Status.FINISHED) {
      // Passing true asks the task to interrupt its running thread, not only to skip the result.
      this.preferences.restoreTask.cancel(true);
    }

    if(this.preferences.backupTask != null && this.preferences.backupTask.getStatus() != AsyncTask.Status.FINISHED) {
      this.preferences.backupTask.cancel(true);
    }

    this.preferences.progressDialog.setProgress(0);
  }
}
