package unnamed;

import android.view.View;

import com.bridania.baby.MyActivity;

/**
 * Start-time button of the entry and timer screens: opens their start-time picker, dialog 2.
 */
public final class StartTimeClickListener implements View.OnClickListener {

    private MyActivity activity;

    public StartTimeClickListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(2);
    }
}
