package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.GrowthEntryActivity;

/**
 * "Yes" of the before-birth question: the date picked before the birth date is kept.
 */
public final class BeforeDobYesListener implements DialogInterface.OnClickListener {

    private GrowthEntryActivity activity;

    public BeforeDobYesListener(GrowthEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GrowthEntryActivity.continueWithDate(activity);
    }
}
