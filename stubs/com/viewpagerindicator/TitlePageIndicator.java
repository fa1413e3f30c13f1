// Stand-in for ViewPagerIndicator's TitlePageIndicator: a strip showing the pager's current page title
// in the middle and its neighbours' at the sides, sliding as the pager scrolls; tapping a side turns
// to that page.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int position;
    private float offset;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the theme's primary text colour is read; the library's indicator also takes its own
        // styled attributes, such as colours, footer and padding.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        paint.setColor(a.getColor(0, 0xFF000000));
        a.recycle();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        position = pager.getCurrentItem();
        offset = 0;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(paint.getTextSize() * 2.4f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, position - 1), last = Math.min(adapter.getCount() - 1, position + 2);
        if (first > last) {
            return;
        }
        int current = Math.min(last, position + (offset > 0.5f ? 1 : 0));
        float gap = paint.getTextSize(), right = getWidth() - getPaddingRight();
        String[] titles = new String[last + 1];
        float[] lefts = new float[last + 1], widths = new float[last + 1];
        for (int i = first; i <= last; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title.toString();
            widths[i] = paint.measureText(titles[i]);
            // Each title follows its page; one that would slide off is held at the strip's edge.
            lefts[i] = getWidth() / 2f + (i - position - offset) * getWidth() - widths[i] / 2;
            if (i < current) {
                lefts[i] = Math.max(lefts[i], getPaddingLeft());
            } else if (i > current) {
                lefts[i] = Math.min(lefts[i], right - widths[i]);
            }
        }
        // The titles beside the current one keep clear of it and of each other, going off the edge if need be.
        for (int i = current - 1; i >= first; i--) {
            lefts[i] = Math.min(lefts[i], lefts[i + 1] - gap - widths[i]);
        }
        for (int i = current + 1; i <= last; i++) {
            lefts[i] = Math.max(lefts[i], lefts[i - 1] + widths[i - 1] + gap);
        }
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        int alpha = paint.getAlpha();
        for (int i = first; i <= last; i++) {
            // The current title is drawn solid, the others faded.
            paint.setAlpha(i == current ? alpha : (int) (alpha * 0.4f));
            canvas.drawText(titles[i], lefts[i], y, paint);
        }
        paint.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pager == null || pager.getAdapter() == null) {
            return false;
        }
        // Only taps turn pages here; the library's indicator also lets a drag on the strip move
        // the pager.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int current = pager.getCurrentItem();
            if (event.getX() < getWidth() / 3f && current > 0) {
                pager.setCurrentItem(current - 1);
            } else if (event.getX() > getWidth() * 2 / 3f && current < pager.getAdapter().getCount() - 1) {
                pager.setCurrentItem(current + 1);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
