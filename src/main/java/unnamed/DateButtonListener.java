package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

/**
 * The date of a day list opens the date dialog (3) of its screen.
 */
public final class DateButtonListener implements View.OnClickListener {

    private ActivitiesView view;

    public DateButtonListener(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.activity != null) {
            view.activity.showDialog(3);
        }
    }
}
