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
        onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, ((ExtendedListView) view).getScrollPixels());
    }

    protected abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scroll);
}
