package unnamed;

/**
 * Stands in for the licence policy of Google's Licensing Verification Library, compiled into the app
 * under this name, as its strict policy: access is allowed only by a LICENSED answer to the check
 * just made; NOT_LICENSED and RETRY (a server error, a service that can't be bound or that does not
 * answer in time) deny. Nothing is cached between checks: the library's cache, ObfuscatedPreferences,
 * needs a StringObfuscator, and none is written.
 */
public final class AxisMath {

    private LicenseStatus lastResponse = LicenseStatus.RETRY;

    public void process(LicenseStatus response, LayoutEvent data) {
        lastResponse = response;
    }

    public boolean isSuccessful() {
        return lastResponse == LicenseStatus.LICENSED;
    }
}
