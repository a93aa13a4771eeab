package unnamed;

/**
 * Stands in for the DeviceLimiter of Google's Licensing Verification Library, compiled into the app
 * under this name. The library asks it only about a verified licensed reply, which this build never
 * has (see ResultDispatchRunnable), so it declares nothing and the checker gives none.
 */
public interface ActionCallback {
}
