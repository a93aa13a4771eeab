/*
 * Runnable that asks the activity to show dialog 13.
 */
package unnamed;

import com.bridania.baby.MyActivity;

public final class ShowDialog13Runnable implements Runnable {

    private MyActivity activity;

    public ShowDialog13Runnable(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showDialog(13);
    }
}
