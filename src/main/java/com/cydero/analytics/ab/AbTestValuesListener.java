/*
 * Listener contract for A/B test results: one callback gets the string values and one gets an
 * error message; NOOP ignores both.
 */
package com.cydero.analytics.ab;

import java.util.Map;

public interface AbTestValuesListener {
    AbTestValuesListener NOOP = new AbTestValuesListener() {
        @Override
        public void onValuesReceived(Map<String, String> newTestValues) { }

        @Override
        public void onError(String error) { }
    };

    void onValuesReceived(Map<String, String> newTestValues);
    void onError(String error);
}
