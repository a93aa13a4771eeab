/*
 * Moves activity.dateSpan back by one and reapplies it with applyNightMode. No lower bound is
 * checked here, so values below zero are passed on.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.bridania.baby.ShareActivity;

public final class SharePreviousPageListener implements OnClickListener {

  private ShareActivity activity;

  public SharePreviousPageListener(ShareActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    activity.dateSpan--;
    activity.applyNightMode();
  }

}
