/*
 * Supports exporting: it writes a fixed HTML header and footer to a Writer, builds share intents,
 * places export files in a folder named after the package on external storage, and checks that
 * storage is usable by creating that folder and a probe file. IOExceptions in writeHeader,
 * writeFooter and prepareExportFile surface unchecked through sneakyThrow. An instance also serves
 * as a change listener that invalidates its host axis and then calls wrapAroundEdges with 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public final class ExportHelper implements ChangeListener
{
    public static void writeHeader(String pageTitle, Writer writer, int dpToPixel) 
    {
        try
        {
            // dpToPixel is written straight into the width style as pixels; any write failure is
            // rethrown unchecked, so callers need no throws clause.
            writer.write("<div style=\"width:" + dpToPixel
					+ "px;font-family: Arial, Helvetica, sans-serif;\">");
            writer.write("<table border=0>");
            writer.write("<tr>");
            writer.write("<td>");
            writer.write("<a href=http://www.apphome.example/?s=activity>");
            writer.write("<img border=0 src=http://www.apphome.example/res/logo_small.png>");
            writer.write("</a>");
            writer.write("</td>");
            writer.write("<td valign=middle>");
            writer.write("<span style=\"font-size:24px;font-weight:bold;\">");
            writer.write("<a href=http://www.apphome.example/?s=activity>Baby ESP</a></span>");
            writer.write("</td>");
            writer.write("</tr>");
            writer.write("</table>");
            writer.write("<center><span style=\"font-size:20px; font-weight:bold;\">"
					+ pageTitle + "</span></center>");
            writer.write("</div>");
        }
        catch (java.io.IOException ex)
        {
            throw sneakyThrow(ex);
        }
    }

    public static void writeFooter(java.io.Writer writer)
    {
        try
        {
            // Closes body and html, which writeHeader never opens, so the caller writes those
            // opening tags for the page to balance.
            writer.write("<hr>");

            writer.write("<div class=footer>Recorded by "
                    + "<a href=\"http://www.apphome.example/?s=stats\">"
                    + "Baby ESP</a>&trade; - "
                    + "\"Learn to predict what your baby needs\"<br>");
            writer.write("Find out more at <a href=\"http://www.apphome.example/?s=activities\">http://www.apphome.example</a>");
            writer.write("</div>");

            writer.write("</body></html>");
        }
        catch (java.io.IOException ex)
        {
            throw sneakyThrow(ex);
        }
    }

    public static void shareImage(Context context, Uri uri, String subject)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        // shared as a jpeg image
        i.setDataAndType(uri, "image/jpg");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // The subject text becomes the chooser's title, not an extra on the intent.
        context.startActivity(Intent.createChooser(i, subject));
    }

    public static void shareFile(String subject, File src, String contentType, String title, Context context) 
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A null or missing file still opens the chooser, but with only the subject and no stream
		// or type set.
		if (src != null && src.exists())
		{
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri
					.parse("file://" + src.getAbsolutePath()));
			emailIntent.setType(contentType);
		}
		context.startActivity(Intent.createChooser(emailIntent, title));
	}

    public static File getExportFile(Context activity, String fileName)
    {
        // Joins the external storage root, the package name and the file name with slashes;
        // canWriteDir is what creates that package folder.
        return new File(android.os.Environment.getExternalStorageDirectory().toString()
                + "/" + activity.getPackageName() + "/" + fileName);
    }

    public static File prepareExportFile(Activity context, String fileName, int titleId, int errorId, boolean isDir)
    {
        try
        {
            File dest = getExportFile(context, fileName);
            // An old directory that still holds files cannot be deleted, so mkdir then fails and
            // the alert shows.
            if (dest.exists())
                dest.delete();
            // Failure only posts an alert on the UI thread and dest is returned either way; a
            // missing parent folder makes createNewFile throw, which is rethrown unchecked.
            if (isDir ? !dest.mkdir() : !dest.createNewFile())
            {
                context.runOnUiThread(new ShowAlertRunnable(context, titleId, errorId));
            }
            return dest;
        }
        catch (IOException ex)
        {
            throw sneakyThrow(ex);
        }
    }

    public static void copyFile(File src, File dst) throws IOException
    {
        // dst is created before src is opened, so a missing src still leaves an empty dst; data
        // then moves in 1024-byte chunks, writing only the bytes read each pass.
        if (!dst.exists())
            dst.createNewFile();
        java.io.FileInputStream fis  = new java.io.FileInputStream(src);
        java.io.FileOutputStream fos = null;
        try
        {
            fos = new java.io.FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int i = 0;
            while((i=fis.read(buf))!=-1) {
                fos.write(buf, 0, i);
            }
        }
        finally
        {
            fis.close();
            if (fos != null)
                fos.close();
        }
    }

    public static boolean checkStorageOrNotify(Activity context, boolean writeAccess, int titleId, int textId)
    {
        // Returns the check's result unchanged; the notice goes through runOnUiThread, so this can
        // be called off the UI thread.
        boolean result = isStorageAvailable(context, writeAccess);
        if(!result)
            context.runOnUiThread(new ShowNoticeRunnable(context, titleId, textId));
        return result;
    }

    public static boolean isStorageAvailable(Context context, boolean writeAccess)
    {
        boolean externalStorageAvailable;
        String state = android.os.Environment.getExternalStorageState();
        // Write access needs more than a mounted state: canWriteDir must also be able to create
        // the package folder and a probe file in it.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            if (writeAccess)
                externalStorageAvailable = canWriteDir(context.getPackageName());
            else
                externalStorageAvailable = true;
        } else if (!writeAccess && android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            externalStorageAvailable = false;
        }
        return externalStorageAvailable;
    }

    private static boolean canWriteDir(String dir)
    {
        String root = android.os.Environment.getExternalStorageDirectory().toString();
        java.io.File dirFile= new java.io.File(root + "/" + dir);
        // Returns false when the folder is missing and mkdirs fails; otherwise a stale .probe is
        // removed, a fresh one created and deleted, and that creation alone decides the result,
        // with an IOException counting as false.
        if(!dirFile.isDirectory() && !dirFile.mkdirs())
            return false;
        else 
        {
            java.io.File probe = new java.io.File(root + "/" + dir, ".probe");
            try 
            {
                if (probe.exists())
                    probe.delete();
                if(probe.createNewFile()) 
                {
                    probe.delete();
                    return true;
                }
            }
            catch(IOException ignore){}
        }
        return false;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original exception propagates as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(ex) so the method body
        // visibly ends there.
        throw (T) thrown;
    }

    /**
     * Axis that onChanged updates; null when built by the no-argument constructor.
     */
    private Axis host;

    public ExportHelper() {}

    ExportHelper(Axis axis)
    {
        host = axis;
    }

    @Override
    public final void onChanged(Object obj, Object obj1)
    {
        // Both arguments are ignored; the host is invalidated before wrapAroundEdges runs with 1.
        Axis.invalidateVisualState(host);
        Axis.wrapAroundEdges(host, 1);
    }
}
