/*
 * Turns a SparseBooleanArray into a list of key-value pairs so it can be used in a for-each loop.
 */
package com.cydero.adapper.utils;

import android.util.Pair;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class SparseArrayUtils {

    /**
     * The (key, value) entries in key order.
     */
    public static Iterable<Pair<Integer, Boolean>> iterable(SparseBooleanArray array) {
        // A snapshot: later changes to the array do not show in the returned list.
        List<Pair<Integer, Boolean>> entries = new ArrayList<Pair<Integer, Boolean>>();
        for (int i = 0; i < array.size(); i++) {
            entries.add(new Pair<Integer, Boolean>(array.keyAt(i), array.valueAt(i)));
        }
        return entries;
    }
}
