/*
 * Counts named events in persistent key-value storage, keeping for each the time it first and last
 * happened and how many times. Each record lives under the key store name plus event key, as text
 * "first:last:count" that the nested State parses and prints. Methods read that text and build a
 * State; occur and reset also change it and write it back, so each of those calls is a full
 * read-modify-write. Calls without a store use wb_limited_events, and an optional fixed debug time
 * replaces the clock in both occur and interval checks.
 */
package com.renvifen.core.util;

import com.renvifen.core.Application;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LimitedEvent {

    /**
     * When set, stands in for the current time in sinceInterval and State.occur, so the clock can
     * be fixed; null means the real time.
     */
    private static Date debugNow = null;

    public static boolean isFirst(final String eventKey) {
        return isFirst("wb_limited_events", eventKey);
    }

    public static boolean isFirst(String store, final String eventKey) {
        // Records the event before checking, so this is true only for the call that moves the
        // count from 0 to 1; after reset the next call is true again.
        return occur(store, eventKey).getCount() == 1;
    }

    public static int getCount(String store, final String eventKey) {
        String rawState = Application.getStorage().get(store + eventKey, String.class);
        State state = new State(rawState);
        return state.getCount();
    }

    public static boolean hasOccurred(final String eventKey) {
        return hasOccurred("wb_limited_events", eventKey);
    }

    private static boolean hasOccurred(String store, final String eventKey) {
        return getCount(store, eventKey) > 0;
    }

    public static int getCount(final String eventKey) {
        return getCount("wb_limited_events", eventKey);
    }

    public static void setDebugNow(Date debugNow) {
        LimitedEvent.debugNow = debugNow;
    }

    public static void clearDebugNow() {
        LimitedEvent.debugNow = null;
    }

    private static boolean sinceInterval(String eventKey, final long ms) {
        String store = "wb_limited_events";
        String rawState = Application.getStorage().get(store + eventKey, String.class);
        State state = new State(rawState);
        Date now = (debugNow == null) ? new Date() : debugNow;
        long nowLong = now.getTime();
        // Strictly greater: with last at 1000 ms and ms of 60000, a now of 61000 gives false and
        // 61001 gives true. An event never seen has last 0, so it counts as long past.
        return (nowLong - state.getLast()) > ms;
    }

    public static boolean sinceInterval(String eventKey, final int interval, final TimeUnit unit) {
        return sinceInterval(eventKey, unit.toMillis(interval));
    }

    public static State occur(String store, String eventKey) {
        String rawState = Application.getStorage().get(store + eventKey, String.class);
        State state = new State(rawState);
        state.occur();
        Application.getStorage().put(store + eventKey, state.toString());
        return state;
    }

    public static State occur(String eventKey) {
        return occur("wb_limited_events", eventKey);
    }

    public static void reset(String store, String eventKey) {
        String rawState = Application.getStorage().get(store + eventKey, String.class);
        State state = new State(rawState);
        // Only the count goes to zero; first and last stay, so first keeps its old time after the
        // next occur.
        state.setCount(0);
        Application.getStorage().put(store + eventKey, state.toString());
    }

    public static void reset(final String eventKey) {
        reset("wb_limited_events", eventKey);
    }

    public static void resetStore(String store) {
        // Only this store's events go: their keys begin with the store's name.
        for (String id : Application.getStorage().getIds(String.class)) {
            if (id.startsWith(store)) {
                Application.getStorage().delete(id, String.class);
            }
        }
    }

    public static void resetAll() {
        resetAll(true);
    }

    public static void resetAll(boolean keepNUFEvents) {
        resetStore("wb_limited_events");
        resetStore("notifications");
        // The wb_nuf_limited_events store is cleared only when keepNUFEvents is false, so the
        // no-argument form keeps it.
        if (!keepNUFEvents)
            resetStore("wb_nuf_limited_events");
    }

    public static State getState(String eventKey) {
        return getState("wb_limited_events", eventKey);
    }

    public static State getState(String store, String eventKey) {
        String rawState = Application.getStorage().get(store + eventKey, String.class);
        return new State(rawState);
    }

    public static class State {

        long first;
        long last;
        int count;

        /**
         * Missing fields stay 0; if a field fails to parse, fields before it keep their values and
         * the rest stay 0, so "123:x:5" gives first 123, last 0, count 0.
         */
        public State(String rawState) {

            if (rawState != null) {
                String[] parts = rawState.split(":");
                try {
                    if (parts.length >= 1) first = Long.parseLong(parts[0], 10);
                    if (parts.length >= 2) last = Long.parseLong(parts[1], 10);
                    if (parts.length >= 3) count = Integer.parseInt(parts[2], 10);
                } catch (NumberFormatException nfe) {
                    // malformed values keep whatever was parsed so far
                }
            }
        }

        public void occur() {
            Date now = (debugNow == null) ? new Date() : debugNow;
            // first is set only while still 0, so it keeps the time of the earliest recorded
            // occurrence.
            if (first == 0)
                first = now.getTime();
            last = now.getTime();
            count++;
        }

        @Override
        public String toString() {
            return first + ":" + last + ":" + count;
        }

        public long getLast() {
            return last;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
