/*
 * Reduces a Date to its year, month and day and prints them as a zero-padded, time-free date
 * string.
 */
package com.cydero.analytics.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar day (month 1-12), written as yyyy-MM-dd.
 */
public class PartialDateInfo {
    public final int year;
    public final int month;
    public final int day;

    private PartialDateInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static PartialDateInfo fromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts months from 0, hence the +1; the fields are read in the device's default
        // time zone, since Calendar.getInstance uses it.
        return new PartialDateInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII, and padding widens each part, so year 7, month 3, day
        // 5 prints as 0007-03-05.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
