/*
 * Runnable that shows the activity's dialog 13.
 */
package unnamed;

import com.bridania.baby.MyActivity;

public final class ShowDialog13BRunnable implements Runnable {

    private MyActivity activity;

    public ShowDialog13BRunnable(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showDialog(13);
    }
}
