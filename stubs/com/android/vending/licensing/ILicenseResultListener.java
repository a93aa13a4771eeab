package com.android.vending.licensing;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for ILicenseResultListener of Google's Licensing Verification Library (an AIDL
 * interface, not served by any repository): the licensing service answers a check through it.
 * Transaction 1 carries the response code, the signed data and the signature, in that order.
 */
public interface ILicenseResultListener extends IInterface
{
	String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;
}
