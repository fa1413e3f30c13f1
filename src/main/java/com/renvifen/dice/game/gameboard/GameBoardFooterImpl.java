/*
 * Controls the dice game board's footer: it wires five dice, a roll button, a play button and an
 * incentivized button, hides them all after inflation, and forwards taps to a
 * GameBoardFooterListener. loadGame reads the game's turn state to decide whether the footer is
 * unlocked, which dice are held, and which move to show. setMove turns each move number into
 * button visibility, and moves 3 and 4 go through the bonus-roll checks. onDieCast pops each
 * rolled die in with its own scale animator, and onEnd unlocks input again while moves remain.
 * setListener must be called before any tap, and init must supply the Activity used by the
 * bonus-roll dialogs.
 */
package com.renvifen.dice.game.gameboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooter;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;
import com.renvifen.dice.game.gameboard.moments.FirstBonusRollDialog;
import com.renvifen.dice.game.gameboard.widgets.DiceButton;
import com.renvifen.yahtzee.R;

public class GameBoardFooterImpl extends RelativeLayout implements GameBoardFooter {

    private RollButton rollButton;
    private TextView playButton;
    private Button incentivizedButton;
    private GameBoardFooterListener listener;
    private Activity activity;
    private LinearLayout diceContainer;

    /**
     * Set by loadGame. The toggle listener checks it for null, but onBonusRollUsed, onEnd and
     * setMove for moves 3 and 4 need it already set.
     */
    private DiceGame game;

    /**
     * Indexed 0 to 4 in diceIds order, so getButton maps DIE_1 to DIE_5 onto dice[0] to dice[4].
     */
    private DiceButton[] dice = new DiceButton[5];

    /**
     * Holds one reusable animator per die, at the same index as dice. They are built once in
     * onFinishInflate so onDieCast can cancel and restart the same one.
     */
    private Animator[] rollAnimators = new Animator[5];

    /**
     * Layout ids in die order; the view found for diceIds[i] becomes dice[i].
     */
    private final int[] diceIds = new int[]{
            R.id.dice1,
            R.id.dice2,
            R.id.dice3,
            R.id.dice4,
            R.id.dice5
    };

    public GameBoardFooterImpl(Context context) {
        super(context);
    }

    public GameBoardFooterImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoardFooterImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rollButton = (RollButton) findViewById(R.id.rollButton);
        playButton = (TextView) findViewById(R.id.playButton);
        incentivizedButton = (Button) findViewById(R.id.incentivizedButton);
        incentivizedButton.setText(getIncentivizedText());
        diceContainer = (LinearLayout) findViewById(R.id.linearLayout2);

        for (int i = 0; i < diceIds.length; i++) {
            // The anonymous listener needs an effectively final copy of the loop index.
            final int finalI = i;
            DiceButton die = (DiceButton) findViewById(diceIds[i]);
            die.setToggleListener(new DiceButton.ToggleListener() {
                @Override
                public void onToggle(boolean isToggled) {
                    if (game != null && game.getActivePlayer().getState() != null) {
                        // rollDice[i] true means the die is rolled again, so a toggled (held) die
                        // stores false. The state array is written directly before the listener
                        // hears of the toggle.
                        game.getActivePlayer().getState().getRollDice()[finalI] = !isToggled;
                    }
                    // Called without a null check, so setListener must run before any die can be
                    // toggled.
                    listener.onDieToggled(finalI, isToggled);
                }
            });
            dice[i] = die;
            // Dice stay hidden until setDice shows them.
            dice[i].hide();
        }

        // Runs after the first loop so every dice[i] is already set when its animator targets it.
        for (int i = 0; i < 5; ++i) {
            rollAnimators[i] = generateRollAnimator(dice[i]);
        }

        // Hides everything until loadGame picks a move.
        setVisibilityState(View.GONE, View.GONE, View.GONE, View.GONE);

