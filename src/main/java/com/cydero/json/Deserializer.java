/*
 * Converts a JSON object string into plain Java maps and lists, recursively: nested JSONObjects
 * become HashMaps and JSONArrays become ArrayLists. Every other value passes through as org.json
 * returned it. A parse failure makes the top-level call return null, while a failure on a single
 * key or element is logged and only that entry is dropped.
 */
package com.cydero.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * You can only use this class for deserializing flat simple JSON objects like hashes and arrays
 * This means that only {String, Double, Boolean, List, Map} are expected and no complex classes are handled
 * This also means that the data being deserialized had better be in form that is expected
 */
public class Deserializer {
    private static final String TAG = Deserializer.class.getCanonicalName();

    /**
     * Returns null rather than throwing when the text is not a JSON object, for example "[1,2]" or
     * malformed input.
     */
    public static Map<String,Object> dictionaryFromJsonString(String json){
        Map<String,Object> d;
        try {
            JSONObject jsonObject = new JSONObject(json);

            d = dictionaryFromJSONObject(jsonObject);

        } catch (Exception e) {
            Log.e(TAG, "Error in dictionaryFromJsonString" + e.toString());
            d = null;
        }
        return d;
    }
    @SuppressWarnings("unchecked")
    private static Map<String, Object> dictionaryFromJSONObject(JSONObject jsonObject) {
        Iterator<String> key = jsonObject.keys();

        Map<String,Object> rVal = new HashMap<String, Object>();

        while (key.hasNext()){
            String keyString = key.next();

            // A failing key is logged and skipped, so the map can end up with fewer entries than
            // the source object.
            try {
                Object objectForKey = jsonObject.get(keyString);
                Object objectifiedObject = objectify(objectForKey);

                rVal.put(keyString, objectifiedObject);
            } catch (Exception e) {
                Log.e(TAG, "Error in dictionaryFromJSONObject: " + e.toString());
            }
        }
        return rVal;
    }
    private static List<Object> listFromJSONArray(JSONArray jsonArray) {
        int jsonArrayLength = jsonArray.length();
        List<Object> rVal = new ArrayList<Object>(jsonArray.length());

        for (int i = 0; i<jsonArrayLength; i++){
            // A failing element is skipped, so the elements after it shift down and list indices
            // no longer match the source array.
            try {
                Object object = jsonArray.get(i);
                Object objectifiedObject = objectify(object);

                rVal.add(objectifiedObject);
            } catch (Exception e) {
                Log.e(TAG,"Error in listFromJSONArray: "+e.toString());
            }
        }

        return rVal;
    }
    /**
     * Recurses through dictionaryFromJSONObject and listFromJSONArray for nested containers. Any
     * other value, including the JSONObject.NULL marker for JSON null, comes back unchanged.
     */
    private static Object objectify(Object object) {
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            object = dictionaryFromJSONObject(jsonObject);
        } else if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            object = listFromJSONArray(jsonArray);
        }
        return object;
    }

}
