/*
 * Its run shows a long toast with the backup cancel message, using the held preferences screen as
 * the Context.
 */
package unnamed;

import android.widget.Toast;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.R;

public final class BackupCancelToast implements Runnable {
  private EditPreferences preferences;

  public BackupCancelToast(EditPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public final void run() {
    // The preferences screen serves as the Context.
    Toast.makeText(this.preferences, R.string.backup_cancel_toast, Toast.LENGTH_LONG).show();
  }
}
