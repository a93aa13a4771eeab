/*
 * Receives add, update and icon-click events from a type editor and applies them to the held list
 * screen. Adds and updates write to the screen's database and then reset the adapter filter, so
 * the list reloads with the screen's current child and sort order.
 */
package unnamed;

import com.bridania.baby.OtherListActivity;

public final class OtherEntryEditListener implements AddTypeListener {
    public OtherEntryEditListener(final OtherListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdd(final String value, final boolean running, final String iconName) {
        activity.database.insertOtherTimed(value, running, iconName);
        activity.adapter.setFilter(activity.childUuidLeast, activity.childUuidMost, activity.sortOrder);
    }

    @Override
    public final void onUpdate(final String value, final boolean running, final String iconName) {
        // Updates apply only while the screen has a selected item; with none, nothing is written.
        // The in-memory item is changed too, so it matches the database row before the list
        // reloads.
        if (activity.currentItem != null) {
            activity.currentItem.label = value;
            activity.currentItem.running = running;
            activity.currentItem.iconName = iconName;
            activity.database.updateOtherTypeTimed(activity.currentItem.rowId, value, running, iconName);
            activity.adapter.setFilter(activity.childUuidLeast, activity.childUuidMost, activity.sortOrder);
        }
    }

    @Override
    public final void onIconClick() {
        // Dialog id 20 is the one this editor opens for choosing an icon.
        activity.showDialog(20);
    }

    private OtherListActivity activity;
}
