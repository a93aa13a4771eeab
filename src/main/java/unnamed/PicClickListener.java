package unnamed;

import android.view.View;

import com.bridania.baby.AddChildSetupActivity;

/**
 * The child's picture: opens the picture source dialog, 20.
 */
public final class PicClickListener implements View.OnClickListener {

    private AddChildSetupActivity activity;

    public PicClickListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(20);
    }
}
