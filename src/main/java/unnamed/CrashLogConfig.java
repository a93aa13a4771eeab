package unnamed;

/**
 * Where crash stack traces are kept and what is written with them, set by CrashReporter2 from the
 * app: filePrefix is the version name, deviceInfo the Android release, appInfo the phone model.
 * url is the crash-report receiver the stored traces are sent to.
 */
public final class CrashLogConfig {
    public static String filePrefix = "unknown";
    public static String logDirectory = null;
    public static String deviceInfo = "unknown";
    public static String appInfo = "unknown";
    public static String packageName = "unknown";
    public static String url = null;
}
