package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.AddChildSetupActivity;

/**
 * "No more children": the setup is done.
 */
public final class SaveDialogNoListener implements DialogInterface.OnClickListener {

    private AddChildSetupActivity activity;

    public SaveDialogNoListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult();
    }
}
