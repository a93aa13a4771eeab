/*
 * Restores the app database from the newest backup file in a package-named folder on external
 * storage, as an AsyncTask. onPreExecute shows a progress dialog and keeps the screen on. The
 * background step picks the file, snapshots every current uuid, and replays a gzip stream into the
 * child, data, nurse, other, reminders and buttons tables inside one transaction. After that it
 * rebuilds the deleted table from the snapshot and reschedules alarms. onPostExecute hides
 * progress and reports through the result and restored fields, which the background thread sets;
 * not-found dialogs are posted to the UI thread from inside the background step.
 */
package unnamed;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class RestoreTask extends AsyncTask
{
    /**
     * The activity used as context for dialogs, toasts and the files dir; it also supplies
     * progressDialog, backupManager and handler.
     */
    final EditPreferences prefs;
    /**
     * 0 means restored, 1 means cancelled while reading children, 2 means storage unavailable or
     * no usable file; it stays 0 when an exception is thrown.
     */
    private int result;
    /**
     * True whenever restoreFromBackup returned without throwing, even when it returned 2.
     */
    private boolean restored;


    RestoreTask(EditPreferences prefs)
      {
        this.result = 0;
        this.restored = false;
        this.prefs = prefs;
      }

    @Override
    protected final Object doInBackground(Object[] parameters)
      {
        return restoreInBackground();
      }

    @Override
    protected final void onPostExecute(Object results)
      {
        this.prefs.progressShowing = false;
        // readBackupFile also clears the timestamp on cancel, before returning 1.
        this.prefs.clearBackupTimestamp();

        if (this.prefs.progressDialog != null)
            {
                this.prefs.progressDialog.hide();
            }

        // restored is false only after an exception, which restoreInBackground has already logged.
        if (!this.restored)
            {
                EditPreferences prefs = this.prefs;

                new AlertDialog.Builder(prefs).setTitle(R.string.cant_access_sd_export)
                        .setMessage(R.string.restore_fail_title)
                        .setNeutralButton(R.string.dismiss, new CancelClickListener()).show();
            }
        else if (this.result == 0)
            {
                // Only result 0 gets a toast; result 2 already posted its own dialog and result 1
                // posted a cancel toast.
                Toast.makeText(this.prefs, R.string.restore_success_toast, Toast.LENGTH_SHORT).show();
            }

        // Undoes the setKeepScreenOn(true) from onPreExecute.
        this.prefs.getListView().setKeepScreenOn(false);
      }

    @Override
    protected final void onCancelled()
      {
        EditPreferences.hideProgress(this.prefs);
      }

    @Override
    protected final void onProgressUpdate(Object[] progress1)
      {
        // Arrays come from publishProgress in readBackupFile as {processed, total}.
        Integer[] progress = (Integer[]) progress1;

        if (this.prefs.progressDialog != null)
            {
                // The max is set before the progress, so the new value is measured against this
                // file's total.
                this.prefs.progressDialog.setMax(progress[1]);
                this.prefs.progressDialog.setProgress(progress[0]);
            }
      }

    @Override
    protected final void onPreExecute()
      {
        EditPreferences.showProgress(this.prefs,
                this.prefs.getResources().getString(R.string.restore_progress_text));

        // Keeps the display awake during a long restore; onPostExecute turns it off again.
        this.prefs.getListView().setKeepScreenOn(true);
      }

    /**
     * doInBackground cannot throw checked exceptions, so failures are logged and leave restored
     * false. The return value is always 0; the outcome lives in result and restored.
     */
    private Integer restoreInBackground()
      {
        try
            {
                // Any exception from file reading or SQL lands in the catch below; by then the
                // finally in restoreFromBackup has ended the transaction without marking it
                // successful.
                result = restoreFromBackup();
                restored = true;
            }
        catch (Exception e)
            {
                Log.e("editablePrefs", "error restoring from sd", e);
                restored = false;
            }

        // The returned value is ignored by onPostExecute, which reads the fields instead.
        return 0;
      }

    private int restoreFromBackup() throws IOException
      {
        // Returns 2 without touching the database when the storage check fails.
        if (!ExportHelper.checkStorageOrNotify(this.prefs, false, R.string.cant_access_sd_import, R.string.cant_access_sd_import_msg))
          { return 2; }

        // The folder is the external storage root plus the package name.
        File inf = new File(Environment.getExternalStorageDirectory().toString() + "/"
                + this.prefs.getPackageName());

        // outf is the best candidate so far, max is its number, and oldFormat records whether any
        // backup.3 or backup.4 file was seen.
        File outf = null;
        long max = -1L;
        boolean oldFormat = false;

        if (inf.exists() && inf.isDirectory())
            {
                File[] fileList = inf.listFiles();

                for (File file : fileList)
                  {
                    // Both prefixes are 9 characters, so substring(9) below fits either one.
                    if (file.getName().startsWith("backup.3.") || file.getName().startsWith("backup.4."))
                      {
                        if (!oldFormat)
                          {
                            // Backup files take precedence over exports, so restart the
                            // search for the highest number among the backup files.
                            max = -1L;
                          }

                        oldFormat = true;
                        // For example, backup.4.1700 gives the string 1700 to parse.
                        long test = EditPreferences.parseLongOrZero(file.getName().substring("backup.3.".length()));

                        // With a strict comparison, a tie keeps the file listed first.
                        if (test <= max)
                            continue;

                        max = test;
                        outf = file;
                        continue;
                      }

                    // Once any backup file is seen, later export files are ignored; the reset
                    // above discards an export counted earlier.
                    if (oldFormat)
                        continue;

                    if (file.getName().startsWith("export.") && (file.getName().endsWith(".csv")))
                      {
                        // For export.2.1234.csv, char 8 is '.', so the offset is 9 and the number
                        // is the substring 9..13, 1234; for export.1234.csv the offset is 7,
                        // giving the same substring 7..11.
                        int offset = (file.getName().charAt(8) == '.' && file.getName().lastIndexOf(".csv") > 9) ? 9 : 7;
                        long test = EditPreferences.parseLongOrZero
                                          (file.getName().substring(offset, file.getName().lastIndexOf(".csv")));

                        if (test <= max)
                            continue;

                        max = test;
                        outf = file;
                        continue;
                      }
                  }

              }

          // No candidate, or it vanished, means the not-found dialog and result 2.
          if ((outf == null) || (!outf.exists()))
            {
              this.prefs.runOnUiThread(new ImportNotFoundDialog(this));
              return 2;
            }

          if (outf.canRead())
            {
              // Images sit in a sibling directory named by the winning number; for backup.4.1700
              // that is folder/1700.
              File imagefsIn = new File(inf, Long.toString(max));
              SQLiteDatabase db = this.prefs.backupManager.getDatabase();

              try
                {
                  // Everything through setTransactionSuccessful commits together; returning 1 or 2
                  // earlier, or throwing, rolls it all back, including tmp_deleted.
                  db.beginTransaction();

                  // Remember the uuids of all current records so that those missing
                  // after the restore can be marked as deleted
                  db.execSQL("create table tmp_deleted(uuid_least long, uuid_most long)");

                  // Snapshots every uuid in the four record tables before they are replaced.
                  db.execSQL("insert into tmp_deleted select uuid_least, uuid_most from data");
                  db.execSQL("insert into tmp_deleted select uuid_least, uuid_most from child");
                  db.execSQL("insert into tmp_deleted select uuid_least, uuid_most from other");
                  db.execSQL("insert into tmp_deleted select uuid_least, uuid_most from nurse");

                  // Backups get version 4 and exports get 1, or 2 when char 7 is '2' as in
                  // export.2.x.csv; only 3 or 4 continue, so a chosen export returns 2 here.
                  int dbVersion = oldFormat ? 4 : 1;

                  if (!oldFormat && (outf.getName().charAt(7) == '2'))
                    {
                      dbVersion = 2;
                    }

                  if ((dbVersion != 3) && (dbVersion != 4))
                    {
                      this.prefs.runOnUiThread(new BackupNotFoundDialog(this));
                      return 2;
                    }

                  // readBackupFile returns 1 only on cancel; otherwise it returns 0 or throws.
                  int rv = readBackupFile(outf, imagefsIn, db);

                  if (rv == 1)
                      return 1;

                  // Rebuilds the deleted table: a uuid present before the restore but absent from
                  // every table afterwards is recorded as deleted. For example, a child row that
                  // existed locally but is not in the file ends up in deleted.
                  long now = System.currentTimeMillis();
                  // clear the deleted table of all entries
                  db.execSQL("delete from deleted");

                  // insert all entries from the temp deleted table that are not found
                  // in any other table
                  db.execSQL("insert into deleted select uuid_least, uuid_most from tmp_deleted"
                          + " except select uuid_least, uuid_most from "
                          + " (select uuid_least, uuid_most from data"
                          + " union "
                          + "  select uuid_least, uuid_most from nurse"
                          + " union "
                          + "  select uuid_least, uuid_most from other"
                          + " union "
                          + "  select uuid_least, uuid_most from child"
                          + ")");

                  db.execSQL("drop table tmp_deleted");

                  // Both calls run inside the open transaction, after the tables are rebuilt.
                  this.prefs.backupManager.analyzeDatabase();
                  ReminderScheduler.rescheduleAllAlarms(this.prefs, this.prefs.backupManager);

                  // Only this line makes endTransaction commit.
                  db.setTransactionSuccessful();
                }
              finally
                {
                  db.endTransaction();
                }

              return 0;
            }

          // The file exists but cannot be read, so the same not-found dialog is shown.
          this.prefs.runOnUiThread(new ImportNotFoundDialog(this));
          return 2;
      }

    /**
     * The stream holds an int version, an int total, then five sections in fixed order, each an
     * int count plus records: child, data, nurse, other, reminders. An optional buttons section
     * follows, which may be absent.
     */
    private int readBackupFile(File outf, File imagefsIn, SQLiteDatabase db) throws IOException
      {
        DataInputStream inDiary = null;
        SQLiteStatement insDiary = null;

        try
          {
            // DataInputStream reads big-endian primitives and modified-UTF-8 strings from the
            // decompressed bytes.
            inDiary = new DataInputStream(new GZIPInputStream(
                                new BufferedInputStream(new FileInputStream(outf))));

            int fileVersion = inDiary.readInt();
            imagefsIn.list();
            // total is the denominator for progress, which only the data and nurse loops advance.
            int total = inDiary.readInt();
            int i, entries;
            int lastPublishedAt = 0;
            int processed = 0;
            int publishFrequency = 1;

            // The int is divided by 100; for example a total of 2500 gives 25, so progress is
            // published about every 26 rows. Totals of 100 or fewer publish after every second
            // row.
            if (total > 100) publishFrequency = (int) (float) total / 100;
            publishProgress(new Integer[] { Integer.valueOf(0), Integer.valueOf(total) });

            // Child, other and reminder rows are cleared through backupManager before their
            // sections are inserted.
            this.prefs.backupManager.clearChildData();
            this.prefs.backupManager.clearOtherData();
            this.prefs.backupManager.clearReminderData();

            entries = inDiary.readInt();

            insDiary = db.compileStatement("insert into child "
                        + "(name, pic, color, dob, uuid_least, uuid_most, modified, created, sex) values"
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?)");

            for (i = 0; i < entries; i++)
              {
                insDiary.clearBindings();
                long id = inDiary.readLong();
                long uuidLeast = inDiary.readLong();
                long uuidMost = inDiary.readLong();
                long modified = inDiary.readLong();
                long created = inDiary.readLong();
                String name = inDiary.readUTF();
                int color = inDiary.readInt();
                long dob = inDiary.readLong();
                int sex = 0;

                // Only version 5 files carry sex; all others store 0.
                if (fileVersion == 5)
                    sex = inDiary.readInt();

                // A child picture is a file named by the child's id in the image folder; it is
                // copied into the app files dir, replacing any old copy, and its path goes into
                // pic. Otherwise pic is NULL.
                File f = new File(imagefsIn, String.valueOf(id));            
                String imgPath = null;

                if (f.exists() && f.canRead())
                  {
                    File out = new File(this.prefs.getFilesDir(), String.valueOf(id));

                    if (out.exists())
                        out.delete();

                    ExportHelper.copyFile(f, out);
                    imgPath = out.getAbsolutePath();
                  }

                insDiary.bindString(1, name);

                if (imgPath == null)
                  {
                    insDiary.bindNull(2);
                  }
                else
                  {
                    insDiary.bindString(2, imgPath);
                  }

                insDiary.bindLong(3, color);
                insDiary.bindLong(4, dob);
                insDiary.bindLong(5, uuidLeast);
                insDiary.bindLong(6, uuidMost);
                insDiary.bindLong(7, modified);
                insDiary.bindLong(8, created);
                insDiary.bindLong(9, sex);
                insDiary.execute();

                // Cancellation is checked only after each child row; returning 1 makes
                // restoreFromBackup skip setTransactionSuccessful.
                if (isCancelled())
                  {
                    prefs.clearBackupTimestamp();
                    prefs.handler.post(new RestoreCancelToast(prefs));
                    return 1;
                  }
              }

            insDiary.close();

            insDiary = db.compileStatement("insert into data (start, end, extra, notes, units, "
                            + "paused_at, paused_length, "
                            + "child_uuid_least, child_uuid_most, "
                            + "type_uuid_least, type_uuid_most, "
                            + "uuid_least, uuid_most, "
                            + "created, modified, amt"
                            + ") values"
                            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            entries = inDiary.readInt();

            for (i = 0; i < entries; i++)
              {
                insDiary.clearBindings();
                // Stream field order differs from column order, so each value is bound to its
                // column index explicitly.
                long typeUuidLeast = inDiary.readLong();
                long typeUuidMost = inDiary.readLong();
                long start = inDiary.readLong();
                long end = inDiary.readLong();
                String extra = inDiary.readUTF();
                long childUuidLeast = inDiary.readLong();
                long childUuidMost = inDiary.readLong();
                String notes = inDiary.readUTF();
                int units = inDiary.readInt();
                long pausedAt = inDiary.readLong();
                long pausedLength = inDiary.readLong();
                long uuidLeast = inDiary.readLong();
                long uuidMost = inDiary.readLong();
                long created = inDiary.readLong();
                long modified = inDiary.readLong();
                float amt = 0f;

                // Before file version 4 the amount is parsed from a non-empty extra,
                // unless the type is one of the two reserved uuids.
                // From file version 4 on the amount is read as a separate float.
                if ((fileVersion < 4) 
                    && (extra != null && !extra.equals("")
                    && !(typeUuidLeast == 2147483643L &&
                                    typeUuidMost == 2147483639L) 
                    && !(typeUuidLeast == 2147483613L &&
                            typeUuidMost == 2147483613L)))				
                  {
                    try
                      {
                        // A parsed number moves out of extra into amt, and extra is stored as
                        // NULL.
                        amt = Float.parseFloat(extra);
                        extra = null;
                      }
                    catch (NumberFormatException e)
                      {
                        // ignore; amt stays 0f and extra is kept
                      }
                  }
                else if (fileVersion >= 4)
                  {
                    // From version 4 the float is always present. Below version 4, when extra is
                    // empty or the type is one of the listed pairs, amt stays 0 and extra is kept,
                    // with an empty string bound as an empty string.
                    amt = inDiary.readFloat();
                  }

                insDiary.bindLong(1, start);
                insDiary.bindLong(2, end);

                if (extra == null)
                  {
                    insDiary.bindNull(3);
                  }
                else
                  { insDiary.bindString(3, extra); }
                if (notes == null)
                  {
                    insDiary.bindNull(4);
                  }
                else
                  { insDiary.bindString(4, notes); }
                insDiary.bindLong(5, units);
                insDiary.bindLong(6, pausedAt);
                insDiary.bindLong(7, pausedLength);
                insDiary.bindLong(8, childUuidLeast);
                insDiary.bindLong(9, childUuidMost);
                insDiary.bindLong(10, typeUuidLeast);
                insDiary.bindLong(11, typeUuidMost);
                insDiary.bindLong(12, uuidLeast);
                insDiary.bindLong(13, uuidMost);
                insDiary.bindLong(14, created);
                insDiary.bindLong(15, modified);
                insDiary.bindDouble(16,  amt);
                insDiary.execute();
                // processed continues counting through the nurse loop, toward the same total.
                processed++;

                // The check is strict, so with a frequency of 25 progress is published at 26, 52
                // and so on.
                if ((processed - lastPublishedAt > publishFrequency))
                  {
                    lastPublishedAt = processed;
                    publishProgress(new Integer[] { Integer.valueOf(processed), Integer.valueOf(total) });
                  }
              }

            insDiary.close();

            insDiary = db.compileStatement("insert into nurse (uuid_least, uuid_most, created, "
                        + "modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, "
                        + "running) values(?, ?, ?, ?, ?, ?, ?, ?, ?)");

            entries = inDiary.readInt();

            for (i = 0; i < entries; i++)
              {
                insDiary.clearBindings();
                long uuidLeast = inDiary.readLong();
                long uuidMost = inDiary.readLong();

                insDiary.bindLong(1, uuidLeast);
                insDiary.bindLong(2, uuidMost);
                insDiary.bindLong(3, inDiary.readLong());
                insDiary.bindLong(4, inDiary.readLong());
                insDiary.bindLong(5, inDiary.readLong());
                insDiary.bindLong(6, inDiary.readLong());
                insDiary.bindLong(7, inDiary.readLong());
                insDiary.bindLong(8, inDiary.readLong());
                // The running flag is stored from an int.
                insDiary.bindLong(9, inDiary.readInt());
                insDiary.execute();
                processed++;

                if ((processed - lastPublishedAt > publishFrequency))
                  {
                    lastPublishedAt = processed;
                    publishProgress(new Integer[] { Integer.valueOf(processed), Integer.valueOf(total) });
                  }
              }

            insDiary.close();

            insDiary = db.compileStatement("insert into other (type, timed, icon, category, "
                        + "uuid_least, uuid_most, created, modified) values(?, ?, ?, ?, ?, ?, ?, ?)");

            entries = inDiary.readInt();

            for (i = 0; i < entries; i++)
              {
                insDiary.clearBindings();
                // After the uuid, the record holds type, timed, icon, created, modified and
                // category; each is bound to its column index as it is read.
                long uuidLeast = inDiary.readLong();
                long uuidMost = inDiary.readLong();

                insDiary.bindLong(5, uuidLeast);
                insDiary.bindLong(6, uuidMost);

                String type = inDiary.readUTF();

                // An empty type string is stored as NULL.
                if (type.length() == 0)
                  {
                    insDiary.bindNull(1);
                  }
                else
                  {
                    insDiary.bindString(1, type);
                  }

                insDiary.bindLong(2, inDiary.readInt());
                String filename = inDiary.readUTF();

                // A leading slash marks a path from the source device; only its base name is
                // looked up in the image folder and copied into the files dir.
                if (filename != null && filename.startsWith("/"))
                  {
                    String name = new File(filename).getName();
                    File imgPathIn = new File(imagefsIn, name);

                    if (imgPathIn.exists() && imgPathIn.canRead())
                      {
                        File out = new File(this.prefs.getFilesDir(), name);

                        if (out.exists())
                            out.delete();

                        ExportHelper.copyFile(imgPathIn, out);
                        filename = out.getAbsolutePath();
                      }
                    else
                      {
                        // A missing image becomes an empty string, which is stored as NULL below.
                        filename = "";
                      }
                  }

                if (filename.length() == 0)
                  {
                    insDiary.bindNull(3);
                  }
                else
                  {
                    insDiary.bindString(3, filename);
                  }

                insDiary.bindLong(7, inDiary.readLong());
                insDiary.bindLong(8, inDiary.readLong());
                insDiary.bindLong(4, inDiary.readInt());
                insDiary.execute();
              }

            insDiary.close();

            insDiary = db.compileStatement("insert into reminders (next, length, "
                    + "active, dismissed, child_uuid_least, child_uuid_most, type_uuid_least, type_uuid_most) values"
                    + "(?, ?, ?, ?, ?, ?, ?, ?)");

            entries = inDiary.readInt();    

            for (i = 0; i < entries; i++)
              {
                insDiary.clearBindings();
                // Reminder records are read in this order: type uuid, next, length, child uuid,
                // active, dismissed.
                insDiary.bindLong(7, inDiary.readLong());
                insDiary.bindLong(8, inDiary.readLong());
                insDiary.bindLong(1, inDiary.readLong());
                insDiary.bindLong(2, inDiary.readLong());				
                insDiary.bindLong(5, inDiary.readLong());
                insDiary.bindLong(6, inDiary.readLong());
                insDiary.bindLong(3, inDiary.readInt());
                insDiary.bindLong(4, inDiary.readInt());
                insDiary.execute();
              }

            // Buttons are wiped before the optional section is read, so a file without one leaves
            // only the defaults added below.
            this.prefs.backupManager.getDatabase().execSQL("delete from buttons");

            boolean hasButtons = false;
            int buttonVersion = 0;

            try
              {
                // This int is the number of button records; an EOFException here means the file
                // ends after reminders.
                buttonVersion = inDiary.readInt();
                hasButtons = true;

                for (i = 0; i < buttonVersion; i++)
                  {
                    long uuidLeast = inDiary.readLong();
                    long uuidMost = inDiary.readLong();
                    long childLeast = inDiary.readLong();
                    long childMost = inDiary.readLong();
                    long typeLeast = inDiary.readLong();
                    long typeMost = inDiary.readLong();
                    int order = inDiary.readInt();

                    this.prefs.backupManager.saveButton(childLeast, childMost, typeLeast, typeMost, order, uuidLeast, uuidMost);
                  }

                // When exactly four button records were read, the per-child defaults are also
                // inserted with argument 4.
                if (buttonVersion == 4)
                    BabyTrackerDatabase.insertButtonsForAllChildren(db, System.currentTimeMillis(), 4);
              }
            catch (EOFException eof)
              { // No new buttons
              }

            // Default other types are added after the restored ones, so the restored rows get the
            // lower _id values.
            BabyTrackerDatabase.insertBathOther(db);
            BabyTrackerDatabase.insertDefaultOthers(db);
            // A type the file already held keeps its restored row; its default twin is dropped.
            db.execSQL("delete from other where _id not in (select min(_id) from other group by uuid_least, uuid_most)");

            // Files without a buttons section get per-child default buttons with argument 0.
            if (!hasButtons)
                BabyTrackerDatabase.insertButtonsForAllChildren(db, System.currentTimeMillis(), 0);

        }
      finally
        {
          // Runs on normal return, on the cancel return and on exceptions; the reminders statement
          // is closed only here.
          if (inDiary != null)
              inDiary.close();

          if (insDiary != null)
              insDiary.close();
        }

    return 0;
    }
}
