package com.renvifen.core.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvifen.core.util.Media;

/**
 * A celebration laid over the activity's content: the layout is inflated, placed by
 * getLayoutParams, and onDisplay fills and animates it. Subclasses call dismiss to take it down.
 */
public abstract class WinMoment {

    public interface WinMomentListener {
        void onShow();

        void onDismiss();
    }

    /**
     * How long a moment that closes by itself stays up, in milliseconds.
     */
    protected int autoDismissDelay = 4000;

    protected final Activity activity;
    protected View moment;

    private final int layoutId;
    private RelativeLayout container;
    private WinMomentListener winMomentListener;
    private int onShowSound;

    public WinMoment(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    public void setWinMomentListener(WinMomentListener winMomentListener) {
        this.winMomentListener = winMomentListener;
    }

    /**
     * A raw sound resource played when the moment shows; 0 for none.
     */
    public WinMoment setOnShowSound(int rawResId) {
        this.onShowSound = rawResId;
        return this;
    }

    protected abstract RelativeLayout.LayoutParams getLayoutParams();

    /**
     * Called once the layout is inflated, before it is attached.
     */
    protected abstract void onViewCreated();

    /**
     * Called once the moment is on screen.
     */
    protected abstract void onDisplay();

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        container = new RelativeLayout(activity);
        moment = LayoutInflater.from(activity).inflate(layoutId, container, false);
        onViewCreated();
        container.addView(moment, getLayoutParams());
        content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onShowSound != 0) {
            Media.play(onShowSound);
        }
        if (winMomentListener != null) {
            winMomentListener.onShow();
        }
        onDisplay();
    }

    protected void dismiss() {
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        if (winMomentListener != null) {
            winMomentListener.onDismiss();
        }
    }
}
