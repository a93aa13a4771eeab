/*
 * Background task that posts the app's version code, its version name and a numeric id derived
 * from mAndroidIdSource to a fixed URL, then reads a one-byte reply. The result and the retry
 * timing live in static fields of PicturePicker, so every task shares them, and a cached result is
 * reused without a request. onDone on the listener runs on the UI thread only when the result is
 * 2.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

final class VersionCheckTask extends AsyncTask {

    public VersionCheckTask(int version, String mVersionName, String mAndroidIdSource,
                            ImageReadyCallback onDoneListener) {
        this.version = version;
        this.mVersionName = mVersionName;
        this.mAndroidIdSource = mAndroidIdSource;
        this.mOnDoneListener = onDoneListener;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return reportVersion();
    }

    @Override
    protected final void onPostExecute(Object result) {

        if (result != null) {
            if (((Integer) result).intValue() == 2) {
                mOnDoneListener.onDone();
            }
        }
    }

    /**
     * Returns 1 or 2 once a reply is cached, 1 without any request when no id can be derived, and
     * null when the request is skipped or fails.
     */
    private Integer reportVersion() {

        if (PicturePicker.cachedValue != null) {
            return PicturePicker.cachedValue;
        }

        // after a successful check, wait five minutes before asking again
        if (!PicturePicker.initialized) {
            // initialized is set true only after a failed request, which lets the next call retry
            // at once; otherwise a request needs lastTimestamp to be -1 or more than 300000 ms
            // old.
            if (PicturePicker.lastTimestamp == -1
                    || System.currentTimeMillis() - PicturePicker.lastTimestamp > 300000L) {
            } else {
                return null;
            }
        }

        // Cleared before the request, so until this attempt fails, later calls are held by the
        // five-minute rule.
        PicturePicker.initialized = false;
        HttpClient client = null;

        try {

            PicturePicker.lastTimestamp = System.currentTimeMillis();
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Connect and read timeouts of 5 seconds bound how long the background thread waits on
            // the server.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);

            HttpPost post = new HttpPost("http://www.tracking-host.example/track/help.html");
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("version", Integer.toString(version)));
            params.add(new BasicNameValuePair("versionName", mVersionName));

            // The id is derived once per task and then kept in androidId.
            if (androidId == null) {
                androidId = PicturePicker.fileChecksum(mAndroidIdSource);
            }

            if (androidId == null) {
                // Caches 1, so later calls return it without a request.
                return PicturePicker.cachedValue = 1;
            }

            params.add(new BasicNameValuePair("androidId", Long.toString(androidId.longValue())));
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse r = client.execute(post);
            HttpEntity hent = r.getEntity();

            if (r.getStatusLine().getStatusCode() == HttpStatus.SC_OK && hent != null) {

                // the first byte of the reply is the result, the rest is drained
                InputStream is = hent.getContent();
                // Any first byte other than 1, including -1 for an empty body, caches 2.
                PicturePicker.cachedValue = is.read() == 1 ? 1 : 2;

                while (true) {
                    if (is.read() == -1) {
                        break;
                    }
                }

                return PicturePicker.cachedValue;
            }

            // A non-200 status or a missing body marks a failure, so the next call can retry
            // without waiting.
            PicturePicker.initialized = true;

            return null;
        } catch (Exception e) {
            PicturePicker.initialized = true;
        } finally {
            // Releases the client's connections on every path out of the try.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    private String mAndroidIdSource;
    private ImageReadyCallback mOnDoneListener;
    private int version;
    private String mVersionName;
    /**
     * Null until fileChecksum yields a value for this task.
     */
    private Long androidId;
}
