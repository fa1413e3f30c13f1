/*
 * Wraps a text view and a button, both found by id once the layout is inflated. Text and button
 * listener can be set only after onFinishInflate has run. The button is visible only while a
 * non-null listener is set.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.yahtzee.R;

public class OverlayTextView extends LinearLayout {
    private TextView textView;
    private Button button;

    public OverlayTextView(Context context) {
        super(context);
    }

    public OverlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If an instance is built with a constructor alone and never inflated from XML, both fields
     * stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.textView);
        button = (Button) findViewById(com.facebook.android.R.id.button);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setButtonOnClickListener(final View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
        if (onClickListener == null) {
            button.setVisibility(GONE);
        } else {
            button.setVisibility(VISIBLE);
        }
    }
}
