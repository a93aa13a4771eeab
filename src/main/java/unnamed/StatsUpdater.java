/*
 * Runnable that DbThread posts to the view's handler once a calculation is done: it shows the
 * empty view when days is zero, otherwise fills the adapter with one typed copy of the stats per
 * shown row, and hides the progress layout either way.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.StatsView;

import java.util.ArrayList;

final class StatsUpdater implements Runnable {

    private DbThread owner;
    private StatsRequest request;
    
    StatsUpdater(DbThread owner, StatsRequest request) {
        this.owner = owner;
        this.request = request;
    }
    
    @Override
    public final void run() {
        StatsView view = owner.view;
        // dayCount receives the request's range type, not a count of days.
        view.stats.dayCount = request.rangeType;
        view.running = false;
        // Zero days means no data, whatever the other fields hold.
        if (view.stats.days == 0L) {
            view.emptyView.setVisibility(View.VISIBLE);
            view.contentView.setVisibility(View.INVISIBLE);
        } else {
            view.contentView.setVisibility(View.VISIBLE);
            view.emptyView.setVisibility(View.INVISIBLE);
            // One row per entry of rowOrder that the page's type filter shows, in that order.
            ArrayList list = new ArrayList(view.rowOrder.length);
            for (int i = 0; i < view.rowOrder.length; i++) {
                if (view.showsType(view.rowOrder[i]))
                    list.add(view.stats.copyWithType(view.rowOrder[i]));
            }
            view.adapter.setItems(list);
        }
        view.progressLayout.setVisibility(View.INVISIBLE);
    }
    
}
