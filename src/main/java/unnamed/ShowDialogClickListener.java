/*
 * Click handler that asks its TimerActivity to show dialog 4 through showDialog, whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.TimerActivity;

public final class ShowDialogClickListener implements View.OnClickListener {

    private TimerActivity activity;
    
    public ShowDialogClickListener(TimerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        activity.showDialog(4);
    }
    
}
