package app.auth;

import android.os.Parcel;

/**
 * Stands in for app.auth.AuthToken, a hook compiled into the app around the licensing reply; here
 * a pass-through: the reply is read from the parcel as it came.
 */
public final class AuthToken
{
	public static Parcel buildTokenParcel(Parcel parcel)
	{
		return parcel;
	}
}
