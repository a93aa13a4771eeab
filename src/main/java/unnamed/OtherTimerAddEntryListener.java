/*
 * Click listener on the timer screen that opens the entry screen for a new entry. It passes the
 * child's uuid halves and the timer's type id as "otherId", and starts it for a result with
 * request code 0.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherTimerActivity;

public final class OtherTimerAddEntryListener implements View.OnClickListener {
    public OtherTimerAddEntryListener(final OtherTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(activity, OtherEntryActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        intent.putExtra("otherId", activity.typeId);
        intent.putExtra("new", true);
        activity.startActivityForResult(intent, 0);
    }

    private OtherTimerActivity activity;
}
