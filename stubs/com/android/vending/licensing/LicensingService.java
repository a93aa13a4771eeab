package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in for the licensing service of the Google Play store app (package com.android.vending,
 * bound by the action ILicensingService), which can't be had here. It always refuses: each check is
 * answered NOT_LICENSED (1), without signed data, through the caller's listener binder, as the store
 * answers for a user who has not got the app. The host registers it for the action, as a phone that
 * has the store provides it.
 */
public final class LicensingService extends Binder
{
	public static final String ACTION = ILicensingService.DESCRIPTOR;
	public static final String PACKAGE = "com.android.vending";

	private static final int NOT_LICENSED = 1;

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		if (code != IBinder.FIRST_CALL_TRANSACTION)
		{
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(ILicensingService.DESCRIPTOR);
		data.readLong();
		data.readString();
		IBinder listener = data.readStrongBinder();
		if (listener == null)
		{
			return true;
		}
		Parcel answer = Parcel.obtain();
		try
		{
			answer.writeInterfaceToken(ILicenseResultListener.DESCRIPTOR);
			answer.writeInt(NOT_LICENSED);
			answer.writeString(null);
			answer.writeString(null);
			listener.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
		}
		finally
		{
			answer.recycle();
		}
		return true;
	}
}
