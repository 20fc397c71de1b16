/*
 * Checks DateHelper's week, month and year bounds and its day and hour differences against dates
 * parsed in the JVM's default time zone. Each bound is compared only on the day it falls on, not
 * its time of day.
 */
package com.quanotra.micor;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateHelperTest {
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static Date at(String s) throws Exception {
        return SDF.parse(s);
    }

    private static String day(Date d) {
        // Keeps the first ten characters, the yyyy-MM-dd part: 2024-03-04 08:00 gives 2024-03-04.
        return SDF.format(d).substring(0, 10);
    }

    @Test
    public void weeksRunMondayToSunday() throws Exception {
        // 2024-03-04 is a Monday, 2024-03-10 the Sunday of the same week.
        assertEquals("2024-03-04", day(DateHelper.getWeekStart(at("2024-03-04 08:00"))));
        assertEquals("2024-03-04", day(DateHelper.getWeekStart(at("2024-03-07 08:00"))));
        assertEquals("2024-03-04", day(DateHelper.getWeekStart(at("2024-03-10 08:00"))));
        assertEquals("2024-03-10", day(DateHelper.getWeekEnd(at("2024-03-04 08:00"))));
    }

    @Test
    public void monthAndYearBounds() throws Exception {
        assertEquals("2024-02-01", day(DateHelper.getMonthStart(at("2024-02-15 10:00"))));
        // 2024 is a leap year, so February's last day is the 29th.
        assertEquals("2024-02-29", day(DateHelper.getMonthEnd(at("2024-02-15 10:00"))));
        assertEquals(30, DateHelper.getDaysOfMonth(at("2023-04-30 10:00")));
        assertEquals("2023-01-01", day(DateHelper.getYearStart(at("2023-08-31 10:00"))));
        assertEquals("2023-12-31", day(DateHelper.getYearEnd(at("2023-08-31 10:00"))));
    }

    @Test
    public void dayDifferences() throws Exception {
        // Counts calendar days, not elapsed 24-hour spans: 23:00 to 01:00 the next day is two
        // hours yet gives 1, and 01:00 to 23:00 on one day gives 0.
        assertEquals(1, DateHelper.getDayDiff(at("2024-03-04 23:00"), at("2024-03-05 01:00")));
        assertEquals(0, DateHelper.getDayDiff(at("2024-03-04 01:00"), at("2024-03-04 23:00")));
        assertEquals(-2, DateHelper.getDayDiff(at("2024-03-06 10:00"), at("2024-03-04 10:00")));
        // The count runs from the first argument to the second, so an earlier second time gives a
        // negative result: 10:00 to 07:00 is -3.
        assertEquals(-3, DateHelper.getHourDiff(at("2024-03-04 10:00"), at("2024-03-04 07:00")));
    }
}
