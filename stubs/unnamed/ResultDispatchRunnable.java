package unnamed;

/**
 * Stands in for the runnable that the reply listener of Google's Licensing Verification Library posts,
 * compiled into the app under this name. On the checker's handler it stops the check's timeout,
 * turns the service's response code into the validator's outcome and ends the check; a reply that
 * comes after the timeout is dropped.
 */
final class ResultDispatchRunnable implements Runnable {

    // the licensing service's response codes
    private static final int LICENSED = 0x0;
    private static final int NOT_LICENSED = 0x1;
    private static final int LICENSED_OLD_KEY = 0x2;
    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    private static final int ERROR_SERVER_FAILURE = 0x4;
    private static final int ERROR_OVER_QUOTA = 0x5;
    private static final int ERROR_CONTACTING_SERVER = 0x101;
    private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    private static final int ERROR_NON_MATCHING_UID = 0x103;

    private final DelayedResultCallback callback;
    private final int responseCode;

    ResultDispatchRunnable(DelayedResultCallback callback, int responseCode, String signedData, String signature) {
        this.callback = callback;
        this.responseCode = responseCode;
    }

    @Override
    public final void run() {
        EntryUtils owner = callback.owner;
        AlignmentHelper validator = callback.listener;
        if (!owner.isChecking(validator)) {
            return;
        }
        owner.handler.removeCallbacks(callback.timeoutTask);
        switch (responseCode) {
            case LICENSED:
            case LICENSED_OLD_KEY:
                // A licensed reply counts only when its signed data verifies against the app's
                // public key. This source holds no such key, so no licensed reply verifies: it is
                // refused as an invalid reply, as the library refuses a bad signature.
                validator.handle.reportLoadDenied();
                break;
            case NOT_LICENSED:
                validator.update(LicenseStatus.NOT_LICENSED, null);
                break;
            case ERROR_SERVER_FAILURE:
            case ERROR_OVER_QUOTA:
            case ERROR_CONTACTING_SERVER:
                validator.update(LicenseStatus.RETRY, null);
                break;
            case ERROR_NOT_MARKET_MANAGED:
                validator.handle.reportAuthError(EntryUtils.class, LicenseResult.NOT_MARKET_MANAGED);
                break;
            case ERROR_INVALID_PACKAGE_NAME:
                validator.handle.reportAuthError(EntryUtils.class, LicenseResult.INVALID_PACKAGE_NAME);
                break;
            case ERROR_NON_MATCHING_UID:
                validator.handle.reportAuthError(EntryUtils.class, LicenseResult.NON_MATCHING_UID);
                break;
            default:
                validator.handle.reportLoadDenied();
                break;
        }
        owner.finishCheck(validator);
    }
}
