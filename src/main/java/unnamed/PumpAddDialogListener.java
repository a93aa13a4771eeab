/*
 * Click listener that asks the held pump screen to show its dialog with id 5.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.PumpActivity;

public final class PumpAddDialogListener implements View.OnClickListener {
    public PumpAddDialogListener(final PumpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.showDialog(5);
    }

    private PumpActivity activity;
}
