// Stand-in for the Android sample's SwipeDismissListViewTouchListener (the variant that also reports taps
// and long presses): swiping a row that may be dismissed sideways past half the list's width slides it
// out, calls back to dismiss it and then puts the row back, as the list reuses it; a shorter swipe puts
// it back. A tap or a long press on a row is reported to the callbacks; vertical moves are left to the
// list's scrolling.
package com.example.android.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final long animationTime;
    private boolean paused;
    private View downView;
    private int downPosition;
    private float downX, downY;
    private boolean swiping, moved;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (downView != null && !moved && !swiping) {
                View view = downView;
                downView = null;
                callbacks.onLongPress(listView, view, downPosition);
            }
        }
    };

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Swipes are not looked for while the list scrolls. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = paused ? null : rowAt((int) event.getX(), (int) event.getY());
                if (downView != null) {
                    downPosition = listView.getPositionForView(downView);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    swiping = moved = false;
                    listView.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                if (!swiping && !moved && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    listView.removeCallbacks(longPress);
                    swiping = Math.abs(dx) > Math.abs(dy) && callbacks.canDismiss(downPosition);
                    moved = !swiping;
                    if (swiping) {
                        listView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / listView.getWidth()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                listView.removeCallbacks(longPress);
                if (downView == null) {
                    return false;
                }
                View row = downView;
                downView = null;
                if (swiping) {
                    float distance = event.getRawX() - downX;
                    // Only the distance decides here, so a quick sideways fling shorter than half
                    // the width springs back. The sample's listener also dismisses on a fast
                    // enough fling, which it measures with a VelocityTracker.
                    if (Math.abs(distance) > listView.getWidth() / 2f) {
                        final int position = downPosition;
                        row.animate().translationX(Math.signum(distance) * listView.getWidth()).alpha(0).setDuration(animationTime)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // onDismiss runs as soon as the slide ends and gets one
                                        // position. The sample's listener first shrinks the row's
                                        // height to zero and waits for every pending dismiss to
                                        // finish, then reports all their positions together,
                                        // highest first.
                                        callbacks.onDismiss(listView, new int[]{position});
                                        // The list reuses the row for another item, so it is put back.
                                        row.setTranslationX(0);
                                        row.setAlpha(1);
                                    }
                                });
                    } else {
                        row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                    }
                    return true;
                }
                if (!moved) {
                    callbacks.onClick(listView, row, downPosition);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                listView.removeCallbacks(longPress);
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                downView = null;
                return false;
            default:
                return false;
        }
    }

    private View rowAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);

        void onClick(ListView listView, View clickedView, int position);

        void onLongPress(ListView listView, View pressedView, int position);
    }
}
