/*
 * Turns a reminder on or off: it sets the row's active flag and then has ReminderScheduler create
 * the reminder from the list screen's database and the updated row.
 */
package unnamed;

import com.bridania.baby.ReminderListActivity;

public final class ReminderToggleListener {
    public ReminderToggleListener(final ReminderListActivity activity) {
        this.activity = activity;
    }

    public final void setActive(final ReminderRecord row, final boolean isChecked) {
        row.active = isChecked;
        ReminderScheduler.createReminder(activity, activity.database, row);
    }

    private ReminderListActivity activity;
}
