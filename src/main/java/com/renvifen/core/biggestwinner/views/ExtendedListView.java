package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

/**
 * A list that knows how far, in pixels, it is scrolled, so a header above it can follow.
 */
public class ExtendedListView extends ListView {
    // Heights of the rows seen so far, by position
    private final SparseIntArray itemHeights = new SparseIntArray();

    public ExtendedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new top padding is resolved at the next measure, which keeps the rows where they are and so
     * undoes a selection made together with it; the selection is made after that measure.
     */
    @Override
    public void setSelectionFromTop(final int position, final int y) {
        post(new Runnable() {
            @Override
            public void run() {
                ExtendedListView.super.setSelectionFromTop(position, y);
            }
        });
    }

    /**
     * Pixels scrolled past the top of the first row; negative while top padding above it shows.
     */
    public int getScrollPixels() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            itemHeights.put(firstPosition + i, getChildAt(i).getHeight());
        }
        int above = 0;
        for (int position = 0; position < firstPosition; position++) {
            above += itemHeights.get(position, first.getHeight());
        }
        return above - first.getTop();
    }
}
