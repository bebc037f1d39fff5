/*
 * Pure arithmetic on one second count with fixed-length units; nothing here is tied to a real
 * calendar.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

/**
 * Splits a number of seconds into years of 365 days, months of 30 days, days, hours and minutes.
 * years() .. minutes() count the whole time in one unit; the *Part methods give what is left of
 * the smaller unit after the larger ones: 400 days are 1 year, 1 month (yearMonthPart) and 5 days
 * (monthsDayPart).
 */
public class DateComponents {
    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    /**
     * 365 days are 12 months of 30 days plus 5 days, so yearMonthPart runs from 0 to 12: 364 days
     * give 12 months and 4 days.
     */
    private static final long YEAR = 365 * DAY;

    private final long seconds;

    /**
     * Integer division truncates toward zero, so negative input gives zero or negative parts; -1
     * gives 0 everywhere.
     */
    public DateComponents(long seconds) {
        this.seconds = seconds;
    }

    public long years() {
        return seconds / YEAR;
    }

    public long months() {
        return seconds / MONTH;
    }

    public long days() {
        return seconds / DAY;
    }

    public long hours() {
        return seconds / HOUR;
    }

    public long minutes() {
        return seconds / MINUTE;
    }

    public long yearMonthPart() {
        return seconds % YEAR / MONTH;
    }

    public long monthsDayPart() {
        // Taking % MONTH after % YEAR keeps the day count inside the current year's months.
        return seconds % YEAR % MONTH / DAY;
    }

    public long daysHourPart() {
        return seconds % DAY / HOUR;
    }

    public long hourMinutePart() {
        return seconds % HOUR / MINUTE;
    }
}
