/*
 * Confirmation handler that deletes the selected medicine's file and its type records, then
 * rebuilds the medicine list for the current child.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MedListActivity;

public final class DeleteMedConfirmListener implements DialogInterface.OnClickListener {

    private MedListActivity activity;

    public DeleteMedConfirmListener(MedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no selected row, nothing is deleted and the list is not reloaded.
        if (activity.selectedMed != null) {
            BitmapUtil.deleteFile(activity.selectedMed.unitText);
            activity.database.deleteTypeCascade(activity.selectedMed.medId, activity.selectedMed.timestamp);
            // The reload rebuilds every row from the database, so the deleted medicine disappears
            // from the list.
            activity.adapter.setChildAndReload(activity.childUuidLeast, activity.childUuidMost);
        }
    }
}
