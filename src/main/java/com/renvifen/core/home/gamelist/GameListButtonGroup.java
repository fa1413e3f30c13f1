/*
 * The action area of a game-list row: a GameListButton paired with a text label. setEntry works
 * out a ButtonState from the entry's type and data. setState keeps the enabled flag, the button
 * image and the label in step with that state. A click anywhere on the group passes the stored
 * entry and state to the listener. onFinishInflate binds the child views, so inflation has to
 * happen before setEntry or setState, and setListener has to be called before the first click.
 */
package com.renvifen.core.home.gamelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

public class GameListButtonGroup extends LinearLayout {

    private GameListButton button;
    private TextView textView;
    private GameListButton.ButtonState currentState;

    private GameListEntry entry;
    private GameListButton.GameListButtonClickListener listener;

    public GameListButtonGroup(Context context) {
        super(context);
    }

    public GameListButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (GameListButton) findViewById(R.id.gamelistActionButton);
        textView = (TextView) findViewById(R.id.gamelistActionButtonTextView);
        // The click listener is set on the whole group rather than on the inner button.
        setOnClickListener(onClickListener);
    }

    public void setEntry(GameListEntry entry) {
        this.entry = entry;
        // An entry of any other type is stored but leaves the state and alpha as they were.
        if (entry instanceof DiceGameSummary) {
            setSummary((DiceGameSummary) entry);
        } else if (entry instanceof SuggestedUser) {
            setSuggestion((SuggestedUser) entry);
        }
    }

    public void setSummary(DiceGameSummary summary) {
        // Finished tournament games offer ENTER and other finished games offer REMATCH. Unfinished
        // games offer PLAY when it is really the stored user's turn and NUDGE otherwise.
        if (summary.isGameOver()) {
            if (summary.isTournament()) {
                setState(GameListButton.ButtonState.BUTTON_STATE_ENTER);
            } else {
                setState(GameListButton.ButtonState.BUTTON_STATE_REMATCH);
            }
        } else if (summary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
            setState(GameListButton.ButtonState.BUTTON_STATE_PLAY);
        } else {
            setState(GameListButton.ButtonState.BUTTON_STATE_NUDGE);
        }
        // Dim the button group while in nudge mode and nudge time remains
        if (button.getCurrentState() == GameListButton.ButtonState.BUTTON_STATE_NUDGE &&
                GameListEntryView.getNudgeTimeLeft(summary) >= 0) {
            // The dim applies to the whole group, label included. Every path sets alpha
            // explicitly, so a dim left by an earlier summary does not carry over.
            setAlpha(0.2f);
        } else {
            setAlpha(1.0f);
        }
    }

    public void setState(GameListButton.ButtonState state) {
        // Only LOADING disables the group, so clicks are not passed on while it loads.
        if (state != GameListButton.ButtonState.BUTTON_STATE_LOADING) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }

        this.currentState = state;
        button.setState(state);
        // A resId of zero means no label. PLAY, START and LOADING keep zero, so their label is
        // hidden and only the button image shows.
        int textColor = 0;
        int resId = 0;
        switch (state) {
            case BUTTON_STATE_PLAY:
                break;
            case BUTTON_STATE_REMATCH:
                textColor = R.color.selector_fragment_gamelist_text_action_rematch;
                resId = R.string.rematch;
                break;
            case BUTTON_STATE_NUDGE:
                textColor = R.color.selector_fragment_gamelist_text_action_nudge;
                resId = R.string.nudge;
                break;
            case BUTTON_STATE_ENTER:
                textColor = R.color.selector_fragment_gamelist_text_action_enter;
                resId = R.string.enter;
                break;
            case BUTTON_STATE_START:
                break;
            case BUTTON_STATE_LOADING:
                break;
        }
        if (resId != 0) {
            textView.setVisibility(View.VISIBLE);
            // textColor is a color selector resource, so the label color follows the view's
            // pressed and enabled states.
            ColorStateList colorStateList = getResources().getColorStateList(textColor);
            textView.setTextColor(colorStateList);
            textView.setText(resId);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setSuggestion(SuggestedUser summary) {
        // Suggestions always show at full opacity with the START action.
        setAlpha(1.0f);
        setState(GameListButton.ButtonState.BUTTON_STATE_START);
    }

    public void setListener(GameListButton.GameListButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called without a null check, and the reported state is the group's own
     * currentState.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onClick(getEntry(), getCurrentState());
        }
    };

    public GameListEntry getEntry() {
        return entry;
    }

    public GameListButton.ButtonState getCurrentState() {
        return currentState;
    }
}
