/*
 * Its run shows a long toast with the restore cancel message, using the held preferences screen as
 * the Context. The constructor is package-private.
 */
package unnamed;

import android.widget.Toast;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.R;

public final class RestoreCancelToast implements Runnable {
  private EditPreferences preferences;

  RestoreCancelToast(EditPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public final void run() {
    // The preferences screen serves as the Context.
    Toast.makeText(this.preferences, R.string.restore_cancel_toast, Toast.LENGTH_LONG).show();
  }
}
