/*
 * Opens the bottle screen's dialog with id 5 each time the attached view is clicked.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.Bottle2;

public final class BottleDialogClickListener implements View.OnClickListener {
    private Bottle2 bottle;

    public BottleDialogClickListener(final Bottle2 bottle) {
        this.bottle = bottle;
    }

    @Override
    public final void onClick(final View view) {
        this.bottle.showDialog(5);
    }
}
