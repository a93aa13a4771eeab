/*
 * Dialog button handler with an empty onClick, leaving any dismissal to the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   DismissClickListener() {
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
