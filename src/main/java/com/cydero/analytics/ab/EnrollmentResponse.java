/*
 * Parsed enrollment reply holding the test values and a map of enrollment names, both filled by
 * JsonUtil.
 */
package com.cydero.analytics.ab;

import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.Map;

public class EnrollmentResponse {
    public PrimitiveDictionary values;
    public Map<String, String> enrollmentNames;
}
