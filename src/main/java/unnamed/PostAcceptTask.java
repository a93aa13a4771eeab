package unnamed;

import android.app.ProgressDialog;

import com.bridania.baby.ImportTrialActivity;
import com.bridania.baby.R;

/**
 * Posted refreshInterval after Accept: shows the progress popup only if the import is still
 * running, so a quick import shows none.
 */
public final class PostAcceptTask implements Runnable
{
    private ImportTrialActivity activity;

    public PostAcceptTask(ImportTrialActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // ImportDoneRunnable clears accepted on this same thread once the import is over.
        if (activity.accepted && !activity.isFinishing())
        {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getString(R.string.import_trial_progress));
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
        }
    }
}
