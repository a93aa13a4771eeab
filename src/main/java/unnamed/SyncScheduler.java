/*
 * Manages the periodic sync alarm. isSyncEnabled checks the "sync" preference and cancels the
 * alarm when it is off. scheduleSync sets a wall-clock wake-up broadcast and records its time as
 * "nextSync". Both methods build the same PendingIntent, so the cancel matches the alarm that was
 * set. The class also disables scrollbar fading through a method looked up by reflection.
 */
package unnamed;

import app.auth.SignatureGuard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SyncScheduler {
    public static boolean isSyncEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("sync", false)) {
            // Checking the flag has a side effect: a disabled sync also removes any pending alarm.
            AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmmanager.cancel(syncPendingIntent(context));
            return false;
        } else {
            return true;
        }
    }

    public static void scheduleSync(Context context, long l) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // l is a delay in milliseconds from now; 0 means use "syncInterval" in minutes. The
        // default "10" gives 10 * 60 * 1000 = 600000 ms. A non-numeric setting throws
        // NumberFormatException.
        long firedate = l != 0L ? l : Integer.parseInt(sp.getString("syncInterval", "10")) * 60 * 1000;
        firedate += System.currentTimeMillis();
        // RTC_WAKEUP is a wall-clock time that wakes the device. Setting again replaces any
        // earlier alarm for the same intent.
        alarm.set(AlarmManager.RTC_WAKEUP, firedate, syncPendingIntent(context));
        SharedPreferences.Editor editor = p.edit();
        // Stored as an absolute time in the "p" preference file, not as a delay.
        editor.putLong("nextSync", firedate);
        editor.commit();
    }

    private static PendingIntent syncPendingIntent(Context context) {
        // Request code 0 and the fixed action make every call return a matching PendingIntent.
        return PendingIntent.getBroadcast(context, 0, new Intent("com.bridania.baby.ACTION_SYNC"), 0);
    }

    private static Method setScrollbarFadingMethod;
    static {
        try {
            // Null on platforms whose View lacks setScrollbarFadingEnabled(boolean);
            // disableScrollbarFading then does nothing.
            setScrollbarFadingMethod = View.class.getMethod("setScrollbarFadingEnabled", new Class[]{Boolean.TYPE});
        } catch (NoSuchMethodException e) {
        }
    }

    /**
     * Disables scrollbar fading where the platform supports it.
     *
     * @param view The view to disable scrollbar fading on.
     */
    public static void disableScrollbarFading(View view)
    {
        if (setScrollbarFadingMethod != null) {
            try {
                SignatureGuard.hookedInvoke(setScrollbarFadingMethod, view, new Object[]{false});
            } catch (InvocationTargetException e) {
                // Unchecked causes are rethrown as they are, and checked ones are wrapped in
                // RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                else if (cause instanceof Error)
                    throw (Error)cause;
                else
                    throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                // unexpected
                Log.e("SyncU", "unexpected ", e);
            }
        }
    }
}
