/*
 * Click listener on the pump timer screen that starts the pump entry screen for a result, with
 * request code 0.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.PumpActivity;
import com.bridania.baby.PumpTimerActivity;

public final class PumpTimerAddListener implements View.OnClickListener {
    public PumpTimerAddListener(final PumpTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // launch the manual input for pump
        final Intent intent = new Intent(activity, PumpActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The entry screen gets "new" set to true and the child's uuid halves, but no session or
        // entry id.
        intent.putExtra("new", true);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        activity.startActivityForResult(intent, 0);
    }

    private PumpTimerActivity activity;
}
