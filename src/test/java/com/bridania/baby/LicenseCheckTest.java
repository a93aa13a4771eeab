package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

import unnamed.BabyTrackerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * a screen opens, checks its licence against the refusing licensing service and offers
 * retry, the download page and the exit; the check is never passed.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    @Before
    public void provideLicensingService() {
        LicensingHost.provide();
    }

    @After
    public void resetDatabase() throws Exception {
        // the database is a process-wide singleton: each test opens its own
        Field instance = BabyTrackerDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theCheckShowsThenIsRefusedAndRetried() throws Exception {
        // a new user's first screen, as StartActivity opens it
        MyActivity screen = Robolectric.buildActivity(AddChildSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddChildSetupActivity.class)).setup().get();
        AlertDialog refusal = outcome(screen);
        Dialog checking = ShadowDialog.getShownDialogs().get(0);
        assertTrue(checking instanceof ProgressDialog && !checking.isShowing());
        assertEquals(screen.getString(R.string.license_denied_text), shadowOf(refusal).getMessage());

        click(refusal, DialogInterface.BUTTON_POSITIVE);
        assertSame(refusal, outcome(screen));
        assertEquals(Arrays.asList(checking, refusal, checking, refusal), ShadowDialog.getShownDialogs());
        assertFalse(checking.isShowing());

        click(refusal, DialogInterface.BUTTON_NEUTRAL);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.appsite.example/track/download-app.html", page.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        MyActivity screen = Robolectric.buildActivity(AddChildSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddChildSetupActivity.class)).setup().get();
        click(outcome(screen), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(21, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    // waits for the check's task, then lets the service's answer arrive; returns the dialog shown
    private static AlertDialog outcome(MyActivity screen) throws Exception {
        screen.nightModeOverlay.get();
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        return shown;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
