package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

/**
 * The previous arrow of a day list: the day span scrolls to its left page, the day before.
 */
public final class PrevDateListener implements View.OnClickListener {

    private ActivitiesView view;

    public PrevDateListener(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.activity != null) {
            view.activity.getSpan().scrollToPage(0);
        }
    }
}
