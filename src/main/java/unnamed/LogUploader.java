package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the crash log CrashLogger keeps (files/crash.log) to the log receiver once; "log" in the
 * prefs is then set to 1 and only force sends it again. Without a log nothing is sent.
 */
public final class LogUploader implements Runnable {
    private boolean force;
    private Context context;
    private SharedPreferences prefs;
    private String url;

    public LogUploader(boolean force, Context context, SharedPreferences prefs, String url) {
        this.force = force;
        this.context = context;
        this.prefs = prefs;
        this.url = url;
    }

    @Override
    public final void run() {
        // one upload at a time, so two starts can't both send it
        synchronized (LogUploader.class) {
            if (!force && prefs.getInt("log", 0) != 0) {
                return;
            }
            File log = new File(context.getFilesDir(), "crash.log");
            if (!log.exists() || log.length() == 0) {
                return;
            }
            try {
                byte[] text = new byte[(int) log.length()];
                InputStream in = new FileInputStream(log);
                try {
                    int read = 0;
                    while (read < text.length) {
                        int n = in.read(text, read, text.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
                String version = "unknown";
                try {
                    version = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                }

                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("package_name", context.getPackageName()));
                form.add(new BasicNameValuePair("package_version", version));
                form.add(new BasicNameValuePair("phone_model", Build.MODEL));
                form.add(new BasicNameValuePair("android_version", Build.VERSION.RELEASE));
                form.add(new BasicNameValuePair("log", new String(text, "UTF-8")));
                if (CrashReporter2.postForm(url, form)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("log", 1);
                    editor.commit();
                }
            } catch (IOException e) {
                Log.d("LogUploader", "not sent", e);
            }
        }
    }
}
