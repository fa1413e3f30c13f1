/*
 * Shows the tournament entry state on a button and keeps it current with a countdown that ticks
 * once a second. There are two ways in. set(TournamentType) asks Tournaments for the current
 * tournament, then the next enterable one, then falls back to "no tournament". set(TournamentDto)
 * decides from the given tournament's own enterable flag and start time. Every state first cancels
 * the timer held in the one shared field. The countdown states start a new timer whose ticks
 * rewrite the title and subtitle, and whose finish calls set again with the same type or
 * tournament, so the button moves itself to its next state. Detaching from the window stops the
 * timer.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.spans.WeightSpan;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums.TournamentType;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.yahtzee.R;

import java.util.Date;

public class EnterButton extends FontButton {

    /**
     * The only running countdown. Each state method cancels it before replacing it, so only one
     * timer writes the text at a time. It is null before the first countdown and after detach.
     */
    private CountDownTimer buttonCountDownTimer;

    public EnterButton(Context context) {
        super(context);
    }

    public EnterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 
     *  <ul><strong>EnterButton can be in the following states</strong>
     *      <li>"ENTER NOW!" - Tournament open and enterable and not a re-entry</li>
     *      <li>"ENTER AGAIN" - Tournament open and enterable and is a re-entry</li>
     *      <li>"CLOSED" - Tournament is not enterable but not upcoming either</li>
     *      <li>no tournament available - no tournaments are open or upcoming</li>
     *      <li>coming soon - No tournaments are open but tournament is upcoming </li>
     *  </ul>
     *  
     *  
     * @param type - the type to set it for
     */
    public void set(TournamentType type) {
        TournamentDto currentTournament = Tournaments.getCurrentTournament(type);
        TournamentDto nextTournament = Tournaments.getNextEnterableTournament(type);
        // A current tournament takes priority. If both current and next exist, the button shows
        // the enterable state and the next tournament is ignored.
        if (currentTournament != null) {
            setEnterable(type, currentTournament);
        } else if (nextTournament != null) {
            setComingSoon(type, nextTournament);
        } else {
            setNoTournament();
        }
    }
    
    private void setComingSoon(final TournamentType type, final TournamentDto nextTournament) {
        // Milliseconds from now until the tournament starts. For example, a start 90,000 ms away
        // gives a 90 second countdown. If the start has already passed the value is zero or
        // negative, and CountDownTimer.start() then calls onFinish at once, which re-runs
        // set(type).
        long interval = nextTournament.getStart().getTime() - new Date().getTime();
        // The button is disabled because nothing can be entered before the start.
        setEnabled(false);
        // Cancelling first stops an older timer from overwriting the new text on its next tick.
        if(buttonCountDownTimer != null) buttonCountDownTimer.cancel();
        buttonCountDownTimer = new CountDownTimer(interval, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // Dividing by 1000 truncates to whole seconds. formatElapsedTime turns 3725
                // seconds into "1:02:05", and shorter spans into "MM:SS".
                CharSequence subTitle = Res.phrase(R.string.fragment_tournament_enter_button_next_tournament_in_x)
                        .put("time", DateUtils.formatElapsedTime(millisUntilFinished / 1000))
                        .format();
                String title = Res.getString(R.string.coming_soon);
                setText(title, subTitle);
            }

            @Override
            public void onFinish() {
                set(type);
            }
            
        }.start();
        
    }

    private void setEnterable(final TournamentType type, final TournamentDto current) {
        // Counts down to the last-entry time, not to the end of the tournament.
        long interval = current.getLastEntry().getTime() - new Date().getTime();
        setEnabled(true);
        if(buttonCountDownTimer != null) buttonCountDownTimer.cancel();
        buttonCountDownTimer = new CountDownTimer(interval, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // The entry cost is read again on every tick, so the subtitle follows the cost the
                // dto reports now.
                TournamentCommodity entryCost = current.getMyEntryCost();
                String entryCostString;
                // A missing cost and a zero quantity both display as the free label.
                if (entryCost == null || entryCost.getQuantity() == 0) {
                    entryCostString = getResources().getString(R.string.free);
                } else {
                    entryCostString = entryCost.getKey().getQuantString(entryCost.getQuantity());
                }
                CharSequence lastEntry = Res.phrase(R.string.fragment_tournament_enter_button_last_entry_in_x)
                        .put("time", DateUtils.formatElapsedTime(millisUntilFinished / 1000))
                        .format();
                // The subtitle joins the cost text and the last-entry countdown through the
                // x_dash_x phrase.
                CharSequence subTitle = Res.phrase(R.string.x_dash_x)
                        .put("first", entryCostString)
                        .put("second", lastEntry)
                        .format();
                // Re-entries show the "enter again" title; first entries show "enter now".
                String title = current.isReentry() ? 
                                    getResources().getString(R.string.fragment_tournament_enter_button_enter_again) : 
                                    Res.getString(R.string.enter_now_excl);
                setText(title, subTitle);
            }

            @Override
            public void onFinish() {
                set(type);
            }
            
        }.start();
    }

    /**
     * Set the button in a specific state. 
     * @param targetTournament - the tournament it should be set for
     */
    public void set(TournamentDto targetTournament) {
        // The tournament type is taken from the target so that the current and next tournaments of
        // that type are available to the closed case.
        TournamentType type = targetTournament.getType();
        set(targetTournament, Tournaments.getCurrentTournament(type), Tournaments.getNextEnterableTournament(type));
    }

    /**
     * The target's state decides: enterable gives the enterable state; not enterable with a future
     * start gives coming soon; anything else gives closed. currentTournament and nextTournament
     * are only passed on to the closed branch.
     */
    private void set(TournamentDto targetTournament, TournamentDto currentTournament, TournamentDto nextTournament) {
        if (targetTournament.isEnterable()) {
            setEnterable(targetTournament);
        } else {
            Date now = new Date();
            if (now.before(targetTournament.getStart())) {
                setComingSoon(targetTournament);
            } else {
                setClosed(targetTournament, currentTournament, nextTournament);
            }
        }
    }

    private void setClosed(final TournamentDto target, final TournamentDto currentTournament, 
            final TournamentDto nextTournament) {
        setEnabled(false);
        // Closed starts no timer, so cancelling keeps an old countdown from replacing the closed
        // text. The button then stays closed until set is called again.
        if(buttonCountDownTimer != null) buttonCountDownTimer.cancel();
        // All three branches call the same setClosed(), so the text is identical whichever
        // tournament exists.
        if (currentTournament != null) {
            setClosedWithCurrent(target, currentTournament);
        } else if (nextTournament != null) {
            setClosedWithUpcoming(target, nextTournament);
        } else {
            setClosedWithNothing(target);
        }
    }

    private void setClosed() {
        setText
            (getResources().getString(R.string.closed),
             getResources().getString(R.string.fragment_tournament_enter_button_entries_closed));
    }
    
    /**
     * Tournament is closed, there is nothing open, there is no next tournament
     * @param target
     */
    private void setClosedWithNothing(TournamentDto target) {
        setClosed();
    }

    /**
     * Tournament is closed, there is nothing open, there is a next tournament
     * @param nextTournament
     */
    private void setClosedWithUpcoming(TournamentDto target, TournamentDto nextTournament) {
        setClosed();
    }

    /**
     * There is a tournament enterable at this point
     * @param current
     */
    private void setClosedWithCurrent(TournamentDto target, TournamentDto current) {
        setClosed();
    }

    /**
     * Works like the type-based coming-soon state, but onFinish re-checks this same target rather
     * than the current tournament of its type.
     */
    private void setComingSoon(final TournamentDto target) {
        long interval = target.getStart().getTime() - new Date().getTime();
        setEnabled(false);
        if(buttonCountDownTimer != null) buttonCountDownTimer.cancel();
        buttonCountDownTimer = new CountDownTimer(interval, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                CharSequence subTitle = Res.phrase(R.string.fragment_tournament_enter_button_next_tournament_in_x)
                        .put("time", DateUtils.formatElapsedTime(millisUntilFinished / 1000))
                        .format();
                String title = Res.getString(R.string.coming_soon);
                setText(title, subTitle);
            }

            @Override
            public void onFinish() {
                set(target);
            }
            
        }.start();
        
    }

    /**
     * When the last-entry time passes, set(target) runs again, and the target's isEnterable flag
     * decides the next state.
     */
    private void setEnterable(final TournamentDto target) {
        long interval = target.getLastEntry().getTime() - new Date().getTime();
        setEnabled(true);
        if(buttonCountDownTimer != null) buttonCountDownTimer.cancel();
        buttonCountDownTimer = new CountDownTimer(interval, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                TournamentCommodity entryCost = target.getMyEntryCost();
                String entryCostString;
                if (entryCost == null || entryCost.getQuantity() == 0) {
                    entryCostString = getResources().getString(R.string.free);
                } else {
                    entryCostString = entryCost.getKey().getQuantString(entryCost.getQuantity());
                }
                CharSequence lastEntry = Res.phrase(R.string.fragment_tournament_enter_button_last_entry_in_x)
                        .put("time", DateUtils.formatElapsedTime(millisUntilFinished / 1000))
                        .format();
                CharSequence subTitle = Res.phrase(R.string.x_dash_x)
                        .put("first", entryCostString)
                        .put("second", lastEntry)
                        .format();
                String title = target.isReentry() ? 
                                    getResources().getString(R.string.fragment_tournament_enter_button_enter_again) : 
                                    Res.getString(R.string.enter_now_excl);
                setText(title, subTitle);
            }

            @Override
            public void onFinish() {
                set(target);
            }
            
        }.start();
    }

    /**
     * There is no tournament to be entered
     */
    private void setNoTournament() {
        setEnabled(false);
        // This state has no countdown, so the old timer is only cancelled and not replaced.
        if(buttonCountDownTimer != null) buttonCountDownTimer.cancel();
        String subTitle = Application.getContext().getString(R.string.check_back_later);
        String title = Application.getContext().getString(R.string.coming_soon);
        setText(title, subTitle);
    }

    /**
     * Sets the button text to the provided title and subtitle, applies styling to subtext
     * and text
     * 
     * @param title
     * @param subTitle
     */
    private void setText(CharSequence title, CharSequence subTitle) {
        // Title and subtitle are combined with a 0.65 relative size span and a book-weight span.
        // The resulting text goes to the button's own single-argument setText.
        TitleSubtitle titleSubTitle = new TitleSubtitle(title, subTitle)
                .applySpan(null, new RelativeSizeSpan(0.65f))
                .applySpan(null, new WeightSpan(Weight.BOOK));
        setText(titleSubTitle.getText(2));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks that would otherwise keep updating a detached view. Nulling the field lets
        // the null checks in the state methods skip a second cancel.
        if (buttonCountDownTimer != null) {
            buttonCountDownTimer.cancel();
            buttonCountDownTimer = null;
        }
    }
    
}
