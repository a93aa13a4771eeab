package com.android.vending.licensing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in for ILicensingService of Google's Licensing Verification Library (an AIDL interface,
 * not served by any repository): the Play store's licensing service. Transaction 1, one way,
 * carries the nonce, the package name and the listener's binder.
 */
public interface ILicensingService extends IInterface
{
	String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	/**
	 * The caller's side of the service's binder (AIDL's Stub.Proxy): the service lives in the
	 * store's process, so every call is a transaction.
	 */
	final class Proxy implements ILicensingService
	{
		private final IBinder remote;

		public Proxy(IBinder remote)
		{
			this.remote = remote;
		}

		@Override
		public IBinder asBinder()
		{
			return remote;
		}

		@Override
		public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
				throws RemoteException
		{
			Parcel data = Parcel.obtain();
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(nonce);
				data.writeString(packageName);
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
			}
			finally
			{
				data.recycle();
			}
		}
	}
}
