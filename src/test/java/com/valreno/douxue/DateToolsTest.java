/*
 * Pins down DateTools on fixed inputs and on days counted from today. It covers clock text and
 * seconds, week counts and week slices, day lists, five-day strips ending today, weekday names,
 * format and parse fallbacks for unparseable text, and comparisons with today and now. Expected
 * values that depend on today go through the same local formatters and calendar as DateTools'
 * results, so the assertions hold on whatever day the tests run.
 */
package com.valreno.douxue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class DateToolsTest {
    /**
     * Both formatters use the default zone and locale; each test gets its own instance, so they
     * are never shared across threads.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Today plus days, as yyyy-MM-dd. */
    private String today(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DATE rolls over month and year ends, so today(-1) on the first of a month
        // gives the last day of the month before.
        calendar.add(Calendar.DATE, days);
        return day.format(calendar.getTime());
    }

    /**
     * Compares strips by day text only, so whatever time of day each Date carries plays no part.
     */
    private String[] days(Date[] dates) {
        String[] texts = new String[dates.length];
        for (int i = 0; i < dates.length; i++) {
            texts[i] = day.format(dates[i]);
        }
        return texts;
    }

    @Test
    public void secondsAndClockText() {
        // 1*3600 + 2*60 + 3 = 3723; longToCount is the inverse, padding each field to two digits,
        // and 45296 = 12*3600 + 34*60 + 56.
        assertEquals(3723, DateTools.secToTime("01:02:03"));
        assertEquals("01:02:03", DateTools.longToCount(3723));
        assertEquals("12:34:56", DateTools.longToCount(45296));
        // The two times are 1 h 1 min 1 s apart, which is 3661 seconds.
        assertEquals(3661, DateTools.getTimeCount("2026-12-12 10:00:00", "2026-12-12 11:01:01"));
    }

    @Test
    public void weeksBetweenTwoDatesAndOneWeeksDates() {
        // Friday + 9 days, Wednesday + 15 days, Saturday + 9 days; weeks start on Sunday.
        assertEquals(2, DateTools.getWeekCount("2026-12-11", "2026-12-20"));
        // The end day itself falls in no week: Wednesday to Saturday is 4 days, Sunday to Saturday
        // 7, then Sunday to Wednesday 4, which gives 15 days and 3 weeks, matching the three
        // slices below.
        assertEquals(3, DateTools.getWeekCount("2026-12-09", "2026-12-24"));
        assertEquals(3, DateTools.getWeekCount("2026-12-12", "2026-12-21"));
        // Equal dates span no days and give -1, not 0.
        assertEquals(-1, DateTools.getWeekCount("2026-12-12", "2026-12-12"));
        // Slice 0 runs from the start day to the first Saturday; the last slice stops the day
        // before the end date.
        assertEquals(Arrays.asList("2026-12-09", "2026-12-10", "2026-12-11", "2026-12-12"),
                DateTools.getWeekList("2026-12-09", "2026-12-24", 0));
        assertEquals(Arrays.asList("2026-12-13", "2026-12-14", "2026-12-15", "2026-12-16", "2026-12-17",
                "2026-12-18", "2026-12-19"), DateTools.getWeekList("2026-12-09", "2026-12-24", 1));
        assertEquals(Arrays.asList("2026-12-20", "2026-12-21", "2026-12-22", "2026-12-23"),
                DateTools.getWeekList("2026-12-09", "2026-12-24", 2));
        // An index past the last week gives null, not an empty list.
        assertNull(DateTools.getWeekList("2026-12-09", "2026-12-24", 3));
    }

    @Test
    public void datesInARangeAndFiveDayStrips() {
        // Unlike the week slices, getDate includes both ends and crosses the year end.
        assertEquals(Arrays.asList("2026-12-30", "2026-12-31", "2027-01-01", "2027-01-02"),
                DateTools.getDate("2026-12-30", "2027-01-02"));
        // A start after the end gives an empty list rather than null.
        assertEquals(Collections.emptyList(), DateTools.getDate("2026-12-02", "2026-12-01"));
        // Strips run backwards, newest day first, five days long.
        String[] endingToday = {today(0), today(-1), today(-2), today(-3), today(-4)};
        assertArrayEquals(endingToday, days(DateTools.getDateArray()));
        assertArrayEquals(endingToday, days(DateTools.getDateArray(today(0))));
        // For yesterday or today the strip still ends today, while a day five back starts the
        // strip two days after it; a future day gives null.
        assertArrayEquals(endingToday, days(DateTools.getDateArray(today(-1))));
        assertArrayEquals(new String[]{today(-3), today(-4), today(-5), today(-6), today(-7)},
                days(DateTools.getDateArray(today(-5))));
        assertNull(DateTools.getDateArray(today(1)));
    }

    @Test
    public void weekdayOfADate() throws Exception {
        assertEquals("星期日", DateTools.getWeekOfDate(day.parse("2026-12-13")));
        assertEquals("星期六", DateTools.getWeekOfDate(day.parse("2026-12-12")));
        // Monday maps to index 1.
        assertEquals(1, DateTools.getWeekOfDateindex(day.parse("2026-12-14")));
    }

    @Test
    public void formatParseAndConvert() {
        // StringToTime returns epoch milliseconds and -1 when the text does not parse.
        long millis = DateTools.StringToTime("2026-12-12 10:06:00", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2026/12/12 10:06", DateTools.timeToString(millis, "yyyy/MM/dd HH:mm"));
        assertEquals(-1, DateTools.StringToTime("soon", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("12月12日", DateTools.timeFormat("2026-12-12", "yyyy-MM-dd", "MM月dd日"));
        // timeFormat and allTimeFormat give an empty string instead of throwing when the input
        // does not fit the pattern, as a date-only string does for allTimeFormat.
        assertEquals("", DateTools.timeFormat("soon", "yyyy-MM-dd", "MM月dd日"));
        assertEquals("10:06", DateTools.allTimeFormat("2026-12-12 10:06:00", "HH:mm"));
        assertEquals("", DateTools.allTimeFormat("2026-12-12", "HH:mm"));
    }

    @Test
    public void compareWithTodayAndNow() throws Exception {
        // beforToDay is true only for days strictly before today; today itself counts as not
        // before.
        assertTrue(DateTools.beforToDay(today(-1)));
        assertFalse(DateTools.beforToDay(today(0)));
        assertFalse(DateTools.beforToDay(today(1)));
        long now = System.currentTimeMillis();
        // beforToNow is true for a moment still ahead of now and false for one already past.
        assertTrue(DateTools.beforToNow(time.format(new Date(now + 3600 * 1000))));
        assertFalse(DateTools.beforToNow(time.format(new Date(now - 3600 * 1000))));
        long left = DateTools.MillToNow(time.format(new Date(now + 3600 * 1000)));
        // The formatted time drops milliseconds, so at most 3600 s are left, and the lower bound
        // allows for time spent running the test.
        assertTrue(left > 3590 * 1000 && left <= 3600 * 1000);
        assertEquals(1, DateTools.differentDays(day.parse("2024-12-31"), day.parse("2025-01-01")));
        // Days are counted as signed calendar days, and a leap year gives 366.
        assertEquals(366, DateTools.differentDays(day.parse("2024-01-01"), day.parse("2025-01-01")));
        assertEquals(-1, DateTools.differentDays(day.parse("2025-01-01"), day.parse("2024-12-31")));
    }
}
