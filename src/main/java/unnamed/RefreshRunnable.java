package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

/**
 * Posted a moment after a day is asked for: the spinner shows only if the day is still loading.
 */
public final class RefreshRunnable implements Runnable {

    private ActivitiesView view;

    public RefreshRunnable(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.loadPending && view.progressLayout != null) {
            view.progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
