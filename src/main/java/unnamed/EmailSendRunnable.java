/*
 * Posted by ActivityExporter once the report file is written. It clears the screen's cancel flag
 * and shares the file. The subject is the app name plus the "activity" text. The MIME type is
 * message/rfc822 for format 0 (HTML) and text/csv for CSV. The chooser text is the localized
 * "email".
 */
package unnamed;

import com.bridania.baby.R;

import java.io.File;

final class EmailSendRunnable implements Runnable
{
    private ActivityExporter exporter;
    private File file;

    EmailSendRunnable(ActivityExporter exporter, File file)
    {
        this.exporter = exporter;
        this.file = file;
    }

    @Override
    public final void run()
    {
        exporter.activity.cancelRequested = false;
        ExportHelper.shareFile(exporter.activity.getResources().getString(R.string.app_name) + " "
                        + exporter.activity.getResources().getString(R.string.activity), file,
                exporter.exportFormat == 0 ? "message/rfc822" : "text/csv",
                exporter.activity.getResources().getText(R.string.email).toString(), 
                exporter.activity);
    }
}
