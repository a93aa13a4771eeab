/*
 * Reacts to a spinner selection whose position differs from activity.period: it stores the new
 * period, resets dateSpan to 0 and calls applyNightMode. Reselecting the current position changes
 * nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.bridania.baby.ShareActivity;

public final class ShareChoiceSelectedListener implements OnItemSelectedListener {

  private ShareActivity activity;

  public ShareChoiceSelectedListener(ShareActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView av, View v, int position, long id) {
    if (position != activity.period) {
      // Reset date span and reapply
      activity.period = position;
      activity.dateSpan = 0;
      activity.applyNightMode();
    }
  }

  /**
   * The current period and date span stay as they are.
   */
  @Override
  public final void onNothingSelected(AdapterView arg0) {
    // Do nothing
  }

}
