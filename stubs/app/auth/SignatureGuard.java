package app.auth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the call-site hooks the code was built with (file length, package info,
 * reflective calls, throw sites). Each one is the plain platform call it replaces; the throw-site
 * hooks do nothing.
 */
public final class SignatureGuard {
	private SignatureGuard() {
	}

	/** Called just before an InterruptedException is thrown. */
	public static void onThrow(Throwable t) {
	}

	/** Called just before an InterruptedException is thrown. */
	public static void report(Throwable t) {
	}

	public static long fileLength(File f) {
		return f.length();
	}

	public static long getFileLength(File f) {
		return f.length();
	}

	public static PackageInfo getPackageInfoSpoofed(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}

	public static Object hookedInvoke(Method m, Object receiver, Object[] args) throws IllegalAccessException, InvocationTargetException {
		return m.invoke(receiver, args);
	}
}