        setUpListeners();
    }

    @Override
    public void refreshDice() {
        for (int i = 0; i < diceIds.length; i++) {
            // Re-applies the value each visible die already holds. Missing or hidden dice are
            // skipped.
            DiceButton die = (DiceButton) findViewById(diceIds[i]);
            if (die != null && die.getVisibility() == View.VISIBLE) {
                die.setValue(die.getValue());
            }
        }
    }

    /**
     * Builds the button label with the phrase "bonus roll" replaced by an icon.
     */
    private CharSequence getIncentivizedText() {
        String text = getResources().getString(R.string.dialog_incentivized_video_button);
        SpannableString coloredText = new SpannableString(text);
        try {
            // If the phrase is absent, indexOf gives -1 and setSpan throws. The catch then keeps
            // the unmodified label.
            setSpan(coloredText, "bonus roll", R.drawable.icon_commodity_bonus_roll_gameboard_incent_video);
        } catch (Exception e) {
            // fall back to the plain text
        }
        return coloredText;
    }

    private void setSpan(SpannableString span, String string, int icon) {
        String spanText = span.toString();
        int index1 = spanText.indexOf(string);
        // End index is exclusive. For a phrase starting at 6, the span covers 6 to 16, since
        // "bonus roll" is 10 characters.
        int index2 = index1 + string.length();
        Drawable img = Res.getDrawable(icon);
        // Square bounds of one text line height make the icon match the text size.
        img.setBounds(0, 0, incentivizedButton.getLineHeight(), incentivizedButton.getLineHeight());
        ImageSpan imageSpan = new ImageSpan(img);
        span.setSpan(imageSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setUpListeners() {
        rollButton.setListener(new RollButton.RollButtonListener() {

            @Override
            public void onRoll() {
                // Locks dice and buttons before forwarding, so nothing can be tapped again
                // mid-roll. onEnd or loadGame unlocks later.
                lock();
                listener.onRoll();
            }

            @Override
            public void onFreeBonusRoll() {
                // Free and paid bonus rolls reach the same callback. Which inventory to charge is
                // settled in onBonusRollUsed.
                listener.onBonusRoll();
            }

            @Override
            public void onBonusRoll() {
                listener.onBonusRoll();
            }

            @Override
            public void onBuyMore() {
                listener.onBuyBonusRolls();
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays locked until a later loadGame or onEnd call unlocks.
                lock();
                listener.onPlay();
            }
        });
        incentivizedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIncentivized();
            }
        });
    }

    @Override
    public void init(Activity activity) {
        // Kept for the FirstBonusRollDialog calls in checkBonusRolls.
        this.activity = activity;
    }

    /**
     * Scales the view from 0 to 1 over 500 ms with an overshoot. onDieCast zeroes the scale before
     * each start.
     */
    private Animator generateRollAnimator(final View view) {
        final AnimatorSet set = new AnimatorSet();
        Animator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1);
        Animator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1);
        set.playTogether(scaleX, scaleY);
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(500);
        set.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // We've gotta make sure these guys are reset.
                view.setScaleX(1);
                view.setScaleY(1);
            }
        });
        return set;
    }

    @Override
    public View getButton(FooterButton button) {
        // Any button without a case here returns null.
        View buttonView;
        switch (button) {
            case ROLL:
                buttonView = rollButton;
                break;
            case PLAY:
                buttonView = playButton;
                break;
            case DIE_1:
                buttonView = dice[0];
                break;
            case DIE_2:
                buttonView = dice[1];
                break;
            case DIE_3:
                buttonView = dice[2];
                break;
            case DIE_4:
                buttonView = dice[3];
                break;
            case DIE_5:
                buttonView = dice[4];
                break;
            default:
                buttonView = null;

        }
        return buttonView;
    }

    @Override
    public void loadGame(DiceGame game) {
        this.game = game;
        DiceState state = game.getActivePlayer().getState();

        // && binds tighter than ||, so this reads (local and not over) or really your turn.
        if (game.isLocal() && !game.isGameOver() || game.isReallyYourTurn()) {
            unlock();
            // A local game prepares the turn for whoever's turn it is. An online game prepares it
            // for this device's user id.
            state = game.prepareTurn(game.isLocal() ? game.getCurrentPlayerId() : Preferences.getInstance().getUserId());

            if (state != null) {
                setDice(state.getCurrentTurn(), state.getRollDice());
                setMove(state.getMove());
            } else {
                // With no state, shows five zero dice, all marked to roll, at move 0, where only
                // the roll button shows.
                setDice(new int[5], new boolean[]{true, true, true, true, true});
                setMove(0);
            }
        } else if (game.isLocal() || game.isGameOver() || state == null || !state.isNeedsToPlay() || (game.getCurrentPlayerId() != game.getActivePlayer().getUserId())) {
            lock();
            setDice(new int[5], new boolean[]{true, true, true, true, true});
            setMove(-1);
        } else {
            setDice(state.getCurrentTurn(), state.getRollDice());
            setMove(state.getMove());
            lock();
        }
    }

    private void setMove(int move) {
        // -1 hides all; 0 shows only roll; 1 and 2 show dice, roll and play; 3 and 4 show dice and
        // play, and leave roll and incentivized to checkBonusRolls. Other values leave visibility
        // as it was.
        switch (move) {
            case -1:
                setVisibilityState(View.GONE, View.GONE, View.GONE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 0:
                setVisibilityState(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 1:
                setVisibilityState(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 2:
                setVisibilityState(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 3:
            case 4:
                diceContainer.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                checkBonusRolls();
                break;
        }
        // Runs for every move value, including ones with no case above.
        rollButton.setMove(move);
    }

    /**
     * Argument order is dice container, roll, play, incentivized.
     */
    private void setVisibilityState(int dice, int roll, int play, int incentivized) {
        diceContainer.setVisibility(dice);
        rollButton.setVisibility(roll);
        playButton.setVisibility(play);
        incentivizedButton.setVisibility(incentivized);
    }

    private void setDice(int[] turn, boolean[] rollDice) {
        // turn must have at most five entries, and rollDice at least as many as turn.
        for (int i = 0; i < turn.length; i++) {
            dice[i].setValue(turn[i]);
            // A checked die is a held one. rollDice false (keep) checks it, and true unchecks it.
            if (!rollDice[i]) {
                dice[i].setChecked(true);
            }
            else {
                dice[i].setChecked(false);
            }
            dice[i].show();
        }
    }

    @Override
    public void setListener(GameBoardFooterListener listener) {
        this.listener = listener;
    }

    @Override
    public void lock() {
        playButton.setEnabled(false);
        rollButton.setEnabled(false);
        disableDice();
    }

    @Override
    public void unlock() {
        playButton.setEnabled(true);
        rollButton.setEnabled(true);
        enableDice();
    }

    @Override
    public void onAllSelected() {
        // Only the roll button is disabled. Dice and play keep their current state.
        rollButton.setEnabled(false);
        listener.showDialog(DialogType.ALL_DICE_SELECTED);
    }

    @Override
    public void onBonusRollUsed(boolean usingGameBonusRoll) {
        // Game-granted bonus rolls are not inventory. Only a purchased roll takes one BonusRolls
        // from the inventory.
        if (!usingGameBonusRoll) {
            InventoryManager.adjust(CommodityKey.BonusRolls, -1);
        }
        TournamentDto t = null;
        if (game.isTournament()) {
            t = Tournaments.getDto(game.getTournamentId());
        }
        // Premium flag is true only for a tournament whose DTO is found with type PREMIUM. A
        // missing DTO logs false.
        Application.getAnalytics().log( new DiceEvents.BonusRollButton(usingGameBonusRoll, game.isTournament(), t != null && t.getType() == Enums.TournamentType.PREMIUM));
    }

    @Override
    public boolean onDieCast(int diceId, int diceValue, long stagger) {
        // diceId must be 0 to 4.
        DiceButton die = dice[diceId];
        // A held die keeps its value, and false tells the caller it was not cast.
        if (die.isChecked()) {
            return false;
        }
        die.setValue(diceValue);
        // Starts at scale 0 so the die pops in. Cancelling a running set resets scale to 1 via its
        // listener, but start still animates from 0 because the animators carry explicit start
        // values.
        die.setScaleX(0);
        die.setScaleY(0);
        rollAnimators[diceId].cancel();
        // stagger offsets each die's start so the five do not pop in at once.
        rollAnimators[diceId].setStartDelay(stagger);
        rollAnimators[diceId].start();
        return true;
    }

    @Override
    public void onStart() {
        // Shows roll and play at move 0, then disables them until unlock.
        reset();
        lock();
    }

    private void reset() {
        rollButton.setState(RollButton.RollButtonState.roll);
        rollButton.setMove(0);
        rollButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnd() {
        Media.play(R.raw.dice_roll);
        DiceState state = game.getActivePlayer().getState();
        // Below move 3, input comes back after 100 ms. At move 3 or more, nothing is unlocked
        // here.
        if (state.getMove() < 3) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlock();
                }
            }, 100);
        }
    }

    private void checkBonusRolls() {
        // Local games get no bonus-roll options.
        if (game.isLocal()) {
            rollButton.setVisibility(View.GONE);
            incentivizedButton.setVisibility(View.GONE);
        } else {
            // Neither purchased nor game-granted bonus rolls are left, or one was already used in
            // this game.
            if ((InventoryManager.getQuantity(CommodityKey.BonusRolls) <= 0 && game.getActivePlayer().getGameBonusRollCount() <= 0) || game.isUsedBonusRoll()) {
                if (game.isUsedBonusRoll() || !IAP.isEnabled()) {
                    if (!"tutorial".equals(game.getGameId())) {
                        // The first-turn dialog is shown only on turn count 0 and never in the
                        // "tutorial" game.
                        if (game.getActivePlayer().getState().getTurnCount() == 0) {
                            FirstBonusRollDialog.showBonusRollUsedDialog(activity);
                        }
                    }
                    // Already used a bonus roll or we can't buy them, so hide the roll button.
                    rollButton.setState(RollButton.RollButtonState.noAction);
                    rollButton.setVisibility(GONE);
                    incentivizedButton.setVisibility(GONE);
                } else {
                    // You haven't picked a bonus roll yet, so let's give you the option.
                    rollButton.setVisibility(VISIBLE);
                    // With rolls at zero and none used yet, the roll button offers a purchase.
                    rollButton.setState(RollButton.RollButtonState.buyMore);
                    // Hidden when no incentivized ad can be shown or in the tutorial.
                    incentivizedButton.setVisibility(!AdManager.canShowIncentivized() || "tutorial".equals(game.getGameId()) ? GONE : VISIBLE);
                    enableDice();
                }
            } else {
                rollButton.setVisibility(VISIBLE);
                incentivizedButton.setVisibility(GONE);
                // Game-granted rolls take priority. Any nonzero count shows freeBonusRoll instead
                // of a paid bonusRoll.
                if (game.getActivePlayer().getGameBonusRollCount() != 0) {
                    rollButton.setState(RollButton.RollButtonState.freeBonusRoll);
                } else {
                    rollButton.setState(RollButton.RollButtonState.bonusRoll);
                }
                enableDice();
                // Only show this dialog if we're able to use it.
                if (!"tutorial".equals(game.getGameId())) {
                    if (game.getActivePlayer().getState().getTurnCount() == 0) {
                        FirstBonusRollDialog.showBonusRollInfoDialog(activity);
                    }
                }
            }
        }
    }

    private void enableDice() {
        for (DiceButton button : dice) {
            button.setEnabled(true);
        }
    }

    private void disableDice() {
        for (DiceButton button : dice) {
            button.setEnabled(false);
        }
    }

    /**
     * Returns the internal array itself, so callers see and can change the live dice.
     */
    public DiceButton[] getDice() {
        return dice;
    }

    public TextView getPlayButton() {
        return playButton;
    }
}
