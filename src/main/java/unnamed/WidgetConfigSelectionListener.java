/*
 * Copies the UUID halves of the EventRow at the selected position into the WidgetConfigActivity's
 * selectedUuidLeast and selectedUuidMost fields. Clearing the selection leaves those fields
 * unchanged.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.widget.WidgetConfigActivity;

public final class WidgetConfigSelectionListener implements AdapterView.OnItemSelectedListener {
    private WidgetConfigActivity activity;
    private ChildRowAdapter adapter;
    
    public WidgetConfigSelectionListener(WidgetConfigActivity activity, ChildRowAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
    
    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Relies on adapter.rows being in the same order as the positions the AdapterView reports.
        EventRow row = (EventRow)adapter.rows.get(position);
        activity.selectedUuidLeast = row.uuidLeast;
        activity.selectedUuidMost = row.uuidMost;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {

    }

}
