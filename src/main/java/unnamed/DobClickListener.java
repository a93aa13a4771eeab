package unnamed;

import android.view.View;

import com.bridania.baby.AddChildSetupActivity;

/**
 * The birth date button: opens the date picker, dialog 1.
 */
public final class DobClickListener implements View.OnClickListener {

    private AddChildSetupActivity activity;

    public DobClickListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(1);
    }
}
