/*
 * Runnable that stores the given SQLite error on the activity through setLastError, then shows
 * dialog 12, in that order.
 */
package unnamed;

import android.database.sqlite.SQLiteException;

import com.bridania.baby.MyActivity;

public final class ShowErrorRunnable implements Runnable {

    private SQLiteException error;

    private MyActivity activity;

    public ShowErrorRunnable(MyActivity activity, SQLiteException error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        MyActivity.setLastError(activity, this.error);
        activity.showDialog(12);
    }
}
