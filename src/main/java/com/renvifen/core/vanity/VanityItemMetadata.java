/*
 * Carries a die's Gson-exposed feature priority, which orders the featured dice.
 */
package com.renvifen.core.vanity;

import com.google.gson.annotations.Expose;

public class VanityItemMetadata {

    @Expose
    private int featurePriority;

    public int getFeaturePriority() {
        return featurePriority;
    }
}
