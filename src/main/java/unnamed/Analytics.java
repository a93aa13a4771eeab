package unnamed;

import android.util.Log;

import java.util.Map;

/**
 * Event log of unexpected states. Kept on the device, in the system log only: nothing is sent.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void log(String event) {
        Log.w(TAG, event);
    }

    /**
     * The event with its parameters, as "event {key=value, ...}".
     */
    public static void logEvent(String event, Map<String, String> params) {
        Log.w(TAG, event + " " + params);
    }
}
