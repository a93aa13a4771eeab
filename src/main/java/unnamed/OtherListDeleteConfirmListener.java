/*
 * Dialog listener for confirming deletion of the list screen's selected type: it deletes the icon
 * file, deletes the type and its dependents, then reloads the list.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.OtherListActivity;

public final class OtherListDeleteConfirmListener implements DialogInterface.OnClickListener {
    public OtherListDeleteConfirmListener(final OtherListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // With no selected item the click does nothing; the icon file is removed before the
        // database rows.
        if (activity.currentItem != null) {
            BitmapUtil.deleteFile(activity.currentItem.iconName);
            activity.database.deleteTypeCascade(activity.currentItem.startTime, activity.currentItem.endTime);
            activity.adapter.setFilter(activity.childUuidLeast, activity.childUuidMost, activity.sortOrder);
        }
    }

    private OtherListActivity activity;
}
