/*
 * Posted when the chosen range has no entries. It shows an alert with a title, a message and a
 * Dismiss button, then hides the progress dialog, if any, because the exporter returns early
 * without posting the toast runnable.
 */
package unnamed;

import android.app.AlertDialog;

import com.bridania.baby.R;

final class NoDataDialogRunnable implements Runnable
{
    private ActivityExporter exporter;

    NoDataDialogRunnable(ActivityExporter exporter)
    {
        this.exporter = exporter;
    }

    @Override
    public final void run()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(exporter.activity);
        builder.setTitle(R.string.no_email_activity_data_title)
                .setMessage(R.string.no_email_activity_data_text)
                .setNeutralButton(R.string.dismiss, new NoOpClickListener2())
                .show();
        if (exporter.activity.progressDialog != null)
            exporter.activity.progressDialog.hide();
    }
}
