/*
 * Upgrades the stored data in the background. onPreExecute prepares a non-cancelable progress
 * dialog but only schedules startRunnable after refreshInterval. doInBackground copies the
 * database under the tag "upgrade", migrates it, and saves versionCode under "version".
 * onPostExecute clears the upgrading flag, hides the dialog, runs the migration again and moves to
 * the next screen.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;
import com.bridania.baby.StartActivity;

public final class UpgradeTask extends AsyncTask<Object, Void, Object>
{
    private StartActivity activity;

    public UpgradeTask(StartActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        AppUtil.copyDatabase(activity, "upgrade");

        activity.migrateDatabase();

        // Update the version code
        SharedPreferences.Editor edit = activity.sharedPrefs.edit();
        // The version is saved only after the copy and migration return, so an exception in either
        // leaves the old version stored.
        edit.putInt("version", activity.versionCode);
        edit.commit();

        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The flag is cleared before the dialog is hidden, so a later StartDialogRunnable check
        // won't show the dialog again.
        activity.upgrading = false;
        if (activity.progressDialog != null)
            activity.progressDialog.hide();
        
        activity.migrateDatabase();

        activity.routeToNextScreen(true);
    }

    @Override
    protected final void onPreExecute()
    {
        if (activity.progressDialog == null)
        {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage(activity.getResources().getString(R.string.upgrading_database));
        }
        activity.handler5.postDelayed(activity.startRunnable, MyActivity.refreshInterval);
    }
}
