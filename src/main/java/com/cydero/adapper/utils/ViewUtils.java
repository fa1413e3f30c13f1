package com.cydero.adapper.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * The group's direct children in order, copied so the group may change while they are used.
     */
    public static List<View> getChildren(ViewGroup group) {
        List<View> children = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }
}
