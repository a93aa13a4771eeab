/*
 * Click handler that makes the stats view's activity handler select type 0, reached through the
 * view's activity field.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.StatsView;

public final class AllTypesClickListener implements View.OnClickListener {
	private StatsView statsView;

	public AllTypesClickListener(StatsView view) {
		statsView = view;
	}

	@Override
	public final void onClick(View v) {
		statsView.activity.handler.selectType(0);
	}
}
