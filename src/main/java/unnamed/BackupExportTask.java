package unnamed;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Runs a full backup off the UI thread: it writes a gzip-compressed binary stream of every table's
 * rows to one file and copies referenced files into a directory named after the same start time.
 * Progress goes to the preferences screen's dialog, and the outcome is shown once the task ends.
 */
public final class BackupExportTask extends AsyncTask {

    /**
     * Owning screen, used to show the dialog, toast and progress, and to reach its backupManager
     * for the data.
     */
    private EditPreferences preferences;
    /**
     * Set on the worker thread by runExport and read by onPostExecute: finished false means no
     * message is shown; finished true with succeeded false shows the failure dialog; both true
     * shows the success toast.
     */
    private boolean succeeded = false, finished = false;

    public BackupExportTask(EditPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Runs on the background thread; the Integer it returns is not read by onPostExecute.
     */
    protected final Object doInBackground(Object arg[]) {
        return runExport();
    }

    /**
     * Runs on the UI thread after a run that was not cancelled. A cancelled run reaches
     * onCancelled instead, as AsyncTask does.
     */
    protected final void onPostExecute(Object arg) {
        preferences.progressShowing = false;
        preferences.clearBackupTimestamp();

        if (preferences.progressDialog != null) {
            preferences.progressDialog.hide();
        }

        if (finished) {

            if (!succeeded) {
                new AlertDialog.Builder(preferences).setTitle(R.string.cant_access_sd_export).setMessage(R.string.backup_fail_title)
                        .setNeutralButton(R.string.dismiss, new DismissClickListener()).show();
            } else {
                Toast.makeText(preferences, R.string.backup_success_toast, Toast.LENGTH_SHORT).show();
            }
        }

        // Undoes the keep-screen-on flag set in onPreExecute, whatever the outcome.
        preferences.getListView().setKeepScreenOn(false);
    }

    protected final void onCancelled() {
        EditPreferences.hideProgress(preferences);
    }

    protected final void onProgressUpdate(Object values[]) {
        // Values are {done, total} as published by exportData. The maximum is set before the
        // progress so the bar scales to the full row count.
        Integer progress[] = (Integer[]) values;
        if (preferences.progressDialog != null) {
            preferences.progressDialog.setMax(progress[1].intValue());
            preferences.progressDialog.setProgress(progress[0].intValue());
        }
    }

    /**
     * Shows the progress dialog and keeps the screen on so the device does not sleep during a long
     * export.
     */
    protected final void onPreExecute() {
        EditPreferences.showProgress(preferences, preferences.getResources().getString(R.string.backup_progress_text));
        preferences.getListView().setKeepScreenOn(true);
    }

    /**
     * An early false from exportData (no storage, file not writable, cancelled) leaves finished
     * false, so no message appears. A normal end sets both flags true.
     */
    private Integer runExport() {
        try {
            finished = exportData();
            succeeded = true;
        } catch (IOException e) {
            // On an IOException succeeded stays false while finished becomes true, which makes
            // onPostExecute show the failure dialog.
            Log.e("editablePrefs", "Error exporting", e);
            // After logging, the export is reported as finished without success.
            finished = true;
        }

        return Integer.valueOf(0);
    }


    /**
     * Stream layout: an int tag of 5, the progress total, then six sections (event rows, duties,
     * blocked rows, features, shared rows, buttons), each led by its int row count. A reader must
     * consume the fields in exactly this order and with these types.
     */
    private boolean exportData() throws IOException {
        DataOutputStream output = null;
        File dir = null, fout = null;
        Cursor dutiesCursor = null, blockedEventsCursor = null, featureCursor = null, sharedCursor = null, eventCursor = null;
        boolean cancelled = false;

        try {
            if (!ExportHelper.checkStorageOrNotify(preferences, true, R.string.cant_access_sd_export, R.string.cant_access_sd_export_msg))
                return false;

            // One timestamp names both the stream file and the companion directory, so the two can
            // be matched later.
            long startedAt = System.currentTimeMillis();
            fout = ExportHelper.prepareExportFile(preferences, ".backup.4." + startedAt,
                    R.string.cant_access_sd_export, R.string.cant_access_sd_export, false);

            if (!fout.canWrite())
                return false;

            // Buffered below the gzip layer, so compressed bytes reach the file in blocks rather
            // than one write per field.
            output = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(fout))));

            dir = ExportHelper.prepareExportFile(preferences, Long.toString(startedAt), R.string.cant_access_sd_export,
                    R.string.cant_access_sd_export_msg, true);

            // Only duties and blocked rows feed the progress total; the other sections are written
            // without progress updates.
            dutiesCursor = preferences.backupManager.getAllEvents();
            int dutiesCount = dutiesCursor.getCount();

