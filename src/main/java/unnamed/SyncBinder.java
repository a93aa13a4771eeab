/*
 * Binder that hands a bound client the SyncService instance directly through its public field.
 */
package unnamed;

import android.os.Binder;

import com.bridania.baby.sync.SyncService;

public final class SyncBinder extends Binder {

    public final SyncService service;

    public SyncBinder(SyncService service) {
        super();
        this.service = service;
    }
}
