/*
 * Holds one value shared between threads through a volatile field; await polls by sleeping until
 * another thread sets a non-null value or the time budget runs out.
 */
package com.renvifen.core.util;

public class Holder<T> {
    private static final String TAG = Holder.class.getCanonicalName();
    volatile T value = null;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /**
     * Example: time 1000 and increment 300 sleep four times, about 1200 ms, before throwing; a
     * null value with time already zero or less throws at once.
     */
    public void await(long time, long increment) throws InterruptedException {
        while(value == null && time > 0) {
            Thread.sleep(increment);
            time -= increment;
        }

        if(value == null && time <= 0) {
            throw new InterruptedException("Ran out of time awaiting!");
        }
    }
}