            blockedEventsCursor = preferences.backupManager.getAllNurseRows();
            int blockedEventsCount = blockedEventsCursor.getCount();

            int total = dutiesCount + blockedEventsCount;
            publishProgress(new Integer[]{0, total});

            int increment = 1;

            // Publishes about 100 updates at most. For example, a total of 250 gives an increment
            // of 2, so an update goes out after every second row. Totals of 100 or less, including
            // 0, keep an increment of 1.
            if (total > 100) {
                increment = (int) ((float) total / 100);
            }

            int done = 0;

            eventCursor = preferences.backupManager.getChildrenOrdered();
            // The rows are read into a list before the cursor is closed, and the loop takes its
            // values from that list.
            List eventRows = EventRow.fromCursor(eventCursor);
            int eventRowsCount = eventCursor.getCount();
            eventCursor.close();

            output.writeInt(5);
            output.writeInt(total);

            output.writeInt(eventRowsCount);

            for (int i = 0; i < eventRowsCount; i++) {
                EventRow eventRow = (EventRow) eventRows.get(i);

                output.writeLong(eventRow.id);
                output.writeLong(eventRow.uuidLeast);
                output.writeLong(eventRow.uuidMost);

                output.writeLong(eventRow.created);
                output.writeLong(eventRow.modified);

                // writeUTF throws on null, so a missing type is stored as an empty string.
                if (eventRow.type == null)
                    eventRow.type = "";
                output.writeUTF(eventRow.type);

                // The notes path itself is not written to the stream. The file it names is copied
                // into the directory under the row's id.
                if (eventRow.notes != null && !eventRow.notes.equals("")) {
                    File src = new File(eventRow.notes);
                    ExportHelper.copyFile(src, new File(dir, Long.toString(eventRow.id)));
                }

                output.writeInt(eventRow.units);
                output.writeLong(eventRow.pausedAt);
                output.writeInt(eventRow.category);

                eventCursor.moveToNext();
            }

            // A new cursor sits before its first row, so it must be positioned before any column
            // is read.
            dutiesCursor.moveToFirst();
            output.writeInt(dutiesCount);

            for (int i = 0; i < dutiesCount; i++) {
                // Cancellation is checked only in the duties and blocked-row loops. Returning here
                // lets the finally block delete what was written so far.
                if (isCancelled()) {
                    // If user cancelled then stop processing
                    cancelled = true;
                    EditPreferences.onBackupFinished(preferences);
                    return false;
                }

                output.writeLong(dutiesCursor.getLong(0));
                output.writeLong(dutiesCursor.getLong(1));
                // Column 2 is skipped. Columns 0, 1 and 3 to 16 are written in index order.
                output.writeLong(dutiesCursor.getLong(3));
                output.writeLong(dutiesCursor.getLong(4));
                writeStringOrEmpty(output, dutiesCursor.getString(5));
                output.writeLong(dutiesCursor.getLong(6));
                output.writeLong(dutiesCursor.getLong(7));
                writeStringOrEmpty(output, dutiesCursor.getString(8));
                output.writeInt(dutiesCursor.getInt(9));
                output.writeLong(dutiesCursor.getLong(10));
                output.writeLong(dutiesCursor.getLong(11));
                output.writeLong(dutiesCursor.getLong(12));
                output.writeLong(dutiesCursor.getLong(13));
                output.writeLong(dutiesCursor.getLong(14));
                output.writeLong(dutiesCursor.getLong(15));
                output.writeFloat(dutiesCursor.getFloat(16));
                dutiesCursor.moveToNext();

                ++done;

                // Checked against the running count across both loops, so the blocked-row loop
                // continues from where the duties count stopped.
                if (done % increment == 0) {
                    publishProgress(new Integer[]{done, total});
                }
            }

            dutiesCursor.close();

            blockedEventsCursor.moveToFirst();
            output.writeInt(blockedEventsCount);

            for (int i = 0; i < blockedEventsCount; i++) {
                if (isCancelled()) {
                    // If user cancelled then stop processing
                    cancelled = true;
                    EditPreferences.onBackupFinished(preferences);
                    return false;
                }

                output.writeLong(blockedEventsCursor.getLong(1));
                output.writeLong(blockedEventsCursor.getLong(2));
                output.writeLong(blockedEventsCursor.getLong(3));
                output.writeLong(blockedEventsCursor.getLong(4));
                output.writeLong(blockedEventsCursor.getLong(5));
                output.writeLong(blockedEventsCursor.getLong(6));
                output.writeLong(blockedEventsCursor.getLong(7));
                output.writeLong(blockedEventsCursor.getLong(8));
                output.writeInt(blockedEventsCursor.getInt(9));
                blockedEventsCursor.moveToNext();

                ++done;

                if (done % increment == 0) {
                    publishProgress(new Integer[]{done, total});
                }
            }

