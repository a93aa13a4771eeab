/*
 * Dialog button handler that ends the activity with a result.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridania.baby.MyActivity;

public final class FinishWithResultListener implements DialogInterface.OnClickListener {

    private MyActivity activity;

    public FinishWithResultListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent resultData = new Intent();
        // The caller receives result code 21 with an empty intent; the activity finishes right
        // after.
        activity.setResult(21, resultData);
        activity.finish();
    }
}
