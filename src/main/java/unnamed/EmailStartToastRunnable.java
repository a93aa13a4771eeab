/*
 * Posted at the end of each export that found data, whether or not the share went ahead. It shows
 * a long "starting email" toast and hides the progress dialog if one was created.
 */
package unnamed;

import android.widget.Toast;

import com.bridania.baby.R;

final class EmailStartToastRunnable implements Runnable
{
    private ActivityExporter exporter;

    EmailStartToastRunnable(ActivityExporter exporter)
    {
        this.exporter = exporter;
    }

    @Override
    public final void run()
    {
        Toast.makeText(exporter.activity, R.string.starting_email, Toast.LENGTH_LONG).show();
        if (exporter.activity.progressDialog != null)
            exporter.activity.progressDialog.hide();
    }
}
