/*
 * Shows the player's current Biggest Winner season state in a menu row and keeps it live with a
 * one-second countdown. While a season runs, the row is enabled and counts down to its end. If no
 * season runs but a next one is known, the row is disabled and counts down to its start. Otherwise
 * the countdown text is hidden and the row is disabled. The single countDownTimer field is
 * cancelled before each replacement and on detach. When a countdown finishes, setSeason runs again
 * and picks the new state.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.yahtzee.R;

import java.util.Date;

public class BiggestWinnerMainMenuView extends LinearLayout {
    private ImageView avatar;
    private TextView titleView;
    private TextView subTitleView;
    private CountDownTimer countDownTimer;
    private TextView duration;

    public BiggestWinnerMainMenuView(Context context) {
        super(context);
    }

    public BiggestWinnerMainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerMainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);
        titleView = (TextView) findViewById(com.cydero.fontain.R.id.title);
        subTitleView = (TextView) findViewById(R.id.subtitle);
        // The subtitle view doubles as the countdown text, so hiding duration hides the subtitle.
        duration = subTitleView;
        setSeason();
    }

    /**
     * Current season wins over next season. Each branch sets visibility and enabled state itself,
     * so calling this again fully replaces the previous state.
     */
    private void setSeason() {
        SeasonAndProgress currentSeason = BiggestWinner.getCurrentSeason();
        SeasonAndProgress nextSeason = BiggestWinner.getNextSeason();
        if(currentSeason != null)
            setCurrentSeason(currentSeason);
        else if(nextSeason != null)
            setNextSeason(nextSeason);
        else
            setNoSeason();

    }

    private void setNoSeason() {
        duration.setVisibility(View.GONE);
        setEnabled(false);
    }

    private void setNextSeason(SeasonAndProgress nextSeason) {
        duration.setVisibility(View.VISIBLE);
        setEnabled(false);
        if(countDownTimer != null)
            countDownTimer.cancel();
        // Counts the milliseconds from now until the season starts. For a start 90 seconds away,
        // the first tick shows formatElapsedTime(90), which is "01:30".
        countDownTimer = new CountDownTimer(nextSeason.getSeason().getStartDate().getTime() - new Date().getTime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                duration.setText(Res.phrase(R.string.fragment_gamelist_header_tbw_next_event_starts_in_x)
                        .put("time", DateUtils.formatElapsedTime(millisUntilFinished/1000))
                        .format());
            }

            @Override
            public void onFinish() {
                // When the start time is reached, setSeason re-reads the seasons, so the row
                // switches to the running-season countdown if one is now current.
                setSeason();
            }
        };
        countDownTimer.start();
    }

    private void setCurrentSeason(SeasonAndProgress currentSeason) {
        duration.setVisibility(View.VISIBLE);
        setEnabled(true);
        if(countDownTimer != null)
            countDownTimer.cancel();
        // The start() result is assigned directly, so this timer is stored in the field and can be
        // cancelled later like the next-season one.
        countDownTimer = new CountDownTimer(currentSeason.getSeason().getEndDate().getTime() - new Date().getTime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                duration.setText(Res.phrase(R.string.fragment_gamelist_header_tbw_event_ends_in_x)
                        .put("time", DateUtils.formatElapsedTime(millisUntilFinished/1000))
                        .format());
            }

            @Override
            public void onFinish() {
                // Calls BiggestWinner.update(true) first and only then re-evaluates the seasons
                // with setSeason.
                BiggestWinner.update(true);
                setSeason();
            }
        }.start();
    }

    public void refresh() {
        setSeason();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the timer, so reattaching must rebuild the state and start
        // a fresh countdown.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks from writing text into a view that is no longer shown.
        if(countDownTimer != null)
            countDownTimer.cancel();
        super.onDetachedFromWindow();
    }
}
