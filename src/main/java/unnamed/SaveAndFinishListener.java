package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.EntryActivity;

/**
 * saves the entry when the save/done button is pushed and finishes the activity
 */
public final class SaveAndFinishListener implements android.view.View.OnClickListener
{
	public SaveAndFinishListener(EntryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onClick(View v)
	{
		// The end time is brought in line before the entry is saved.
		activity.syncEndTime();
		
		// if the entry is new, we insert, otherwise we update
		if (activity.isNew)
		{
			// isNew is cleared first so a later save updates this entry instead of inserting it
			// again.
			activity.isNew = false;
			activity.insertEntry();
		}
		else
		{
			activity.updateEntry();
		}
		
		activity.visible = false;
		Intent returnIntent = new Intent();
		returnIntent.putExtra("childUuidLeast", activity.childUuidLeast);
		returnIntent.putExtra("childUuidMost", activity.childUuidMost);
		// Always 19 here, whether the entry was inserted or updated.
		activity.setResult(19, returnIntent);
		activity.finish();
	}
	
	private EntryActivity activity;	
}
