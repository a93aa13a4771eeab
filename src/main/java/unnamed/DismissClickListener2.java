package unnamed;

import android.content.DialogInterface;

/**
 * android ignore/dismiss dialog listener
 */
final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// nothing to do--dialog dismisses itself
	}
}
