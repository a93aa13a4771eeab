/*
 * Empty dialog click handler, so the button only triggers the dialog's default dismissal.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
