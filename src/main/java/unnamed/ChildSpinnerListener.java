package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.EntryActivity;

/**
 * spinner listener that stores the newly selected child and sets it as the
 * activity result
 */
public final class ChildSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener
{
	public ChildSpinnerListener(EntryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// position indexes childAdapter.rows, which must hold EventRow objects in spinner order.
		EventRow row = (EventRow) activity.childAdapter.rows.get(position);
		
		activity.childUuidLeast = row.uuidLeast;
		activity.childUuidMost = row.uuidMost;
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("childUuidLeast", activity.childUuidLeast);
		returnIntent.putExtra("childUuidMost", activity.childUuidMost);
		// Result code 20 for a new entry, 19 otherwise; SaveAndFinishListener always uses 19 and
		// CancelListener uses 20.
		activity.setResult(activity.isNew ? 20 : 19, returnIntent);
	}
	
	@Override
	public final void onNothingSelected(android.widget.AdapterView adapterview)
	{
	}
	
	private EntryActivity activity;
}
