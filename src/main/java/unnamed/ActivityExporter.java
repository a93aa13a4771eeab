/*
 * Builds a report of one child's logged activities for the date range set on the share screen and
 * passes the file on to be shared. run() loads the entries from the activity's database. If there
 * are none, it posts the no-data dialog and stops. Otherwise it writes either an HTML page with
 * one table row per entry and a header row for each day, or a CSV file with one line per entry.
 * Then it posts EmailSendRunnable with that file. Work that touches the screen is never done here
 * but posted through activity.handler4. The posted runnables read this object's activity and
 * exportFormat fields.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.MyActivity;
import com.bridania.baby.R;
import com.bridania.baby.ShareActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import tracing.ExceptionTracer;

/**
 * A Runnable that carries the screen it exports from and the chosen format, so the helper
 * runnables it posts can reach both without more state.
 */
public final class ActivityExporter implements Runnable
{
    /**
     * Source of the date range, child ids, database, formats, unit setting and the handler used
     * for every post back to the screen.
     */
    final ShareActivity activity;
    /**
     * Read again by EmailSendRunnable to pick the MIME type, so it must keep the same meaning as
     * in the constructor: 0 means HTML and any other value means CSV.
     */
    final int exportFormat;

    /**
     * 
     * @param exportFormat 0 - export an HTML table, any other value - export CSV.
     */
    ActivityExporter(ShareActivity activity, int exportFormat)
    {
        this.activity = activity;
        this.exportFormat = exportFormat;
    }

