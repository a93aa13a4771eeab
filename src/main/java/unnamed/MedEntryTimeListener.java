/*
 * Receives a chosen length, stores it on the activity's reminder, reveals the reminder length
 * button and then has the activity refresh that button's text, in that order.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

public final class MedEntryTimeListener implements LengthSetListener {

    private MedEntryActivity activity;

    public MedEntryTimeListener(MedEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLengthSet(long length) {
        activity.reminder.length = length;

        activity.reminderLengthButton.setVisibility(View.VISIBLE);

        activity.updateReminderLengthText();
    }
}
