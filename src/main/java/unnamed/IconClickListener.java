/*
 * Forwards a tap on the dialog's icon to its listener's onIconClick; the listener is read at tap
 * time.
 */
package unnamed;

import android.view.View;

final class IconClickListener implements View.OnClickListener {

    private AddTypeDialog dialog;

    IconClickListener(AddTypeDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        dialog.listener.onIconClick();
    }

}
