package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.GrowthEntryActivity;

/**
 * "No" of the before-birth question: the picker's calendar goes back to the entry's date.
 */
public final class BeforeDobNoListener implements DialogInterface.OnClickListener {

    private GrowthEntryActivity activity;

    public BeforeDobNoListener(GrowthEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startCalendar.setTimeInMillis(activity.getStartTime());
    }
}
