/*
 * Advances activity.dateSpan by one and reapplies it with applyNightMode. No upper bound is
 * checked here.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.bridania.baby.ShareActivity;

public final class ShareNextPageListener implements OnClickListener {

  private ShareActivity activity;

  public ShareNextPageListener(ShareActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    activity.dateSpan++;
    activity.applyNightMode();
  }

}
