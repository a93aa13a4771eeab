/*
 * Click handler that makes the stats view's activity handler select type 2, reached through the
 * view's activity field.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.StatsView;

public final class DiapersClickListener implements View.OnClickListener {
	private StatsView statsView;

	public DiapersClickListener(StatsView view) {
		statsView = view;
	}

	@Override
	public final void onClick(View v) {
		statsView.activity.handler.selectType(2);
	}
}
