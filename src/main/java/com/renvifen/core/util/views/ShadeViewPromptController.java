/*
 * Holds eight shade views inside a RelativeLayout container and tears them down. Removal only acts
 * while the in-use flag is set. destroy clears the shades first and then drops the container
 * reference.
 */
package com.renvifen.core.util.views;

import android.view.View;
import android.widget.RelativeLayout;

public class ShadeViewPromptController {
    private static final String TAG = ShadeViewPromptController.class.getCanonicalName();
    /**
     * Guards removal. While it is true, the container and all eight shade fields are expected to
     * be set, and removeShades resets it to false.
     */
    boolean isInUse;
    RelativeLayout containerViewGroup;

    View upperLeftShadeView;
    View topShadeView;
    View upperRightShadeView;
    View leftShadeView;
    View rightShadeView;
    View lowerLeftShadeView;
    View bottomShadeView;
    View lowerRightShadeView;


    /**
     * Detaches each shade from the container, then nulls every reference and clears the flag, so a
     * second call does nothing.
     */
    public void removeShades() {
        if (isInUse) {
            containerViewGroup.removeView(upperLeftShadeView);
            containerViewGroup.removeView(topShadeView);
            containerViewGroup.removeView(upperRightShadeView);
            containerViewGroup.removeView(leftShadeView);
            containerViewGroup.removeView(rightShadeView);
            containerViewGroup.removeView(lowerLeftShadeView);
            containerViewGroup.removeView(bottomShadeView);
            containerViewGroup.removeView(lowerRightShadeView);
            upperLeftShadeView = null;
            topShadeView = null;
            upperRightShadeView = null;
            leftShadeView = null;
            rightShadeView = null;
            lowerLeftShadeView = null;
            bottomShadeView = null;
            lowerRightShadeView = null;
            isInUse = false;
        }
    }

    public void destroy() {
        if (isInUse) {
            removeShades();
        }
        // Runs after removal so the shades are detached while the container is still set; any
        // later removeShades is a no-op because the flag is already false.
        containerViewGroup = null;
    }
}
