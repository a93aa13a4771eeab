/*
 * Async task whose background step runs the activity's static license check; onPreExecute first
 * shows dialog 14 on the UI thread, and the task returns null without any onPostExecute of its
 * own.
 */
package unnamed;

import android.os.AsyncTask;

import com.bridania.baby.MyActivity;

public final class BackgroundTask extends AsyncTask {

    private MyActivity activity;

    public BackgroundTask(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {
        MyActivity.runLicenseCheck(this.activity);
        return null;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.showDialog(14);
    }
}
