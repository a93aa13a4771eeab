/*
 * Dialog button handler that starts a restore on the preferences screen: it records the current
 * time under backupAt, stops the sync service, and then runs a new RestoreTask.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.sync.SyncService;

public final class BackupClickListener implements DialogInterface.OnClickListener {
  private EditPreferences preferences;

  public BackupClickListener(EditPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.preferences.backupManager = BabyTrackerDatabase.getInstance(this.preferences);
    SharedPreferences.Editor editor = this.preferences.prefs.edit();
    editor.putLong("backupAt", System.currentTimeMillis());
    // commit writes synchronously, so the timestamp is saved before the service is stopped and the
    // task starts.
    editor.commit();
    this.preferences.stopService(new Intent(this.preferences, SyncService.class));
    this.preferences.restoreTask = new RestoreTask(this.preferences);
    // The task is kept on the screen so CancelTasksClickListener can later cancel it.
    this.preferences.restoreTask.execute(new Void[0]);
  }
}
