/*
 * Runnable that dismisses the activity's dialog 14, swallowing any exception, for example when
 * that dialog is not currently managed.
 */
package unnamed;

import com.bridania.baby.MyActivity;

public final class DismissDialog14Runnable implements Runnable {

    private MyActivity activity;

    public DismissDialog14Runnable(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.dismissDialog(14);
        } catch (Exception e) {
        }
    }
}
