/*
 * Callback receiving a denial, a changed UUID, or an error code.
 */
package unnamed;

import java.util.UUID;

public interface LicenseResultCallback {

    void reportLoadDenied();

    void onUuidChanged(UUID uuid);

    void reportAuthError(Class clazz, LicenseResult errorCode);
}
