package unnamed;

import com.bridania.baby.ImportTrialActivity;

/**
 * Posted by TrialWorker when the import is over: closes the progress popup and the screen, and
 * StartActivity routes on from its result.
 */
public final class ImportDoneRunnable implements Runnable
{
    private ImportTrialActivity activity;

    public ImportDoneRunnable(ImportTrialActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.accepted = false;
        if (activity.progressDialog != null)
        {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        activity.finish();
    }
}
