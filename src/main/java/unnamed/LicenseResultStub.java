package unnamed;

import app.auth.AuthToken;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;

/**
 * Binder side of the licensing result callback. Subclasses supply verifyLicense.
 */
public abstract class LicenseResultStub
 extends Binder
 implements ILicenseResultListener
{
	public LicenseResultStub()
	{
		attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
	{
		switch (code)
		{
			// After the interface check, reads the response code, signed data and signature, in
			// the order the caller wrote them.
			case 1:
				data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
				Parcel tokenParcel = AuthToken.buildTokenParcel(data);

				int i = tokenParcel.readInt();
				String signedData = tokenParcel.readString();
				String signature = tokenParcel.readString();
				verifyLicense(i, signedData, signature);
				return true;
			// Answers the descriptor query; unknown codes fall through to Binder.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.android.vending.licensing.ILicenseResultListener");
				return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
