/*
 * Handles a choice from the button type list: the chosen type replaces the one in the pending
 * slot, and if that type already sat in another slot, the old type moves there. Both changes are
 * written to the database for the current child; when the slot passes the column check, the grid,
 * the changed buttons, their records and the widgets are refreshed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.Main4;

public final class ReorderMedListener implements DialogInterface.OnClickListener {

    private Main4 activity;

    public ReorderMedListener(Main4 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A value of -1 means no slot is pending; otherwise slots are 1-based, so slot 3 maps to
        // list index 2.
        if (Main4.getButtonPressed(activity) == -1)
            return;

        int position = Main4.getButtonPressed(activity) - 1;

        ButtonInfo newButton = (ButtonInfo) Main4.getChoiceAdapter(activity)
                .getItem(which);
        ButtonInfo oldButton = (ButtonInfo) Main4.getEntries(activity).get(position);

        Main4.getEntries(activity).set(position, newButton);

        // The database is keyed by the 1-based slot, not the list index.
        activity.database.updateButtonType(activity.childUuidLeast,
                activity.childUuidMost, newButton.typeUuidLeast,
                newButton.typeUuidMost, Main4.getButtonPressed(activity));

        // If the chosen type was already in another slot, move the old type there
        int index = -1;
        for (int i = 0; i < Main4.getEntries(activity).size(); i++) {
            if (i != position) {
                ButtonInfo compareButton = (ButtonInfo) Main4.getEntries(activity)
                        .get(i);
                if (compareButton.typeUuidLeast == newButton.typeUuidLeast
                        && compareButton.typeUuidMost == newButton.typeUuidMost) {
                    // With slots 1=A and 2=B, choosing B for slot 1 writes B to slot 1, then finds
                    // B at index 1 and writes A to slot 2, swapping them.
                    activity.database.updateButtonType(activity.childUuidLeast,
                            activity.childUuidMost, oldButton.typeUuidLeast,
                            oldButton.typeUuidMost, i + 1);
                    Main4.getEntries(activity).set(i, oldButton);
                    index = i;
                    break;
                }
            }
        }

        if (position <= Main4.getColumnCount(activity)) {
            // Show new positions
            activity.buildEntries(activity.getResources());
            Main4.getGridAdapter(activity).replaceItems(Main4.getEntries(activity),
                    Main4.getColumnCount(activity));

            Main4.refreshButtonAt(activity, position);
            Main4.loadRecordFor(activity, position);

            // The swapped slot is refreshed only when it lies below the column count.
            if (index != -1 && index < Main4.getColumnCount(activity)) {
                Main4.refreshButtonAt(activity, index);
                Main4.loadRecordFor(activity, index);
            }

            WidgetUpdater.updateWidgetsFor(activity, activity.database,
                    activity.prefs, activity.defaultPrefs,
                    activity.childUuidLeast, activity.childUuidMost);
        }
    }
}
