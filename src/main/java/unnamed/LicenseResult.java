/*
 * Error codes handed to LicenseResultCallback's reportAuthError.
 */
package unnamed;

public enum LicenseResult {
    INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS,
    INVALID_PUBLIC_KEY, MISSING_PERMISSION, SOME_OTHER, AND_ANOTHER
}
