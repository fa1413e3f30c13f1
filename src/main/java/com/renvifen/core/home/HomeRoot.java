/*
 * Layout with left and right overlay views that moves focus to whichever side is tapped while
 * unfocused. After inflation it finds both overlays and attaches touch listeners to them.
 * focusLeft records the focused side. setFocusLeft makes the focused side's overlay transparent
 * and gives the other overlay its side-specific background.
 */
package com.renvifen.core.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvifen.yahtzee.R;

public class HomeRoot extends RelativeLayout
{
    View leftOverlay;
    View rightOverlay;

    /**
     * Starts true, but no backgrounds are applied until setFocusLeft is first called.
     */
    boolean focusLeft = true;


    public HomeRoot(Context context)
    {
        super(context);
    }

    public HomeRoot(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomeRoot(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Requires the inflated layout to contain both overlay ids, since listeners are set on
        // them immediately.
        leftOverlay = findViewById(R.id.overlay_left);
        rightOverlay = findViewById(R.id.overlay_right);

        leftOverlay.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return onOverlayTouched(event, true);
            }
        });

        rightOverlay.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return onOverlayTouched(event, false);
            }
        });

    }

    private boolean onOverlayTouched(MotionEvent event, boolean leftSide)
    {
        boolean consumed = false;

    	// Touches on the already-focused side are never consumed, so they fall through to whatever
    	// handles them next.
    	if (leftSide != focusLeft){
	        switch (event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	                // Consuming the press keeps the rest of the gesture, including its release,
	                // coming to this listener.
	                consumed = true;
	                break;
	
	            case MotionEvent.ACTION_UP:
	                consumed = true;
	                // Focus switches on release, not on press; for example, with focus on the
	                // left, a tap on the right overlay consumes the press and then switches focus
	                // right on release.
	                setFocusLeft(leftSide);
	                break;
	
	            // Move, cancel and other actions are left unconsumed.
	            default:
	                break;
	        }
    	}

        return consumed;
    }

    /**
     * Applies the backgrounds even when the side is already focused; there is no check against the
     * current state.
     */
    public void setFocusLeft(boolean focusLeft)
    {
        if(focusLeft)
        {
            leftOverlay.setBackgroundResource(R.color.palette_transparent);
            rightOverlay.setBackgroundResource(R.drawable.activity_home_root_background_right);
            this.focusLeft = true;
        }
        else
        {
            rightOverlay.setBackgroundResource(R.color.palette_transparent);
            leftOverlay.setBackgroundResource(R.drawable.activity_home_root_background_left);
            this.focusLeft = false;
        }
    }
}
