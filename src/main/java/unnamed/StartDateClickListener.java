package unnamed;

import android.view.View;

import com.bridania.baby.MyActivity;

/**
 * Start-date button of the entry and timer screens: opens their date picker, dialog 1.
 */
public final class StartDateClickListener implements View.OnClickListener {

    private MyActivity activity;

    public StartDateClickListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(1);
    }
}
