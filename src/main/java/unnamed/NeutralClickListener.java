/*
 * Dialog button listener with an empty body; the AlertDialog closes itself after the click.
 */
package unnamed;

import android.content.DialogInterface;

public final class NeutralClickListener implements android.content.DialogInterface.OnClickListener
{
	@Override public final void onClick(DialogInterface dialog, int w)
	{
		// do nothing
	}
}
