package com.bridania.baby;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.licensing.LicensingService;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part of the licence check: the Play store's licensing service, here its stand-in that
 * always refuses, answers binds to the service's action as the store's app would.
 */
public final class LicensingHost {

    public static void provide() {
        Intent intent = new Intent(LicensingService.ACTION).setPackage(LicensingService.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(LicensingService.PACKAGE, LicensingService.class.getName()), new LicensingService());
    }
}
