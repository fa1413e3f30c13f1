/*
 * An image button that adds a custom drawable state for its current ButtonState, so a state-list
 * drawable can show a different image for each action. setState makes the button visible, stores
 * the state, rebuilds the drawable state and, if the drawable now showing is an AnimationDrawable,
 * starts it.
 */
package com.renvifen.core.home.gamelist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renvifen.yahtzee.R;

public class GameListButton extends ImageButton {

    private ButtonState currentState;

    public void setState(ButtonState state) {
        setVisibility(VISIBLE);
        this.currentState = state;
        // This makes the view call onCreateDrawableState again, so currentState has to be assigned
        // before this line.
        refreshDrawableState();
        // If our button is an animation drawable, start it going now.
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    public ButtonState getCurrentState() {
        return currentState;
    }

    /**
     * Each constant maps to one custom state attribute used by the button's drawable selector.
     */
    public enum ButtonState {
        BUTTON_STATE_PLAY(R.attr.state_play),
        BUTTON_STATE_REMATCH(R.attr.state_rematch),
        BUTTON_STATE_NUDGE(R.attr.state_nudge),
        BUTTON_STATE_ENTER(R.attr.state_enter),
        BUTTON_STATE_START(R.attr.state_start),
        BUTTON_STATE_LOADING(R.attr.state_loading);

        private int resId;

        ButtonState(int id) {
            this.resId = id;
        }

        /**
         * Each call returns a new one-element array in the form that mergeDrawableStates expects.
         */
        public int[] getResIdArray() {
            return new int[]{resId};
        }
    }

    public interface GameListButtonClickListener {
        void onClick(GameListEntry entry, ButtonState buttonState);
    }

    public GameListButton(Context context) {
        super(context);
    }

    public GameListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved, because the merged custom state needs room in the array
        // beyond the base states.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (currentState != null) {
            mergeDrawableStates(drawableState, currentState.getResIdArray());
        }
        return drawableState;
    }
}
