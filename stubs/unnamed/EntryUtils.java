package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.licensing.ILicensingService;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the LicenseChecker of Google's Licensing Verification Library, compiled into the app
 * under this name. It binds to the Play store's licensing service, sends it each check with a
 * DelayedResultCallback as the reply binder, and ends each check once: by the reply
 * (ResultDispatchRunnable), by a failed bind, or by the callback's timeout (ReloadRunnable); the last
 * two go to the policy as RETRY. Replies and timeouts run on the main thread's handler.
 */
public final class EntryUtils implements ServiceConnection {

    private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
    private static final String SERVICE_PACKAGE = "com.android.vending";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AxisMath policy;
    private final String packageName;
    private final String versionCode;
    private ILicensingService service;
    private boolean bound;
    private final Set<AlignmentHelper> checksInProgress = new HashSet<AlignmentHelper>();
    private final Queue<DelayedResultCallback> pendingChecks = new LinkedList<DelayedResultCallback>();

    public EntryUtils(Context context, AxisMath policy) {
        this.context = context;
        this.policy = policy;
        this.packageName = context.getPackageName();
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.versionCode = version;
    }

    /**
     * Starts a check; callback hears its outcome once. The timeout runs from here, so a service that
     * is bound but never connects ends in the same refusal.
     */
    public synchronized void checkAccess(LicenseResultCallback callback, UUID uuid) {
        AlignmentHelper validator = new AlignmentHelper(policy, null, callback, RANDOM.nextInt(),
                packageName, versionCode, uuid);
        checksInProgress.add(validator);
        DelayedResultCallback pending = new DelayedResultCallback(this, validator);
        pendingChecks.offer(pending);
        if (service != null) {
            runChecks();
            return;
        }
        if (bound) {
            return;
        }
        LicenseResult error = null;
        try {
            bound = context.bindService(new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE), this,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // the app lacks the CHECK_LICENSE permission
            error = LicenseResult.MISSING_PERMISSION;
        }
        if (!bound) {
            pendingChecks.remove(pending);
            handler.removeCallbacks(pending.timeoutTask);
            if (error != null) {
                checksInProgress.remove(validator);
                callback.reportAuthError(EntryUtils.class, error);
            } else {
                process(validator);
                finishCheck(validator);
            }
        }
    }

    private void runChecks() {
        DelayedResultCallback pending;
        while (service != null && (pending = pendingChecks.poll()) != null) {
            AlignmentHelper validator = pending.listener;
            if (!checksInProgress.contains(validator)) {
                // it timed out while the service was connecting
                continue;
            }
            try {
                service.checkLicense(validator.slot, validator.title, pending);
            } catch (RemoteException e) {
                handler.removeCallbacks(pending.timeoutTask);
                process(validator);
                finishCheck(validator);
            }
        }
    }

    synchronized boolean isChecking(AlignmentHelper validator) {
        return checksInProgress.contains(validator);
    }

    /**
     * A check the service could not answer (no bind, a failed call, the timeout) counts as RETRY.
     */
    synchronized void process(AlignmentHelper validator) {
        if (checksInProgress.contains(validator)) {
            validator.update(LicenseStatus.RETRY, null);
        }
    }

    /**
     * Ends a check; with none left the service is let go.
     */
    synchronized void finishCheck(AlignmentHelper validator) {
        checksInProgress.remove(validator);
        if (checksInProgress.isEmpty() && bound) {
            bound = false;
            service = null;
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * A null binder means no service answers for the action: the checks wait for their timeout.
     */
    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder != null ? new ILicensingService.Proxy(binder) : null;
        runChecks();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
