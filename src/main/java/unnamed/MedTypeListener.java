/*
 * Handles the add-medicine dialog: a new medicine is inserted with its name and unit text, an edit
 * renames the selected row and changes its icon text, and an icon tap opens dialog 20. Inserts and
 * edits then reload the list for the current child.
 */
package unnamed;

import com.bridania.baby.MedListActivity;

public final class MedTypeListener implements AddTypeListener {

    private MedListActivity activity;

    public MedTypeListener(MedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdd(String medName, boolean enabled, String unitText) {
        activity.database.insertMedicineOther(medName, unitText);
        activity.adapter.setChildAndReload(activity.childUuidLeast, activity.childUuidMost);
    }

    @Override
    public final void onUpdate(String name, boolean monitored, String icon) {
        // Edits need a selected row; the in-memory row changes before the database, and the reload
        // then rebuilds every row.
        if (activity.selectedMed != null) {
            activity.selectedMed.name = name;
            activity.selectedMed.unitText = icon;
            activity.database.updateOtherType(activity.selectedMed.id, name, icon);
            activity.adapter.setChildAndReload(activity.childUuidLeast, activity.childUuidMost);
        }
    }

    @Override
    public final void onIconClick() {
        activity.showDialog(20);
    }
}
