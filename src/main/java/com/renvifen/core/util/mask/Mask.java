/*
 * Keeps an ordered list of views with no repeats; adding a view already present does nothing, and
 * removing an absent one is ignored.
 */
package com.renvifen.core.util.mask;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a shade leaves uncovered.
 */
public class Mask {
    private final List<View> maskViews = new ArrayList<View>();

    public void addMaskView(View view) {
        // View does not override equals, so this check, like remove, matches the same instance.
        if (!maskViews.contains(view)) {
            maskViews.add(view);
        }
    }

    public void removeMaskView(View view) {
        maskViews.remove(view);
    }

    public void clearMasks() {
        maskViews.clear();
    }

    public List<View> getMaskViews() {
        // Returns the list itself, not a copy, so changes made through it alter the mask directly.
        return maskViews;
    }
}
