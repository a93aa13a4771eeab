/*
 * Static helpers shared across the app: share-intent detection, raw resource and asset reading,
 * daily database backup to external storage, mapping between internal English category keys and
 * localized labels, icon loading, night-mode wrapping with window brightness, and clock-time range
 * checks. autoBackup drives copyDatabase, which names each copy db.<epoch millis> so that later
 * runs can parse those names to find the oldest and newest copies. wrapWithNightMode hands a
 * stored preference to applyBrightness. The static AmountRules instances at the bottom are the
 * converters for volume, weight, height and head measurements.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridania.baby.R;
import com.bridania.baby.util.NightModeFrameLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Calendar;

public final class AppUtil {

    /**
     * Returns true when at least one activity can take an ACTION_SEND intent of the given MIME
     * type, as resolved with MATCH_DEFAULT_ONLY.
     */
    public static boolean hasShareHandler(Context context, String type) {

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(type);
        return pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Reads the raw resource in 1024-byte chunks and turns each chunk into a String with the
     * platform default charset. On a read error it logs and returns what was read so far; a
     * failure to close is ignored.
     */
    public static String readRawResource(
            Resources res, int id) {

        InputStream is = res.openRawResource(id);
        StringBuilder str = new StringBuilder();

        try {

            byte b[] = new byte[1024];

            // read returns the count of bytes it filled, or -1 at end of stream, so only the first
            // i bytes of b are appended.
            for (int i = 0; (i = is.read(b, 0, b.length)) != -1; ) {
                str.append(new String(b, 0, i));
            }
        } catch (IOException e) {

            Log.e("Util", "error", e);
        } finally {

            try {
                is.close();
            } catch (IOException e) {
            }
        }

        return str.toString();
    }

    /**
     * Makes a new database copy when none exists or the newest is older than
     * DateUtils2.DAY_MILLIS, and drops one old copy when more than three are found. Backups live
     * in <external storage>/<package name>/backup, the same folder copyDatabase writes to when
     * given "backup".
     */
    public static void autoBackup(Context context) {

        File backup = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/backup");

        if (backup.exists() || backup.mkdirs()) {

            String list[] = backup.list();
            long oldest = Long.MAX_VALUE;
            long newest = 0L;
            int count = 0;
            String s;
            int i = 0;

            for (int len = list.length; i < len; i++) {

                s = list[i];

                // Names look like db.<millis>; the part after the three-character prefix is parsed
                // as that copy's timestamp.
                if (s.startsWith("db.")) {

                    count++;
                    long l = Long.MAX_VALUE;

                    try {
                        l = Long.parseLong(s.substring(3));
                    } catch (NumberFormatException numberformatexception) {
                        // A db. file with a non-numeric suffix is not counted and does not affect
                        // oldest or newest.
                        count--;
                        continue;
                    }

                    if (l < oldest) {
                        oldest = l;
                    }

                    if (l > newest) {
                        newest = l;
                    }
                }
            }

            // keep at most a few backups, dropping the oldest one
            if (count > 3) {

                // Only the single oldest copy goes per call: db.100, db.200, db.300 and db.400
                // give count 4 and remove db.100.
                File dead = new File(backup, "db." + oldest);
                BitmapUtil.deleteQuietly(dead);
            }

            // newest stays 0 when no valid copy was found, which forces a first backup.
            if (newest == 0L || System.currentTimeMillis() - newest > DateUtils2.DAY_MILLIS) {
                copyDatabase(context, "backup");
            }
        }
    }

    /**
     * Copies the app database file to <external storage>/<package name>/<folder>/db.<current
     * millis> through an 8096-byte buffer. Returns the new File, or null if the folder cannot be
     * created or any IOException occurs while copying.
     */
    public static File copyDatabase(Context context, String folder) {

        File out = null;

        try {

            // The source path is fixed and is not derived from context.
            File in = new File("/data/data/com.bridania.baby/databases/data");
            out = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/" + folder);

            if (out.exists() || out.mkdirs()) {

                // This timestamp suffix is what autoBackup parses back to order the copies.
                out = new File(out, "/db." + System.currentTimeMillis());
                byte abyte0[] = new byte[8096];
                BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(in));

                try {

                    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(out));

                    try {

                        int i;

                        while ((i = bufferedinputstream.read(abyte0)) != -1) {
                            bufferedoutputstream.write(abyte0, 0, i);
                        }
                    } finally {
                        // The inner finally closes the output before the outer one closes the
                        // input, so both streams are closed even when the copy throws.
                        bufferedoutputstream.close();
                    }
                } finally {
                    bufferedinputstream.close();
                }

                return out;
            }

            return null;
        } catch (IOException ioexception) {

            Log.e("Util", "error copying db", ioexception);
            out = null;
        }

        return out;
    }

    /**
     * Returns the asset's lines joined with no separators, so line breaks are dropped; returns ""
     * when the asset can't be opened or read. The result is the StringBuilder itself.
     */
    public static CharSequence readAsset(Context context, String asset) {

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(asset)));

            StringBuilder b = new StringBuilder();

            String line = null;

            while ((line = reader.readLine()) != null) {
                b.append(line);
            }

            return b;
        } catch (IOException e) {
            return "";
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Title-cases only the first character; word must be non-null and non-empty, since chars[0] is
     * read directly.
     */
    public static String capitalize(String word) {

        char[] chars = word.toCharArray();
        chars[0] = Character.toTitleCase(chars[0]);
        return new String(chars);
    }

    /**
     * Maps a user-typed name to an internal English category key by lowercased prefix match
     * against each localized label in turn; the first label that starts with the input wins, so a
     * prefix shared by two labels resolves to the earlier one. Null or empty input gives "", and
     * input that matches no label comes back lowercased.
     */
    public static String toCategoryName(Resources res, String name) {

        if (name == null || name.equals("")) {
            return "";
        }

        name = name.toLowerCase();

        if (res.getString(R.string.top_nap).toLowerCase().startsWith(name)) {
            return "Nap";
        } else if (res.getString(R.string.top_diaper).toLowerCase().startsWith(name)) {
            return "Diaper";
        } else if (res.getString(R.string.top_bottle).toLowerCase().startsWith(name)) {
            return "Bottle";
        } else if (res.getString(R.string.top_nurse).toLowerCase().startsWith(name)) {
            return "Nursing";
        } else if (res.getString(R.string.top_bath).toLowerCase().startsWith(name)) {
            return "Bath";
        } else if (res.getString(R.string.top_charts).toLowerCase().startsWith(name)) {
            return "Charts";
        } else if (res.getString(R.string.top_email).toLowerCase().startsWith(name)) {
            return "Share";
        } else if (res.getString(R.string.top_journal).toLowerCase().startsWith(name)) {
            return "Journal";
        } else if (res.getString(R.string.top_med).toLowerCase().startsWith(name)) {
            return "Medicine";
        } else if (res.getString(R.string.top_other).toLowerCase().startsWith(name)) {
            return "Other";
        } else if (res.getString(R.string.top_reminder).toLowerCase().startsWith(name)) {
            return "Reminders";
        } else if (res.getString(R.string.top_stats).toLowerCase().startsWith(name)) {
            return "Stats";
        } else if (res.getString(R.string.top_sync).toLowerCase().startsWith(name)) {
            return "Sync";
        } else if (res.getString(R.string.top_pump).toLowerCase().startsWith(name)) {
            return "Pump";
        } else if (res.getString(R.string.play).toLowerCase().startsWith(name)) {
            return "Play";
        } else if (res.getString(R.string.crying).toLowerCase().startsWith(name)) {
            return "Crying";
        } else if (res.getString(R.string.spitup).toLowerCase().startsWith(name)) {
            return "Spit Up";
        } else if (res.getString(R.string.tummyTime).toLowerCase().startsWith(name)) {
            return "Tummy Time";
        } else if (res.getString(R.string.top_growth).toLowerCase().startsWith(name)) {
            return "Growth";
        } else if (res.getString(R.string.weight_label).toLowerCase().startsWith(name)) {
            return "Weight";
        } else if (res.getString(R.string.height_label).toLowerCase().startsWith(name)) {
            return "Height";
        } else if (res.getString(R.string.head_label).toLowerCase().startsWith(name)) {
            return "Head";
        }

        return name;
    }

    /**
     * Goes the other way from toCategoryName: an exact, case-sensitive key is mapped to its
     * localized label, with Manage and Help also covered; unknown keys are returned unchanged.
     */
    public static String toLocalizedName(Resources res, String name) {

        if (name == null || name.equals("")) {
            return "";
        }

        if ("Nap".equals(name)) {
            return res.getString(R.string.top_nap);
        } else if ("Diaper".equals(name)) {
            return res.getString(R.string.top_diaper);
        } else if ("Bottle".equals(name)) {
            return res.getString(R.string.top_bottle);
        } else if ("Nursing".equals(name)) {
            return res.getString(R.string.top_nurse);
        } else if ("Bath".equals(name)) {
            return res.getString(R.string.top_bath);
        } else if ("Medicine".equals(name)) {
            return res.getString(R.string.top_med);
        } else if ("Other".equals(name)) {
            return res.getString(R.string.top_other);
        } else if ("Stats".equals(name)) {
            return res.getString(R.string.top_stats);
        } else if ("Charts".equals(name)) {
            return res.getString(R.string.top_charts);
        } else if ("Reminders".equals(name)) {
            return res.getString(R.string.top_reminder);
        } else if ("Sync".equals(name)) {
            return res.getString(R.string.top_sync);
        } else if ("Share".equals(name)) {
            return res.getString(R.string.top_email);
        } else if ("Journal".equals(name)) {
            return res.getString(R.string.top_journal);
        } else if ("Pump".equals(name)) {
            return res.getString(R.string.top_pump);
        } else if ("Manage".equals(name)) {
            return res.getString(R.string.top_kids);
        } else if ("Help".equals(name)) {
            return res.getString(R.string.top_help);
        } else if ("Play".equals(name)) {
            return res.getString(R.string.play);
        } else if ("Crying".equals(name)) {
            return res.getString(R.string.crying);
        } else if ("Spit Up".equals(name)) {
            return res.getString(R.string.spitup);
        } else if ("Tummy Time".equals(name)) {
            return res.getString(R.string.tummyTime);
        } else if ("Growth".equals(name)) {
            return res.getString(R.string.top_growth);
        } else if ("Weight".equals(name)) {
            return res.getString(R.string.weight_label);
        } else if ("Height".equals(name)) {
            return res.getString(R.string.height_label);
        } else if ("Head Circ.".equals(name)) {
            return res.getString(R.string.head_label);
        }

        return name;
    }

    /**
     * Icons starting with "/" are loaded from that file path and given a rounded gray border;
     * other values are looked up as drawable resource names in com.bridania.baby. Returns null for
     * a null icon, a file that can't be decoded, or a name with no resource (getIdentifier returns
     * 0).
     */
    public static Drawable loadDrawable(String icon, Resources resources) {

        Drawable d = null;

        if (icon != null) {

            if (icon.startsWith("/")) {

                d = Drawable.createFromPath(icon);

                if (d != null) {
                    d = new RoundedBorderDrawable(d);
                }
            } else {

                int id = resources.getIdentifier(icon, "drawable", "com.bridania.baby");

                if (id != 0) {
                    d = resources.getDrawable(id);
                }
            }
        }

        return d;
    }

    // the free build lacks this class
    public static boolean isFreeVersion() {

        // A found class returns false; ClassNotFoundException falls through to return true.
        try {
            Class.forName("com.bridania.baby.z");
            return false;
        } catch (ClassNotFoundException e) {
        }

        return true;
    }

    /**
     * Moves view into a new NightModeFrameLayout that fills wrapper and carries nightModeLayoutId,
     * then applies the stored night-mode brightness to w. addView without an index makes the new
     * layout wrapper's last child.
     */
    public static void wrapWithNightMode(final Context context, ViewGroup wrapper, View view,
                                               Window w, SharedPreferences prefs) {

        // The view must be detached first, because a view that has a parent cannot be added to
        // another.
        wrapper.removeView(view);
        NightModeFrameLayout fl = new NightModeFrameLayout(context);
        fl.setId(nightModeLayoutId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        fl.addView(view, lp);
        wrapper.addView(fl, lp);

        if (prefs != null) {
            // The preference is a percentage; the default 10 becomes 0.10 in applyBrightness.
            // Nothing is applied when prefs is null.
            applyBrightness(prefs.getInt("nightModeBrightness", 10), w);
        }
    }

    /**
     * Takes a percentage and sets the window's screen brightness: -1 gives -1F, which leaves the
     * window at the system brightness, values below 5 are raised to 0.05, and others are divided
     * by 100, so 40 gives 0.4.
     */
    public static void applyBrightness(int screenBrightness, Window w) {

        WindowManager.LayoutParams lp = w.getAttributes();
        float screenBrightnessf;

        if (screenBrightness == -1) {
            screenBrightnessf = -1F;
        } else if (screenBrightness < 5) {
            screenBrightnessf = 0.05F;
        } else {
            screenBrightnessf = screenBrightness / 100F;
        }

        lp.screenBrightness = screenBrightnessf;

        // button backlight stays off whenever a screen brightness is set
        if (screenBrightnessf > 0) {
            screenBrightnessf = 0F;
        }

        // buttonBrightness is set by reflection; if the field is missing or not writable, the
        // exception is ignored and only the screen brightness applies. For -1 the button value is
        // also -1.
        try {

            Field f = WindowManager.LayoutParams.class.getDeclaredField("buttonBrightness");
            f.setAccessible(true);
            f.setFloat(lp, screenBrightnessf);
        } catch (Exception e) {
        }

        // The changed attributes take effect only once they are written back to the window.
        w.setAttributes(lp);
    }

    /**
     * Tells whether c's hour and minute fall strictly between startTime and endTime, each given as
     * "H:mm". Both ends are exclusive, so the exact start or end minute returns false. A null or
     * malformed time counts as 0:00, though a bad minute after a good hour keeps that hour.
     */
    public static boolean isInTimeRange(Calendar c, String startTime, String endTime) {

        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        String sHm[] = startTime != null ? startTime.split(":") : new String[0];
        String eHm[] = endTime != null ? endTime.split(":") : new String[0];

        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;

        if (startTime != null && sHm.length == 2) {

            try {
                startHour = Integer.parseInt(sHm[0]);
                startMinute = Integer.parseInt(sHm[1]);
            } catch (NumberFormatException nfe) {
            }
        }

        if (endTime != null && eHm.length == 2) {

            try {
                endHour = Integer.parseInt(eHm[0]);
                endMinute = Integer.parseInt(eHm[1]);
            } catch (NumberFormatException nfe) {
            }
        }

        // a range whose start lies after its end wraps past midnight
        if (startHour > endHour || startHour == endHour && startMinute > endMinute) {

            // With 22:00 to 06:30, 23:15 passes because its hour is after the start, and 05:00
            // because its hour is before the end.
            if (hourOfDay > startHour || hourOfDay == startHour && minute > startMinute
                    || hourOfDay < endHour || hourOfDay == endHour && minute < endMinute) {
                return true;
            }
        } else if (hourOfDay > startHour || hourOfDay == startHour && minute > startMinute) {
            if (hourOfDay < endHour || hourOfDay == endHour && minute < endMinute) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shared conversion rules for bottle volume, weight, height and head circumference; the last
     * two are not final and can be reassigned.
     */
    public static final AmountRules volumeUnits = new VolumeUnits();
    public static final AmountRules weightUnits = new WeightUnits();
    public static AmountRules heightUnits = new HeightUnits();
    public static AmountRules headUnits = new HeadUnits();

    /**
     * Id given to every NightModeFrameLayout that wrapWithNightMode creates.
     */
    public static int nightModeLayoutId = 2147483520;
}
