package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence rules: what the policy makes of each answer of the licensing service, of a service that
 * never answers and of one that can't be bound. No answer passes the check.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

    private final List<String> outcomes = new ArrayList<String>();

    private final LicenseResultCallback callback = new LicenseResultCallback() {
        public void reportLoadDenied() {
            outcomes.add("denied");
        }

        public void onUuidChanged(UUID uuid) {
            outcomes.add("allowed");
        }

        public void reportAuthError(Class clazz, LicenseResult errorCode) {
            outcomes.add(errorCode.name());
        }
    };

    @Test
    public void eachAnswerIsRefused() throws Exception {
        // not licensed, licensed but unsigned, server failure, over quota, no server, unknown code
        for (int code : new int[] {0x1, 0x0, 0x2, 0x4, 0x5, 0x101, 0x7}) {
            answer(code);
        }
        answer(0x3);
        assertEquals(Arrays.asList("denied", "denied", "denied", "denied", "denied", "denied", "denied",
                "NOT_MARKET_MANAGED"), outcomes);
    }

    @Test
    public void aServiceThatNeverAnswersIsRefusedAfterTheTimeout() throws Exception {
        // no licensing service on this phone: the bind connects to nothing
        EntryUtils checker = new EntryUtils(RuntimeEnvironment.getApplication(), new AxisMath());
        checker.checkAccess(callback, UUID.randomUUID());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0, outcomes.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("denied"), outcomes);
    }

    @Test
    public void aFailedBindIsRefusedAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.android.vending.licensing.ILicensingService");
        new EntryUtils(RuntimeEnvironment.getApplication(), new AxisMath()).checkAccess(callback, UUID.randomUUID());
        assertEquals(Arrays.asList("denied"), outcomes);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, outcomes.size());
    }

    // a check answered with the code through its reply binder, as the service writes it; a second
    // answer is dropped
    private void answer(int code) throws Exception {
        final IBinder[] reply = new IBinder[1];
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel data, Parcel unused, int flags) {
                data.enforceInterface(ILicensingService.DESCRIPTOR);
                data.readLong();
                data.readString();
                reply[0] = data.readStrongBinder();
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ILicensingService.DESCRIPTOR).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Licensing"), service);
        new EntryUtils(RuntimeEnvironment.getApplication(), new AxisMath()).checkAccess(callback, UUID.randomUUID());
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 2; i++) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(ILicenseResultListener.DESCRIPTOR);
            data.writeInt(code);
            data.writeString(null);
            data.writeString(null);
            reply[0].transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            data.recycle();
        }
        ShadowLooper.idleMainLooper();
    }
}
