package com.renvifen.core.util.mask;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Lowest common ancestor of two views in one hierarchy.
 */
public class LcaUtils {

    /**
     * A view counts as its own ancestor; null when the views share no ancestor view.
     */
    public static View lca(View view1, View view2) {
        Set<View> ancestors = new HashSet<View>();
        for (View v = view1; v != null; v = parentOf(v)) {
            ancestors.add(v);
        }
        for (View v = view2; v != null; v = parentOf(v)) {
            if (ancestors.contains(v)) {
                return v;
            }
        }
        return null;
    }

    private static View parentOf(View view) {
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }
}
