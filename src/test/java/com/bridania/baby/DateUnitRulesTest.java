package com.bridania.baby;

import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import unnamed.DateUtils2;
import unnamed.UnitConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateUnitRulesTest extends AppTest {

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void durationsAreFormattedPerUnit() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("0:59", DateUtils2.formatDuration(59000));
        assertEquals("1:01:01", DateUtils2.formatDuration(3661000));
        assertEquals("0:00", DateUtils2.formatDuration(-5000));
        assertEquals("1:35", DateUtils2.formatHoursMinutes(95 * 60000L));
        assertEquals("1 day 2 hours 1 minute", DateUtils2.formatDurationText(res, DateUtils2.DAY_MILLIS + 2 * DateUtils2.HOUR_MILLIS + 60000));
        assertEquals("0 minutes", DateUtils2.formatDurationText(res, 30000));
        assertEquals("2h 5m", DateUtils2.formatDurationWords(res, 2 * DateUtils2.HOUR_MILLIS + 5 * 60000, true));
    }

    @Test
    public void dayBoundsCountCalendarDays() {
        assertEquals(at(5, 0, 0), DateUtils2.startOfDayMillis(at(5, 23, 59)));
        assertEquals(1, DateUtils2.daysElapsed(at(5, 23, 59), at(6, 0, 1)));
        assertEquals(0, DateUtils2.daysElapsed(at(5, 0, 0), at(5, 23, 59)));
        assertEquals(-2, DateUtils2.daysElapsed(at(7, 12, 0), at(5, 12, 0)));
        assertEquals(3, DateUtils2.daysBetween(at(4, 10, 0), at(6, 9, 0)));
    }

    @Test
    public void nightWindowCrossesMidnight() {
        assertTrue(DateUtils2.isMostlyInWindow(at(5, 23, 0), at(6, 3, 0), 19, 7, 0, 0));
        assertTrue(DateUtils2.isMostlyInWindow(at(6, 2, 0), at(6, 5, 0), 19, 7, 0, 0));
        assertFalse(DateUtils2.isMostlyInWindow(at(5, 12, 0), at(5, 15, 0), 19, 7, 0, 0));
        assertFalse(DateUtils2.isMostlyInWindow(at(5, 17, 0), at(5, 20, 0), 19, 7, 0, 0));
    }

    @Test
    public void ouncesAndMlConvertBothWays() {
        assertEquals(118, UnitConverter.ouncesToMlSnapped(4f, false));
        assertEquals(120, UnitConverter.ouncesToMlSnapped(4f, true));
        assertEquals(20f, UnitConverter.mlToOunces(591), 0.02f);
        assertEquals(0, UnitConverter.ouncesToMlSnapped(0f, false));
    }
}