    /**
     * Runs in a fixed order: load the entries, stop if there are none, write the file, check for
     * interruption, post the share, and then post the toast.
     */
    @Override
    public final void run()
    {
        System.currentTimeMillis();
        
        // The range comes from the start and end dates in milliseconds, and the child from the two
        // halves of its UUID. The last argument is true when the "expandedView" preference is "1",
        // and also when the preference is unset, because "1" is the default.
        ArrayList<TimeEntry> activities = activity.database
                .getEventsForDay(activity.startDate.getTimeInMillis(),
                                activity.endDate.getTimeInMillis(),
                                activity.childUuidLeast,
                                activity.childUuidMost,
                                false,
                                activity.getResources(),
                                activity.defaultPrefs.getString("expandedView", "1").equals("1"));

        int activitiesCount = activities.size();
        // An empty range returns here before any file is made. The toast at the end is not posted
        // either; NoDataDialogRunnable hides the progress dialog itself.
        if (activitiesCount == 0)
        {
            // The alert is shown through the handler rather than directly from this method.
            activity.handler4.post(new NoDataDialogRunnable(this));
            return;
        }

        // Entry types: 1 nap, 2 diaper, 3 bottle, 4 nursing, 5 other activity, 6 medicine,
        // 7 journal, 8 pumping, 9 height, 10 weight, 11 head. Sub types: 1 started, 2 finished.
        BufferedWriter writer = null;
        // Covers both preparing and writing the file. An IOException is logged and an interruption
        // is swallowed; in both cases the share is skipped but the toast below is still posted.
        try
        {
            Resources r = activity.getResources();
            // The file name follows the format: 0 gives activities.html, and any other value gives
            // activities.csv.
            File reportFile = ExportHelper.prepareExportFile(activity,
                    (exportFormat == 0 ? "activities.html" : "activities.csv"),
                    R.string.cant_access_sd_email_title,
                    R.string.cant_access_sd_email_title,
                    false);
            // If the file can't be written, nothing is written or shared, but the toast is still
            // posted at the end.
            if (reportFile.canWrite())
            {
                writer = new BufferedWriter(new FileWriter(reportFile));
                // HTML branch. Each entry becomes a four-cell row: icon, time, description and
                // note.
                if (exportFormat == 0)
                {
                    // The page title and the header both use the localized "activities for" text
                    // filled in with the child's name.
                    String title = r.getString(R.string.activities_for,
                            activity.childName);

                    // The page head and its inline styles. Day header rows use the blue class.
                    writer.write("<html><head><title>");
                    writer.write(title);
                    writer.write("</title>");
                    writer.write("<meta content=text/html; charset=utf-8 http-equiv=Content-Type></head><body>");
                    writer.write("<style type=\"text/css\">");
                    writer.write("td, h2 { font-family: Arial, Helvetica, sans-serif; }");
                    writer.write(".footer { font-family: Arial, Helvetica, sans-serif; font-size: 10px }");
                    writer.write(".small { font-size: 8px }");
                    writer.write(".blue { background: url(http://www.assets.example/res/blue_back.png) center top repeat-x; }");
                    writer.write("</style>");

                    // The value 800 passed to writeHeader matches the literal 800 widths in the
                    // div and table below, so change them together.
                    int tableWidth = 800;
                    ExportHelper.writeHeader(title, writer, tableWidth);

                    writer.write("<div style=\"border: 1px solid black;width:800px;padding-left:2px;font-family: Arial, Helvetica, sans-serif;\">");
                    writer.write("<table width=800 border=0 cellpadding=0 cellspacing=0>");

                    // Starting at null means the first entry always opens a day header. Later
                    // entries open one only when their medium-format date differs from the
                    // previous entry's. Two entries on the same day get one shared header only
                    // when they are next to each other in the list.
                    String lastDate = null;
                    for (int i = 0; i < activitiesCount; i++)
                    {
                        TimeEntry event = activities.get(i);
                        Date curDate = new Date(event.timestamp);
                        String curDateString = activity.getMediumDateFormat().format(curDate);
                        if (!curDateString.equals(lastDate))
                        {
                            // The spacer row goes only between days, never before the first day's
                            // header.
                            if (lastDate != null)
                                // Extra space between days
                                writer.write("<tr><td>&nbsp;</td></tr>");
                            writer.write("<tr class=blue bgcolor=#00aeef height=40><td colspan=4 align=center><b><font color=white>");
                            writer.write(curDateString);
                            writer.write("</font></b></td></tr>");
                            lastDate = curDateString;
                        }
                        writer.write("<tr>");

                        // The icon URL is a fixed base path plus a file name picked by entry type.
                        // A type outside 1–11 adds no file name, so the src ends at the base path.
                        writer.write("<td><img src=");
                        writer.write("http://www.assets.example/res/");
                        switch (event.entryType)
                        {
                        case 4:
                            writer.write("a_nurse.gif");
                            break;
                        case 3:
                            writer.write("a_bottle.gif");
                            break;
                        case 2:
                            // Bit 1 of quantity marks a dirty diaper. It picks the poop icon even
                            // when the pee bit is also set. Quantity 2 and quantity 0 both get the
                            // pee icon.
                            if ((event.quantity & 1) == 1)
                            {
                                writer.write("a_poop.gif");
                            }
                            else
                            {
                                writer.write("a_pee.gif");
                            }
                            break;
                        case 5:
                            // A bath is recognized only when the label equals the localized "Bath"
                            // name exactly. Any other label in type 5 gets the generic icon.
                            if (AppUtil.toLocalizedName(r, "Bath").equals(
                                    event.label))
                            {
                                writer.write("a_bath.gif");
                            }
                            else
                            {
                                writer.write("a_other.gif");
                            }
                            break;
                        case 6:
                            writer.write("a_med.gif");
                            break;
                        case 7:
                            writer.write("a_journal.gif");
                            break;
                        case 8:
                            writer.write("a_pump.gif");
                            break;
                        case 1:
                            writer.write("a_nap.gif");
                            break;
                        case 9:
                            writer.write("a_height.gif");
                            break;
                        case 10:
                            writer.write("a_weight.gif");
                            break;
                        case 11:
                            writer.write("a_head.gif");
                            break;
                        }
                        writer.write("></td>");

                        writer.write("<td><b>");
                        // The time is lowercased, so a format giving "9:05 PM" shows as "9:05 pm".
                        String time = activity.getTimeFormat().format(curDate);
                        writer.write(time.toLowerCase());
                        writer.write("</td>");

                        writer.write("<td>");
                        switch (event.entryType)
                        {
                        case 1:
                            // Only subType 1 counts as falling asleep. Any other subType is shown
                            // as waking up, with the nap length endTime − startTime.
                            if (event.subType == 1)
                            {
                                writer.write(r.getString(R.string.fell_asleep));
                            }
                            else
                            {
                                writer.write(r.getString(R.string.woke_up)
                                        + " ("
                                        + DateUtils2.formatHoursMinutes(event.endTime
                                                - event.startTime)
                                        + ")");
                            }
                            break;
                        case 4:
                        case 8:
                        {
                            // Nursing and pumping share one wording, "started" or "finished" plus
                            // the activity name plus the side. labelId picks the activity name.
                            int labelId = event.entryType == 4 ? R.string.nursing
                                    : R.string.pumping;
                            String startEnd = r.getString(R.string.started);
                            if (event.subType == 2)
                            {
                                startEnd = r.getString(R.string.finished);
                            }
                            startEnd = startEnd + " " + r.getString(labelId)
                                    + " ";
                            // An amount of exactly 1.0 means the left side. Every other value, 0
                            // included, is shown as the right side.
                            if (event.amount == 1.0F)
                            {
                                startEnd = startEnd + r.getString(R.string.left);
                            }
                            else
                            {
                                startEnd = startEnd
                                        + r.getString(R.string.right);
                            }
                            // Only finished entries get a suffix in brackets: the time for
                            // nursing, or the pumped volume for pumping.
                            if (event.subType == 2)
                            {
                                if (event.entryType == 4)
                                {
                                    // pausedLength is subtracted from the nursing span. For example,
                                    // end - start = 1,800,000 with pausedLength = 300,000 passes
                                    // 1,500,000 to formatHoursMinutes.
                                    startEnd = startEnd
                                            + " ("
                                            + DateUtils2.formatHoursMinutes(event.endTime
                                                    - event.startTime
                                                    - event.pausedLength)
                                            + ")";
                                }
                                else
                                {
                                    // With metric units, the stored ounces in weight are converted
                                    // by ouncesToMlSnapped and shown as ml. Otherwise weight is
                                    // shown as it is, in oz. Both go through oneDecimalFormat.
                                    if (activity.getAmountType() == UnitConverter.UNIT_METRIC)
                                    {
                                        int ouncesInMl = UnitConverter.ouncesToMlSnapped(
                                                event.weight, false);
                                        startEnd = startEnd + " ("
                                                + MyActivity.oneDecimalFormat.format(ouncesInMl)
                                                + " ml)";
                                    }
                                    else
                                        startEnd = startEnd + " ("
                                                + MyActivity.oneDecimalFormat.format(event.weight)
                                                + " oz)";
                                }
                            }
                            writer.write(startEnd);
                            break;
                        }
                        // Bit 2 of quantity means pee and bit 1 means poop. Quantity 3 gives "pee
                        // and poop" with the localized joining word, and quantity 0 leaves the
                        // cell empty.
                        case 2:
                            String curText = "";
                            boolean hasPee = false;
                            if ((event.quantity & 2) == 2)
                            {
                                curText = r.getString(R.string.pee);
                                hasPee = true;
                            }
                            if ((event.quantity & 1) == 1)
                            {
                                if (hasPee)
                                    curText = curText + " "
                                            + r.getString(R.string.and) + " ";
                                curText = curText + r.getString(R.string.poop);
                            }
                            writer.write(curText);
                            break;
                        case 3:
                        {
                            // A bottle entry is "started" only for subType 1. Every other subType
                            // is shown as finished, with the amount in the chosen units.
                            if (event.subType == 1)
                            {
                                writer.write(r.getString(R.string.started_bottle));
                            }
                            else
                            {
                                if (activity.getAmountType() == UnitConverter.UNIT_METRIC)
                                {
                                    int ouncesInMl = UnitConverter.ouncesToMlSnapped(
                                            event.weight, false);
                                    writer.write(r.getString(R.string.finished_bottle) + " ("
                                            + MyActivity.oneDecimalFormat.format(ouncesInMl)
                                            + " ml)");
                                }
                                else
                                {
                                    writer.write(r.getString(R.string.finished_bottle) + " ("
                                            + MyActivity.oneDecimalFormat.format(event.weight)
                                            + " oz)");
                                }
                            }
                            break;
                        }
                        case 5:
                        {
                            // A done type-5 entry shows started or finished with its label;
                            // finished adds the length endTime − startTime. A done entry with any
                            // subType other than 1 or 2 writes nothing. An entry that isn't done
                            // shows only its label.
                            if (event.isDone)
                            {
                                if (event.subType == 1)
                                {
                                    writer.write(r.getString(R.string.started));
                                    writer.write(" ");
                                    // Labels are typed by the user, so they are HTML-encoded
                                    // before being written into the page. Notes below are encoded
                                    // the same way.
                                    writer.write(TextUtils.htmlEncode(event.label));
                                }
                                else if (event.subType == 2)
                                {
                                    writer.write(r.getString(R.string.finished));
                                    writer.write(" ");
                                    writer.write(TextUtils.htmlEncode(event.label));
                                    writer.write(" (");
                                    writer.write(DateUtils2.formatHoursMinutes(event.endTime
                                            - event.startTime));
                                    writer.write(")");
                                }
                            }
                            else
                            {
                                writer.write(TextUtils.htmlEncode(event.label));
                            }
                            break;
                        }
                        case 7:
                        {
                            writer.write(r.getString(R.string.journal_entry));
                            break;
                        }
                        case 6:
                            // For medicine, weight holds the dose and status goes to
                            // MedListRow.formatAmount along with the screen's unit labels.
                            writer.write(TextUtils.htmlEncode(event.label));
                            writer.write(" (");
                            writer.write(MedListRow.formatAmount(event.weight, event.status, activity.unitLabels));
                            writer.write(")");
                            break;
                        case 9:
                            // Growth entries store their measure in weight and pass status along.
                            // The formatting and units are left to GrowthEntryActivity.
                            writer.write(GrowthEntryActivity.formatHeight(activity, event.weight, event.status,
                            		R.string.height_text));
                            break;
                        case 10:
                            writer.write(GrowthEntryActivity.formatWeight(activity, event.weight, event.status,
                            		R.string.weight_text, R.string.weight_text_us));
                            break;
                        case 11:
                            writer.write(GrowthEntryActivity.formatHead(activity, event.weight, event.status,
                            		R.string.head_text));
                            break;
                        }
                        writer.write("</td>");

                        writer.write("<td width=450>");
                        // The note column is 450 wide. A null note gives an empty cell.
                        writer.write(event.note == null ? "" : TextUtils.htmlEncode(event.note));
                        writer.write("</td>");
                        writer.write("</tr>");
                    }
                    writer.write("</table>");
                    writer.write("</div>");
                    ExportHelper.writeFooter(writer);
                }
                else
                {
                    // Write the application name.
                    writer.write(r.getString(R.string.app_name));
                    // The CSV starts with two heading lines: the application name, then the title.
                    writer.write("\n");

                    // Write the title.
                    writer.write(r.getString(R.string.activities_for,
                            activity.childName));
                    writer.write("\n");

                    // Each line holds a type name, the date, the time, the type's own detail
                    // fields and the note. For example, a finished nursing entry gives: name,
                    // date, time, "finished nursing left", its duration, note.
                    for (int i = 0; i < activitiesCount; i++)
                    {
                        TimeEntry event = activities.get(i);
                        Date dateStart = new Date(
                                event.timestamp);

                        // Write data contents
                        switch (event.entryType)
                        {
                        case 4:
                            writer.write(r.getString(R.string.top_nurse));
                            break;
                        case 3:
                            writer.write(r.getString(R.string.top_bottle));
                            break;
                        case 2:
                            writer.write(r.getString(R.string.top_diaper));
                            break;
                        case 8:
                            writer.write(r.getString(R.string.top_pump));
                            break;
                        case 1:
                            writer.write(r.getString(R.string.top_nap));
                            break;
                        case 5:
                        case 6:
                            // Other activities and medicines use the user's label as the type
                            // name. csvField quotes it when it holds a comma, a quote or a line
                            // break.
                            writer.write(csvField(event.label));
                            break;
                        case 7:
                            writer.write(r.getString(R.string.journal_entry));
                            break;
                        case 9:
                            writer.write(r.getString(R.string.height_label));
                            break;
                        case 10:
                            writer.write(r.getString(R.string.weight_label));
                            break;
                        case 11:
                            writer.write(r.getString(R.string.head_label));
                            break;
                        }

                        // Write the date
                        writer.write(",");
                        // The date and time fields are not quoted, so commas in the formatted date
                        // and time become spaces to keep them in one field each.
                        writer.write(activity.getDateFormat()
                                .format(dateStart)
                                .replace(",", " "));

                        // Write the start time
                        writer.write(",");
                        // Commas in the time are turned into spaces too, for the same reason as
                        // the date.
                        writer.write(activity.getTimeFormat()
                                .format(dateStart).replace(",", " "));
                        // This separator opens the type-specific detail fields that follow.
                        writer.write(",");

                        switch (event.entryType)
                        {
                        case 4:
                        case 8:
                        {
                            String startEnd;
                            if (event.subType == 2)
                            {
                                startEnd = r.getString(R.string.finished);
                            }
                            else
                            {
                                startEnd = r.getString(R.string.started);
                            }
                            // The same wording as the HTML branch, but the duration or volume goes
                            // in its own field after a comma instead of in brackets.
                            if (event.entryType == 8)
                            {
                                startEnd = startEnd + " " + r.getString(R.string.pumping)
                                        + " ";
                            }
                            else
                            {
                                startEnd = startEnd + " " + r.getString(R.string.nursing)
                                        + " ";
                            }
                            if (event.amount == 1.0F)
                            {
                                startEnd = startEnd + r.getString(R.string.left);
                            }
                            else
                            {
                                startEnd = startEnd + r.getString(R.string.right);
                            }
                            // Only finished entries add the second field. Started nursing and
                            // pumping lines end their detail here.
                            if (event.subType == 2)
                            {
                                if (event.entryType == 4)
                                {
                                    // Same nursing span as the HTML branch: endTime - startTime -
                                    // pausedLength, here placed in its own field.
                                    startEnd = startEnd
                                            + ","
                                            + DateUtils2.formatHoursMinutes(event.endTime
                                                    - event.startTime
                                                    - event.pausedLength);
                                }
                                else
                                {
                                    if (activity.getAmountType() == UnitConverter.UNIT_METRIC)
                                    {
                                        int ouncesInMl = UnitConverter.ouncesToMlSnapped(
                                                event.weight, false);
                                        startEnd = startEnd + ","
                                                + MyActivity.oneDecimalFormat.format(ouncesInMl)
                                                + " ml";
                                    }
                                    else
                                    {
                                        startEnd = startEnd + ","
                                                + MyActivity.oneDecimalFormat.format(event.weight)
                                                + " oz";
                                    }
                                }
                            }
                            writer.write(startEnd);
                            break;
                        }
                        case 3:
                        {
                            // A started bottle writes its wording and an empty amount field. A
                            // finished bottle fills that field with the amount and unit.
                            if (event.subType == 1)
                            {
                                writer.write(r.getString(R.string.started_bottle));
                                writer.write(",");
                            }
                            else
                            {
                                writer.write(r.getString(R.string.finished_bottle));
                                writer.write(",");
                                if (activity.getAmountType() == UnitConverter.UNIT_METRIC)
                                {
                                    int ouncesInMl = UnitConverter.ouncesToMlSnapped(
                                            event.weight, false);
                                    writer.write(MyActivity.oneDecimalFormat.format(ouncesInMl));
                                    writer.write(" ml");
                                }
                                else
                                {
                                    writer.write(MyActivity.oneDecimalFormat.format(event.weight));
                                    writer.write(" oz");
                                }
                            }
                            break;
                        }
                       
                        case 2:
                        {
                            String curText = "";
                            boolean hasPee = false;
                            // The same quantity bits as the HTML branch: 2 for pee and 1 for poop.
                            if ((event.quantity & 2) == 2)
                            {
                                curText = r.getString(R.string.pee);
                                hasPee = true;
                            }
                            if ((event.quantity & 1) == 1)
                            {
                                if (hasPee)
                                    curText = curText + " "
                                            + r.getString(R.string.and) + " ";
                                curText = curText + r.getString(R.string.poop);
                            }
                            writer.write(curText);
                            break;
                        }
                        case 1:
                        {
                            // Waking up adds the nap length endTime − startTime as a separate
                            // field after the wording.
                            if (event.subType == 1)
                            {
                                writer.write(r.getString(R.string.fell_asleep));
                            }
                            else
                            {
                                String curText = r.getString(R.string.woke_up);
                                writer.write(curText
                                        + ","
                                        + DateUtils2.formatHoursMinutes(event.endTime
                                                - event.startTime));
                            }
                            break;
                        }
                        
                        case 5:
                        {
                            // The label is already in the first column, so only started or
                            // finished and the length are written here. An entry that isn't done
                            // writes nothing.
                            if (event.isDone)
                            {
                                if (event.subType == 1)
                                {
                                    writer.write(r.getString(R.string.started));
                                    writer.write(",");
                                }
                                else if (event.subType == 2)
                                {
                                    writer.write(r.getString(R.string.finished));
                                    writer.write(",");
                                    writer.write(DateUtils2.formatHoursMinutes(event.endTime
                                            - event.startTime));
                                }
                            }
                            break;
                        }
                        case 6:
                            // The medicine's detail fields are an empty field and then the
                            // formatted amount.
                            writer.write(",");
                            writer.write(MedListRow.formatAmount(event.weight, event.status, activity.unitLabels));
                            break;
                        case 7:
                        {
                            // A journal entry has no detail, so it writes two empty fields.
                            writer.write(",,");
                            break;
                        }
                        case 9:
                            // The CSV uses the growth_text string ids, which differ from the ones
                            // used in the HTML cells.
                            writer.write(GrowthEntryActivity.formatHeight(activity, event.weight, event.status,
                                    R.string.growth_text));
                            break;
                        case 10:
                            writer.write(GrowthEntryActivity.formatWeight(activity, event.weight, event.status,
                                    R.string.growth_text, R.string.growth_weight_text));
                            break;
                        case 11:
                            writer.write(GrowthEntryActivity.formatHead(activity, event.weight, event.status,
                                    R.string.growth_text));
                            break;
                        }

                        // The note is always the field after this comma. A null note leaves it
                        // empty, and any other note goes through csvField.
                        writer.write(",");
                        if (event.note != null)
                            writer.write(csvField(event.note));

                        // End the line.
                        writer.write("\n");
                    }
                }
                // The file is closed, which flushes it, before the interrupt check and before the
                // file is passed on for sharing.
                writer.close();

                // Don't share the report if the thread was interrupted while building it.
                if (Thread.interrupted())
                {
                    // Thread.interrupted() also clears the thread's interrupt flag. The exception
                    // is recorded, then caught below, so the file isn't shared, but the toast is
                    // still posted.
                    InterruptedException interrupted = new InterruptedException();
                    ExceptionTracer.record(interrupted);
                    throw interrupted;
                }

                // Sharing is posted to the handler along with the finished file.
                activity.handler4.post(new EmailSendRunnable(this, reportFile));
            }
        }
        catch (IOException ex)
        {
            // An I/O failure during file preparation or writing is only logged, so no share
            // happens.
            Log.e("share", "Error sharing activities", ex);
        }
        catch (InterruptedException ex)
        {
            // Do nothing
        }
        finally
        {
            // Closes the writer on the paths where it was opened but an exception skipped the
            // close above.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ex)
                {
                    // Can't do much about it...
                }
            }
        }
        // Reached after a share, a write failure, an interruption or a file that couldn't be
        // written. The toast runnable also hides the progress dialog.
        activity.handler4.post(new EmailStartToastRunnable(this));
    }

    /**
     * Returns the value as one CSV field, quoted only when it holds a comma, quote or line break.
     */
    private static String csvField(String value)
    {
        // The value must not be null, which is why the note is checked before the call. For
        // example, say "hi", ok becomes "say ""hi"", ok": the whole value is quoted and inner
        // quotes are doubled. A value with none of these characters is returned as it is.
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0
                && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
            return value;
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
