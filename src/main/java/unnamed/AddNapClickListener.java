/*
 * Click handler on the nap timer that opens the nap entry screen for a result, marked with "new"
 * set to true and carrying the current child's UUID as its two long halves.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.Nap3;
import com.bridania.baby.NapTimerActivity;

public final class AddNapClickListener implements View.OnClickListener {

    private NapTimerActivity activity;

    public AddNapClickListener(NapTimerActivity napTimerActivity) {
        this.activity = napTimerActivity;
    }

    @Override
    public final void onClick(View view) {
        // The timer activity's animation flag is cleared before the nap screen starts.
        activity.showAnimation = false;

        Intent myIntent = new Intent(activity, Nap3.class);
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.putExtra("new", true);
        myIntent.putExtra("childUuidLeast", activity.childUuidLeast);
        myIntent.putExtra("childUuidMost", activity.childUuidMost);
        // Request code 0 is what the timer activity receives back when the nap screen returns.
        activity.startActivityForResult(myIntent, 0);
    }
}
