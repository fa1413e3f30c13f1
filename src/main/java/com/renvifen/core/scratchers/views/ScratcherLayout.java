/*
 * RelativeLayout that reads scratch settings from XML attributes and, once its children are
 * inflated, adds a full-size ScratcherView on top of them configured with those settings. The
 * public methods all forward to that view, so they can only be used after onFinishInflate has
 * created it.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvifen.dice.R;

public class ScratcherLayout extends RelativeLayout {

    private static final String TAG = ScratcherLayout.class.getCanonicalName();

    /**
     * These defaults stay in effect when an attribute is missing, and always with the one-argument
     * constructor, which reads no attributes.
     */
    private int sampleFactor = 10;
    private float scratchedRatio = 0.6F;
    private float strokeWidth = 30F;
    int resId = android.R.color.darker_gray;
    ScratcherView scratcherView;

    public ScratcherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray scratchAttrs = context.obtainStyledAttributes(attrs, R.styleable.Scratcher);
        // Reads indices 2, 1 and 0 of the Scratcher styleable; each read falls back to the field's
        // current default when the attribute is absent.
        sampleFactor = scratchAttrs.getInt(2, sampleFactor);
        scratchedRatio = scratchAttrs.getFloat(1, scratchedRatio);
        // getDimension returns the value converted to pixels for the current display.
        strokeWidth = scratchAttrs.getDimension(0, strokeWidth);
        scratchAttrs.recycle();

        TypedArray layoutAttrs = context.obtainStyledAttributes(attrs, R.styleable.ScratcherLayout);
        // Drawable or colour resource used as the scratch cover; defaults to the platform dark
        // gray colour.
        resId = layoutAttrs.getResourceId(0, resId);
        layoutAttrs.recycle();
    }

    public ScratcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray scratchAttrs = context.obtainStyledAttributes(attrs, R.styleable.Scratcher);
        sampleFactor = scratchAttrs.getInt(2, sampleFactor);
        scratchedRatio = scratchAttrs.getFloat(1, scratchedRatio);
        strokeWidth = scratchAttrs.getDimension(0, strokeWidth);
        scratchAttrs.recycle();

        TypedArray layoutAttrs = context.obtainStyledAttributes(attrs, R.styleable.ScratcherLayout);
        resId = layoutAttrs.getResourceId(0, resId);
        layoutAttrs.recycle();
    }

    public ScratcherLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Created here rather than in a constructor so it is added after the inflated children and
        // therefore sits above them.
        scratcherView = new ScratcherView(getContext());
        scratcherView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scratcherView.setImageResource(resId);
        scratcherView.setStrokeWidth(strokeWidth);
        scratcherView.setSampleFactor(sampleFactor);
        scratcherView.setScratchedRatio(scratchedRatio);
        super.addView(scratcherView);
    }

    public void setResId(int resId) {
        // Kept in the field as well as applied to the view.
        this.resId = resId;
        scratcherView.setImageResource(resId);
    }

    public void setOnScratchedListener(ScratcherView.OnScratchedListener listener) {
        scratcherView.setOnScratchedListener(listener);
    }

    public void resetScratchArea() {
        scratcherView.clear();
    }

    public void setLocked(boolean locked) {
        scratcherView.setLocked(locked);
    }
}
