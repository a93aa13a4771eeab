/*
 * Shows the screen's progress dialog only if progressShowing is still true when run, so a flag
 * cleared before the run skips the show.
 */
package unnamed;

import com.bridania.baby.EditPreferences;

public final class ShowDialogRunnable implements Runnable {
  private EditPreferences preferences;

  public ShowDialogRunnable(EditPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public final void run() {
    if(this.preferences.progressShowing) {
      this.preferences.progressDialog.show();
    }

  }
}
