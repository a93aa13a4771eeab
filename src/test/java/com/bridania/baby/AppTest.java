package com.bridania.baby;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import unnamed.BabyTrackerDatabase;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the phone provides its licensing service; each test gets a new
 * application, so the database singleton is dropped after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // the phone's licensing service, which refuses this copy
    @Before
    public void provideLicensing() {
        LicensingHost.provide();
    }

    @After
    public void dropDatabase() throws Exception {
        Field f = BabyTrackerDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static BabyTrackerDatabase db() {
        return BabyTrackerDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen started, waiting a little for background work such as an upgrade. */
    protected static Intent waitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = started(activity);
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The intent the activity started last, after the main looper ran. */
    protected static Intent started(Activity activity) {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }
}
