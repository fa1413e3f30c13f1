/*
 * Parses enrollment JSON with org.json. Both entry points read nested objects through
 * getStringMap. parseEnrollmentResponse reports bad JSON as ConversionException, while
 * parseEnrollmentValues, used for cached bodies, returns an empty map instead.
 */
package com.cydero.analytics.ab;

import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.converter.ConversionException;

class JsonUtil {
    static EnrollmentResponse parseEnrollmentResponse(String json) throws ConversionException {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> enrollments = getStringMap(jsonObject, "enrollmentNames");
            Map<String, String> values = getStringMap(jsonObject, "values");

            EnrollmentResponse enrollmentResponse = new EnrollmentResponse();
            enrollmentResponse.enrollmentNames = new HashMap<String, String>(enrollments);
            // Values arrive already turned into strings, so the dictionary holds only String
            // values.
            enrollmentResponse.values = new PrimitiveDictionary(values);
            return enrollmentResponse;
        } catch (JSONException e) {
            throw new ConversionException(e);
        }
    }

    static Map<String, String> parseEnrollmentValues(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return getStringMap(jsonObject, "values");
        } catch (JSONException e) {
            return new HashMap<String, String>();
        }
    }

    private static Map<String, String> getStringMap(JSONObject jsonObject, String field) throws JSONException {
        Map<String, String> responseMap = new HashMap<String, String>();
        // A missing field yields an empty map; a field that is present but is not a JSON object
        // throws JSONException.
        if (jsonObject.has(field)) {
            JSONObject jsonMap = jsonObject.getJSONObject(field);
            Iterator<String> keys = jsonMap.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString() + "";
                Object value = jsonMap.opt(key);
                if (value != null) {
                    // Each value is stored as its toString, so 3 becomes "3", true becomes "true",
                    // a nested object becomes its JSON text, and JSON null, which opt returns as
                    // JSONObject.NULL, becomes "null".
                    responseMap.put(key, value.toString());
                }
            }
        }
        return responseMap;
    }
}
