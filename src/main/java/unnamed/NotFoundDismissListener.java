package unnamed;

import android.content.DialogInterface;

/**
 * Dismiss button of the backup-not-found dialog; the dialog closes itself.
 */
final class NotFoundDismissListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// nothing to do--dialog dismisses itself
	}
}
