/*
 * Shows the loading progress popup on the stats view, but only if its running flag is still set
 * when run.
 */
package unnamed;

import com.bridania.baby.R;
import com.bridania.baby.StatsView;

public final class LoadingPopupRunnable implements Runnable {
	private StatsView statsView;

	public LoadingPopupRunnable(StatsView view) {
		statsView = view;
	}

	@Override
	public final void run() {
		if(statsView.running)
			statsView.showProgress(R.string.stats_popup_loading);
	}
}
