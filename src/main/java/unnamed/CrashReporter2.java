package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sets up CrashReporter, which stores the stack trace of each crash in the files directory, and
 * sends the stored traces to the crash-report receiver, deleting each one the receiver took.
 */
public final class CrashReporter2 {
    private CrashReporter2() {
    }

    /**
     * Fills CrashLogConfig and makes CrashReporter the crash handler, once. A CrashLogger already
     * in place stays on top and hands crashes on to it.
     */
    public static synchronized void install(Context context, String url) {
        CrashLogConfig.url = url;
        CrashLogConfig.logDirectory = context.getFilesDir().getAbsolutePath();
        CrashLogConfig.packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                CrashLogConfig.filePrefix = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        CrashLogConfig.deviceInfo = Build.VERSION.RELEASE;
        CrashLogConfig.appInfo = Build.MODEL;

        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashLogger) {
            CrashLogger logger = (CrashLogger) current;
            if (!(logger.defaultHandler instanceof CrashReporter)) {
                logger.defaultHandler = new CrashReporter(logger.defaultHandler);
            }
        } else if (!(current instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(current));
        }
    }

    /**
     * install, then the stored traces are sent on a thread of their own.
     */
    public static void register(Context context, String url) {
        install(context, url);
        new WidgetUpdateThread("CrashReporter2").start();
    }

    /**
     * Posts each stored trace as a form (package_name, package_version, phone_model,
     * android_version, stacktrace) and deletes the ones the receiver answered 200 to.
     */
    public static synchronized void sendPending() {
        if (CrashLogConfig.logDirectory == null || CrashLogConfig.url == null) {
            return;
        }
        File[] traces = new File(CrashLogConfig.logDirectory).listFiles(new StacktraceFilter());
        if (traces == null) {
            return;
        }
        for (File trace : traces) {
            try {
                String name = trace.getName();
                String version = name.substring(0, name.lastIndexOf('-'));
                String androidVersion = null;
                String phoneModel = null;
                StringBuilder stacktrace = new StringBuilder();
                BufferedReader in = new BufferedReader(new FileReader(trace));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (androidVersion == null) {
                            androidVersion = line;
                        } else if (phoneModel == null) {
                            phoneModel = line;
                        } else {
                            stacktrace.append(line).append('\n');
                        }
                    }
                } finally {
                    in.close();
                }

                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("package_name", CrashLogConfig.packageName));
                form.add(new BasicNameValuePair("package_version", version));
                form.add(new BasicNameValuePair("phone_model", phoneModel));
                form.add(new BasicNameValuePair("android_version", androidVersion));
                form.add(new BasicNameValuePair("stacktrace", stacktrace.toString()));
                if (postForm(CrashLogConfig.url, form)) {
                    trace.delete();
                }
            } catch (IOException e) {
                Log.d("CrashReporter2", "not sent", e);
            }
        }
    }

    /**
     * POSTs the form as UTF-8; true when the answer was 200.
     */
    static boolean postForm(String url, List<NameValuePair> form) throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getEntity() != null) {
                EntityUtils.consume(response.getEntity());
            }
            return response.getStatusLine().getStatusCode() == 200;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
