package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.AddChildSetupActivity;

/**
 * "Add another child": clears the form for the next child. The saved child's picture file stays.
 */
public final class SaveDialogYesListener implements DialogInterface.OnClickListener {

    private AddChildSetupActivity activity;

    public SaveDialogYesListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.birthTime = 0;
        activity.picUri = null;
        activity.sex = 0;
        activity.nameEdit.setText("");
        activity.populate(null, 0, null, 0);
    }
}
