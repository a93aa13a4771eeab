package unnamed;

import android.content.res.Resources;

import com.bridania.baby.R;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Day arithmetic and duration texts for the timers, lists, stats and charts. All durations are in
 * milliseconds, all days are local calendar days.
 */
public final class DateUtils2 {

    public static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
    public static final long HOUR_MILLIS = 60L * 60L * 1000L;
    // Past this a button label stops counting and shows its plain text again.
    public static final long MONTH_MILLIS = 30L * DAY_MILLIS;
    // Times nearer than this are shown by their clock time alone; farther ones get a date.
    public static final long RECENT_MILLIS = DAY_MILLIS;
    // A recurring reminder is not shown when an event of its type started this recently.
    public static final long RECENT_EVENT_MILLIS = 30L * 60L * 1000L;

    /**
     * Local midnight at the start of the day holding millis.
     */
    public static long startOfDayMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return startOfDayMillisOf(calendar);
    }

    /**
     * Midnight at the start of the calendar's day. The calendar itself is left unchanged.
     */
    public static long startOfDayMillisOf(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Midnight at the start of the calendar's week, whose first day is the calendar's
     * getFirstDayOfWeek(). The calendar itself is left unchanged.
     */
    public static long startOfWeekMillis(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        // For example, a Wednesday in a week starting on Sunday goes back 3 days.
        int daysIntoWeek = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DATE, -daysIntoWeek);
        return startOfDayMillisOf(day);
    }

    /**
     * Number of calendar days from the day of from up to to, a started day counting as a whole
     * one: 10:00 on Monday to 09:00 on Wednesday gives 3, Monday 10:00 to Tuesday's midnight gives
     * 1. Negative when to lies on a day before from's.
     */
    public static long daysBetween(long from, long to) {
        long first = startOfDayMillis(from);
        long last = startOfDayMillis(to);
        if (last != to) {
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(last);
            next.add(Calendar.DATE, 1);
            last = next.getTimeInMillis();
        }
        // Rounding absorbs the hour of a daylight-saving change.
        return Math.round((double) (last - first) / DAY_MILLIS);
    }

    /**
     * Calendar days from the day of from to the day of to: 0 for the same day, 1 for the next,
     * -1 for the day before.
     */
    public static int daysElapsed(long from, long to) {
        return (int) Math.round((double) (startOfDayMillis(to) - startOfDayMillis(from))
                / DAY_MILLIS);
    }

    /**
     * Running-timer text: "M:SS" under an hour, "H:MM:SS" from then on. Negative durations show
     * as "0:00".
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(millis, 0L) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        seconds = seconds % 60L;
        String text = (seconds < 10L ? ":0" : ":") + seconds;
        if (hours > 0L) {
            return hours + (minutes < 10L ? ":0" : ":") + minutes + text;
        }
        return minutes + text;
    }

    /**
     * Length of a finished entry as "H:MM", in whole minutes: 95 minutes give "1:35".
     */
    public static String formatHoursMinutes(long millis) {
        long minutes = Math.max(millis, 0L) / 60000L;
        long rest = minutes % 60L;
        return (minutes / 60L) + (rest < 10L ? ":0" : ":") + rest;
    }

    /**
     * Duration in words, in whole minutes, leaving out the units that are 0: "1 day 2 hours
     * 5 minutes", "3 hours", "0 minutes". The words are R.string.day, hour and minute, with an
     * "s" added for any count but 1.
     */
    public static String formatDurationText(Resources resources, long millis) {
        long minutes = Math.max(millis, 0L) / 60000L;
        long days = minutes / (24L * 60L);
        long hours = minutes / 60L % 24L;
        minutes = minutes % 60L;
        StringBuilder text = new StringBuilder();
        if (days > 0L) {
            text.append(days).append(' ').append(unitWord(resources, R.string.day, days));
        }
        if (hours > 0L) {
            if (text.length() > 0) text.append(' ');
            text.append(hours).append(' ').append(unitWord(resources, R.string.hour, hours));
        }
        if (minutes > 0L || text.length() == 0) {
            if (text.length() > 0) text.append(' ');
            text.append(minutes).append(' ').append(unitWord(resources, R.string.minute, minutes));
        }
        return text.toString();
    }

    /**
     * Short label above a home-screen button: the two largest units that are not 0, in whole
     * minutes. Abbreviated, each unit is the first letter of its word ("2h 5m", "3d", "0m");
     * otherwise the words are written out as in formatDurationText ("2 hours 5 minutes").
     */
    public static String formatDurationWords(Resources resources, long millis, boolean abbreviated) {
        long minutes = Math.max(millis, 0L) / 60000L;
        long days = minutes / (24L * 60L);
        long hours = minutes / 60L % 24L;
        minutes = minutes % 60L;
        if (days > 0L) {
            return unitText(resources, R.string.day, days, abbreviated)
                    + (hours > 0L ? " " + unitText(resources, R.string.hour, hours, abbreviated) : "");
        }
        if (hours > 0L) {
            return unitText(resources, R.string.hour, hours, abbreviated)
                    + (minutes > 0L ? " " + unitText(resources, R.string.minute, minutes, abbreviated) : "");
        }
        return unitText(resources, R.string.minute, minutes, abbreviated);
    }

    /**
     * "N days" from the day of then to the day of now, counted in calendar days.
     */
    public static String formatDaysBetween(Resources resources, long now, long then) {
        int days = daysElapsed(then, now);
        return days + " " + unitWord(resources, R.string.day, days);
    }

    /**
     * Age at the time at, in months of LookupTables.scaleFactor days, as a number in the
     * resources' locale: one decimal ("3.5"), or whole months rounded down ("3").
     */
    public static String formatAgeInMonths(Resources resources, long dob, long at, boolean wholeMonths) {
        double months = (at - dob) / (LookupTables.scaleFactor * DAY_MILLIS);
        NumberFormat format = NumberFormat.getInstance(resources.getConfiguration().locale);
        int digits = wholeMonths ? 0 : 1;
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(wholeMonths ? Math.floor(months) : months);
    }

    /**
     * True if more than half of [start, end) lies inside the nightly window from startHour:
     * startMinute to endHour:endMinute, which crosses midnight when its end is before its start
     * (a window whose start equals its end is empty). An empty span counts as inside when its
     * moment is. Note the argument order: both hours, then both minutes.
     */
    public static boolean isMostlyInWindow(long start, long end, int startHour, int endHour,
            int startMinute, int endMinute) {
        boolean crossesMidnight = endHour * 60 + endMinute < startHour * 60 + startMinute;
        // The window that opened the evening before start's day may still be open at start.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startOfDayMillis(start));
        day.add(Calendar.DATE, -1);
        long inside = 0L;
        while (day.getTimeInMillis() <= end) {
            Calendar windowStart = (Calendar) day.clone();
            windowStart.set(Calendar.HOUR_OF_DAY, startHour);
            windowStart.set(Calendar.MINUTE, startMinute);
            Calendar windowEnd = (Calendar) day.clone();
            windowEnd.set(Calendar.HOUR_OF_DAY, endHour);
            windowEnd.set(Calendar.MINUTE, endMinute);
            if (crossesMidnight) {
                windowEnd.add(Calendar.DATE, 1);
            }
            long from = windowStart.getTimeInMillis();
            long to = windowEnd.getTimeInMillis();
            if (end > start) {
                inside += Math.max(0L, Math.min(end, to) - Math.max(start, from));
            } else if (start >= from && start < to) {
                return true;
            }
            day.add(Calendar.DATE, 1);
        }
        return end > start && inside * 2L > end - start;
    }

    /**
     * Hours, the unit of the sleep chart series it feeds (the chart's y axis is R.string.hours):
     * 90 minutes give 1.5.
     */
    public static double millisToHours(long millis) {
        return (double) millis / HOUR_MILLIS;
    }

    private static String unitWord(Resources resources, int wordId, long count) {
        String word = resources.getString(wordId);
        return count == 1L ? word : word + "s";
    }

    private static String unitText(Resources resources, int wordId, long count, boolean abbreviated) {
        if (abbreviated) {
            return count + resources.getString(wordId).substring(0, 1);
        }
        return count + " " + unitWord(resources, wordId, count);
    }
}
