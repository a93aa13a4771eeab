package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

/**
 * The next arrow of a day list: the day span scrolls to its right page, the day after.
 */
public final class NextDateListener implements View.OnClickListener {

    private ActivitiesView view;

    public NextDateListener(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.activity != null) {
            view.activity.getSpan().scrollToPage(2);
        }
    }
}
