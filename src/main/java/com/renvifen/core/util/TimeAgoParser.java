package com.renvifen.core.util;

import com.renvifen.core.Res;
import com.renvifen.yahtzee.R;

import java.util.Date;

/**
 * Helper parse a date to a meaningful text string.
 */
public final class TimeAgoParser {

    /**
     * Takes a date to measure since and returns the a text phrase
     * describing since the passed in date until the current date
     *
     * @param aDate a date to get historical time from.
     * @return Text phrase describing amount of time since (25 minutes ago)
     */
    public static String getFrom(Date aDate) {

        long secondsSinceDate;
        try {
            // A date in the future gives a negative interval, which falls into the minutes branch.
            secondsSinceDate = (new Date().getTime() - aDate.getTime()) / 1000;
        } catch (NullPointerException ex) {
            // a null date is measured from the epoch
            secondsSinceDate = (new Date().getTime() - (new Date(0)).getTime()) / 1000;
        }

        return intervalToTimeAgo(secondsSinceDate);
    }

    /**
     * Convert a time interval (in seconds) into text.
     *
     * @param interval Time interval in seconds
     * @return Text phrase describing amount of time
     */
    private static String intervalToTimeAgo(long interval) {

        String ret;

        // 1 hr
        if (interval < (60 * 60)) {
            // Rounds up, so 61 seconds gives 2 minutes and 0 seconds gives 0.
            int minutes = (int) Math.ceil(interval / (60.0));
            ret = Res.pluralPhrase(R.plurals.x_minutes_ago, minutes).format().toString();
        }
        // 1 hr - 1 day
        else if (interval < (24 * 60 * 60)) {
            // Rounds down, so 5399 seconds gives 1 hour and 86399 seconds gives 23.
            int hours = (int) Math.floor(interval / (3600.0));
            ret = Res.pluralPhrase(R.plurals.x_hours_ago, hours).format().toString();
        }
        // 1 day - 14 days
        else if (interval < (14 * 24 * 60 * 60)) {
            // Rounds up, so exactly 86400 seconds gives 1 day and 86401 gives 2.
            int days = (int) Math.ceil(interval / (24 * 3600.0));
            ret = Res.pluralPhrase(R.plurals.x_days_ago, days).format().toString();
        }
        // 14 days (2 weeks) and beyond
        else {
            // Rounds up, so exactly 14 days gives 2 weeks and 15 days gives 3.
            int weeks = (int) Math.ceil(interval / (7 * 24 * 3600.0));
            ret = Res.pluralPhrase(R.plurals.x_weeks_ago, weeks).format().toString();
        }

        return ret;
    }

}
