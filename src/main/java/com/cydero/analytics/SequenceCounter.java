package com.cydero.analytics;

interface SequenceCounter {
    /**
     * The next number of a sequence that keeps rising across app runs.
     */
    long next();
}
