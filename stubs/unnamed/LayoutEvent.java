package unnamed;

/**
 * Stands in for the ResponseData of Google's Licensing Verification Library, compiled into the app
 * under this name: the fields of a verified signed reply. This build verifies no reply (see
 * ResultDispatchRunnable), so none is built and the policy is given null.
 */
public final class LayoutEvent {
}
