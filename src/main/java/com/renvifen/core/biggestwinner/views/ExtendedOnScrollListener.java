package com.renvifen.core.biggestwinner.views;

import android.widget.AbsListView;

/**
 * A scroll listener for an ExtendedListView that is also told the list's scroll in pixels.
 */
public abstract class ExtendedOnScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The scroll in pixels is known only once the list is laid out: the calls made when the
        // listener is set and during the first layout are not passed on.
        if (view.isLaidOut()) {
            onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, ((ExtendedListView) view).getScrollPixels());
        }
    }

    protected abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scroll);
}
