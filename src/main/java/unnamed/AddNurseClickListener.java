/*
 * Click handler on the nursing timer that opens the nursing entry screen for a result, flagged as
 * new and carrying the current child's UUID split into least and most significant longs.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.NurseActivity;
import com.bridania.baby.NurseTimerActivity;

public final class AddNurseClickListener implements View.OnClickListener {

    private NurseTimerActivity activity;

    public AddNurseClickListener(NurseTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent myIntent = new Intent(activity, NurseActivity.class);
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.putExtra("new", true);
        myIntent.putExtra("childUuidLeast", activity.childUuidLeast);
        myIntent.putExtra("childUuidMost", activity.childUuidMost);
        // Same request code 0 as the nap timer's add button, so result handling cannot tell the
        // two apart by code.
        activity.startActivityForResult(myIntent, 0);
    }
}
