/*
 * Runnable that shows dialog 15 on the given activity.
 */
package unnamed;

import com.bridania.baby.MyActivity;

public final class ShowDialog15Runnable implements Runnable {

    private MyActivity activity;

    public ShowDialog15Runnable(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showDialog(15);
    }
}
