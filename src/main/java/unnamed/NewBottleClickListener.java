/*
 * Opens Bottle2 in new-entry mode for the timer activity's current child, passing the child's id
 * as two longs. It starts the screen for a result with request code 0, so the outcome comes back
 * to BottleTimerActivity.onActivityResult.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.Bottle2;
import com.bridania.baby.BottleTimerActivity;

public final class NewBottleClickListener
    implements View.OnClickListener
{
    private BottleTimerActivity activity;
    
    public NewBottleClickListener(final BottleTimerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(this.activity, Bottle2.class);
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra("new", true);
        intent.putExtra("childUuidLeast", this.activity.childUuidLeast);
        intent.putExtra("childUuidMost", this.activity.childUuidMost);
        this.activity.startActivityForResult(intent, 0);
    }
}