            blockedEventsCursor.close();
            featureCursor = preferences.backupManager.getAllOthers();
            int featuresCount = featureCursor.getCount();
            output.writeInt(featuresCount);

            for (int i = 0; i < featuresCount; i++) {
                // Columns are written in the order 1, 2, 3, 4, 5, 7, 8 and then 6, and a reader
                // must follow that order.
                output.writeLong(featureCursor.getLong(1));
                output.writeLong(featureCursor.getLong(2));

                String name = featureCursor.getString(3);
                if (name == null)
                    name = "";
                output.writeUTF(name);

                output.writeInt(featureCursor.getInt(4));

                String icon = featureCursor.getString(5);
                if (icon == null)
                    icon = "";

                // Only icons stored as absolute paths are copied, under their base name. Any other
                // icon value is written unchanged.
                if (icon.startsWith("/")) {
                    File src = new File(icon);

                    if (src.exists()) {
                        ExportHelper.copyFile(src, new File(dir, src.getName()));
                    } else {
                        // A path whose file is missing is written as an empty icon, so restore
                        // does not look for a file that was never copied.
                        icon = "";
                        Log.e("editablePrefs", "icon not found " + src + " " + name);
                    }
                }

                output.writeUTF(icon);

                output.writeLong(featureCursor.getLong(7));
                output.writeLong(featureCursor.getLong(8));
                output.writeInt(featureCursor.getInt(6));
                featureCursor.moveToNext();
            }

            featureCursor.close();

            sharedCursor = preferences.backupManager.getAllReminders();
            int shared = sharedCursor.getCount();
            output.writeInt(shared);

            for (int i = 0; i < shared; i++) {
                output.writeLong(sharedCursor.getLong(1));
                output.writeLong(sharedCursor.getLong(2));
                output.writeLong(sharedCursor.getLong(3));
                output.writeLong(sharedCursor.getLong(4));
                output.writeLong(sharedCursor.getLong(5));
                output.writeLong(sharedCursor.getLong(6));
                output.writeInt(sharedCursor.getInt(7));
                output.writeInt(sharedCursor.getInt(8));
                sharedCursor.moveToNext();
            }

            sharedCursor.close();

            // Buttons come as a ready-made list instead of a cursor, so there is nothing to
            // position or close.
            ArrayList linkedRows = preferences.backupManager.getButtons();
            int linked = linkedRows.size();

            output.writeInt(linked);

            for (int i = 0; i < linked; i++) {
                ButtonInfo row = (ButtonInfo) linkedRows.get(i);

                output.writeLong(row.createdMillis);
                output.writeLong(row.modifiedMillis);
                output.writeLong(row.childUuidLeast);
                output.writeLong(row.childUuidMost);
                output.writeLong(row.typeUuidLeast);
                output.writeLong(row.typeUuidMost);
                output.writeInt(row.orderIndex);
            }

            // The stream is closed before the rename so the gzip trailer is written first. Setting
            // it to null stops the finally block from closing it again.
            output.close();
            output = null;

            // Runs only after a complete write, so the file under its new name always holds a
            // whole stream. The new name drops the first character of the current name.
            fout.renameTo(new File(fout.getParent(), fout.getName().substring(1)));
        } finally {
            // Close cursors and file streams
            if (dutiesCursor != null)
                dutiesCursor.close();
            if (eventCursor != null)
                eventCursor.close();
            if (featureCursor != null)
                featureCursor.close();
            if (sharedCursor != null)
                sharedCursor.close();
            if (blockedEventsCursor != null)
                blockedEventsCursor.close();

            if (output != null)
                try {
                    // A failure while closing is ignored so that any exception already being
                    // thrown is the one that propagates.
                    output.close();
                } catch (IOException ignored) {
                }

            // A cancelled export leaves no partial backup behind
            if (cancelled) {
                if (fout != null) {
                    fout.delete();
                }

                if (dir != null) {
                    // The directory's files are deleted first because File.delete cannot remove a
                    // directory that is not empty.
                    File files[] = dir.listFiles();

                    for (File file : files) {
                        file.delete();
                    }

                    dir.delete();
                }
            }
        }

        return true;
    }

    /**
     * Writes null and empty strings the same way, as an empty UTF string, so a reader cannot tell
     * them apart.
     */
    private static void writeStringOrEmpty(DataOutputStream output, String value) throws IOException {
        if (value != null && value.length() != 0) {
            output.writeUTF(value);
        } else {
            output.writeUTF("");
        }
    }

}
