/*
 * Represents a time span in milliseconds, either given directly or parsed from a [Days.]HH:MM:SS
 * string, and formats it back as hours, minutes and seconds. It travels in a Parcel as a single
 * long or can be serialized. Each constant from MINUTE to WEEK is built by multiplying the one
 * before it.
 */
package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public class Duration implements Parcelable, Serializable {
    private static final String TAG = Duration.class.getCanonicalName();

    /**
     * Each constant is defined from the one above it, so their declaration order matters during
     * static initialization.
     */
    public static final Duration MINUTE = new Duration(1000 * 60);
    public static final Duration HOUR = new Duration(MINUTE.getDurationInMs() * 60);
    public static final Duration DAY = new Duration(HOUR.getDurationInMs() * 24);
    public static final Duration WEEK = new Duration(DAY.getDurationInMs() * 7);

    private long durationInMs;

    public Duration(long durationInMs) {
        this.durationInMs = durationInMs;
    }

    /**
     * Construct this duration from a string formatted [Days.]HH:MM:SS
     *
     * Note Seconds can have a fractional component!
     */
    public Duration(String durationString) {
        // Fields are weighted by powers of 60 counted from the right, so the last field is
        // seconds. Example: 1.02:03:04.5 gives one day plus 7,200,000, 180,000 and 4,500 ms, for
        // 93,784,500 ms in all.
        String [] split = durationString.split(":");
        for(int i = 0; i < split.length; i++) {
            String s = split[i];

            if(i == 0 && s.contains(".")) {
                String [] daysAndHours = s.split("\\.");
                int days = Integer.parseInt(daysAndHours[0], 10);
                this.durationInMs += (Duration.DAY.getDurationInMs() * days);
                s = daysAndHours[1];
            }

            // The compound assignment narrows the double product back to long on each step,
            // dropping sub-millisecond fractions.
            this.durationInMs += Double.parseDouble(s) *
                    Math.pow(60.0, (split.length - i - 1)) *
                    1000.0;
        }
    }

    public long getDurationInMs() {
        return this.durationInMs;
    }

    @Override
    public String toString() {
        // Format: H:MM:SS

        // Split the duration down into seconds
        long s = this.durationInMs / 1000;

        // 0 to 59
        int sec = (int) (s % 60);
        s -= sec;

        // 0 to 59
        int min = (int) ((s / 60) % 60);
        s -= (min * 60);

        // hours, not wrapped
        int hour = (int) (s / (60 * 60));

        // Example: 93,784,500 ms gives sec 4, min 3 and hour 26, printed as 26:03:04.
        String stringFormat = "%d:%02d:%02d";

        return String.format(Locale.US, stringFormat, hour, min, sec);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.durationInMs);
    }

    /**
     * CREATOR rebuilds the duration from the one long written by writeToParcel, so the two must
     * stay in step.
     */
    public static Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
        public Duration createFromParcel(Parcel in) {
            return new Duration(in.readLong());
        }

        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
