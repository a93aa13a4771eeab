/*
 * Click handler for an entry screen: it sets result code 20 with an empty intent, carrying no
 * child extras, and finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.EntryActivity;

public final class CancelListener implements android.view.View.OnClickListener
{
	public CancelListener(EntryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		Intent returnIntent = new Intent();
		activity.setResult(20, returnIntent);
		activity.finish();
	}

	private EntryActivity activity;
}
