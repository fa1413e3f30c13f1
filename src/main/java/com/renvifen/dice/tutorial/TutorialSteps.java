/*
 * Runs a scripted tutorial as a set of static TutorialStep objects. Each step's execute gets a
 * GameBoard and a TutorialStepListener, draws shading, arrows or text on the board's overlay, and
 * swaps in its own footer and score board listeners so that only the expected tap or roll ends the
 * step. When that action comes, the step clears what it drew, passes the action on to the
 * GameBoard where the game should move forward, and reports thisStep through listener.onComplete,
 * or onSkip from step0. step1 and step5 load fixed games with id "tutorial". The other steps act
 * on whatever game and listeners the board already holds.
 */
package com.renvifen.dice.tutorial;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.yahtzee.R;

import java.util.Arrays;

import timber.log.Timber;

public class TutorialSteps {

    /**
     * Returns the plain string resource. No styling is added, unlike the two-argument overload
     * below.
     */
    private static CharSequence getText(int text) {
        return Application.getInstance().getString(text);
    }

    /**
     * Joins a title resource and a body resource into one TitleSubtitle. It applies a 1.4x
     * RelativeSizeSpan and a bold StyleSpan, both with a null second argument, and returns the
     * CharSequence from getText(2). Steps 6, 7 and 8 use it for their headed messages.
     */
    private static CharSequence getText(int title, int text) {
        String titleString = Application.getInstance().getString(title);
        String textString = Application.getInstance().getString(text);

        TitleSubtitle titleSubtitle = new TitleSubtitle(titleString, textString);
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f), null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);

        return titleSubtitle.getText(2);
    }

    /**
     * Public, static and non-final, so any code can reassign it. It holds the canonical class
     * name.
     */
    public static String TAG = TutorialSteps.class.getCanonicalName();

    /**
     * Shows a full-screen start/skip prompt on the overlay. It is the only step here that can end
     * through onSkip instead of onComplete.
     */
    public static TutorialStep step0 = new TutorialStep() {

        // Kept as a field so that both click handlers and onInterrupt can remove the same inflated
        // view from the overlay.
        public View prompt;

        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            // Inflating with a null parent drops the root layout params from the XML. That is why
            // MATCH_PARENT params are set by hand on the next line before the view is added.
            prompt = LayoutInflater.from(gameBoard.getContext()).inflate(R.layout.fragment_tutorial_prompt_start, null);
            prompt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Button start = (Button) prompt.findViewById(R.id.start);
            Button skip = (Button) prompt.findViewById(R.id.skip);

            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prompt is removed before the listener is told, so the overlay is already
                    // clear when the next step begins.
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    listener.onComplete(thisStep);
                }
            });

            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    listener.onSkip(thisStep);
                }
            });

            // The view is added only after both buttons are wired, so it never appears without
            // working handlers.
            gameBoard.getGameboardOverlay().addView(prompt);
        }

        @Override
        public void onInterrupt(GameBoard gameBoard) {
            gameBoard.getGameboardOverlay().removeView(prompt);
        }
    };


    /**
     * Loads a fixed tutorial game and waits for the first roll. Only the roll button is shaded and
     * labelled.
     */
    public static TutorialStep step1 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("step1 started");

            // Player 1 gets a fixed dice sequence and player 2 the default. The id "tutorial" is
            // set the same way in step5.
            gameBoard.loadGame(new DiceGameBuilder()


                .withPlayer1(DicePlayerBuilder.getDefaultPlayer1().
                    withDice(new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}))

                    .withPlayer2(DicePlayerBuilder.getDefaultPlayer2())
                    .withId("tutorial")
                    .build());


            gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
            gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL, getText(R.string.fragment_tutorial_first_roll), true);


            // This footer listener acts only on onRoll. Any other callback is handled by
            // EmptyGameboardFooterListener.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    Timber.d("onRoll called");

                    // The overlay is cleared and the GameBoard is put back as footer listener
                    // before gameBoard.onRoll() runs. Later footer presses then go straight to the
                    // board instead of back into this handler.
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.getFooter().setListener(gameBoard);
                    gameBoard.onRoll();
                    // The footer is locked and the step completed 100 ms after the roll, not at
                    // once. Both therefore happen after the work that gameBoard.onRoll() started
                    // on this pass.
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100);
                }
            });
        }
    };


    /**
     * Has the player scroll the score board until the KIND5 row is in view. If the score board is
     * not directly inside a ScrollView, it completes at once.
     */
    public static TutorialStep scrollStep = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {

            // Installs a score board listener with an empty body. Score taps during this step are
            // dropped rather than reaching the GameBoard.
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes type) {

                }
            });

            // Casting the score board to View assumes its implementation is a View. The instanceof
            // check decides between the guided scroll and completing straight away.
            if (((View) gameBoard.getScoreBoard()).getParent() instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) ((View) gameBoard.getScoreBoard()).getParent();

                gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_scroll_finger));
                gameBoard.getGameboardOverlay().showScrollFinger();
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The visible bottom is taken as the scroll offset plus the view height,
                        // minus Utils.pixelsFromDp(130). For example, with scrollY 400, height
                        // 1000 and 260 returned for 130, scrollBottom is 1140. The step then ends
                        // once the KIND5 row's bottom is at or above 1140.
                        int scrollBottom = scrollView.getScrollY() + scrollView.getHeight() - Utils.pixelsFromDp(130);
                        if (scrollBottom >= gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW).getBottom()) {
                            // The listener removes itself before doing anything else. Further
                            // scroll events after the target is reached therefore cannot call
                            // onComplete a second time.
                            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            gameBoard.getGameboardOverlay().hideMainText();
                            gameBoard.getGameboardOverlay().hideScrollFinger();
                            listener.onComplete(thisStep);
                        }
                    }
                });
            } else {
                listener.onComplete(thisStep);
            }

        }
    };


    /**
     * Asks the player to tap the KIND5 score. Any other score type is ignored.
     */
    public static TutorialStep step2 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("step2 started");

            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes type) {
                    // Only KIND5 is forwarded to gameBoard.onScoreClicked and ends the step. A tap
                    // on any other row leaves the shade and text in place.
                    if (type == DiceGame.ScoreTypes.KIND5) {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.onScoreClicked(type);
                        listener.onComplete(thisStep);
                    }
                }
            });

            // The footer is unlocked, but its new listener only unlocks it again on play or roll.
            // Neither press reaches the GameBoard while this step runs.
            gameBoard.getFooter().unlock();
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }

                @Override
                public void onRoll() {
                    gameBoard.getFooter().unlock();
                }
            });

            // Shades the whole KIND5 row, with 17 passed as the last argument. The pointer text is
            // then aimed at the user's score cell in that row.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW, true, 17);
            gameBoard.getGameboardOverlay().pointTextAt(DiceGame.ScoreTypes.KIND5, RowElement.USER_SCORE, getText(R.string.fragment_tutorial_tap_kind_5), true);
        }
    };

    /**
     * Keeps KIND5 shaded and asks for Play. It is the first step that gives both the score board
     * and footer listeners back to the GameBoard.
     */
    public static TutorialStep step3 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("step3 started");

            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW, true, 17);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.PLAY, true);
            gameBoard.getGameboardOverlay().pointTextAt(FooterButton.PLAY, getText(R.string.fragment_tutorial_tap_play), true);

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    // Both listeners are restored before gameBoard.onPlay() runs. Anything that
                    // play triggers then goes to the board's own handlers, not to the tutorial
                    // listeners.
                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
                    gameBoard.getFooter().setListener(gameBoard);
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.onPlay();
                    listener.onComplete(thisStep);
                }

                @Override
                public void onRoll() {
                    gameBoard.getFooter().unlock();
                }
            });
        }
    };

    /**
     * Shows a full-screen message while the other player takes a turn. The step ends 4000 ms later
     * whether or not the message is tapped.
     */
    public static TutorialStep step4 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("step4 started");

            // new Handler() uses the Looper of the thread calling execute. The delayed runnable
            // therefore runs back on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hides the shade and text even if a tap already hid them. Then it reports
                    // completion.
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().hideMainText();
                    listener.onComplete(thisStep);
                }
            }, 4000);

            gameBoard.getGameboardOverlay().shadeScreen();
            // A tap only hides the shade and message early. It does not end the step; the timed
            // runnable still does that.
            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_buddys_turn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().hideMainText();
                }
            });
        }
    };

    /**
     * Loads a second fixed game, points at the opponent's CHANCE score, and waits for the player's
     * roll.
     */
    public static TutorialStep step5 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            // Each player's score sheet is given as a fixed array, with -1 in most entries. Player
            // 1 also gets turnOver set and a fixed dice sequence.
            gameBoard.loadGame(new DiceGameBuilder()
                    .withPlayer1(DicePlayerBuilder.getDefaultPlayer1()
                            .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 50, -1}).withTurnOver(true))
                            .withDice(new int[]{1, 2, 3, 2, 6, 4, 1, 5}))
                    .withPlayer2(DicePlayerBuilder.getDefaultPlayer2()
                            .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 23})))
                    .withId("tutorial")
                    .build());

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }

                @Override
                public void onRoll() {
                    // The roll is forwarded before the overlay is cleared. This handler does not
                    // check whether the CHANCE message was tapped first, so a roll at any point
                    // ends the step.
                    gameBoard.onRoll();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    listener.onComplete(thisStep);
                }
            });


            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.CHANCE, RowElement.WHOLE_ROW, true, 17);
            // Tapping the CHANCE message swaps the overlay to a shaded roll button with a
            // your-turn prompt. The step itself keeps waiting for onRoll.
            gameBoard.getGameboardOverlay().pointTextAt(DiceGame.ScoreTypes.CHANCE, RowElement.OPPONENT_SCORE, getText(R.string.fragment_tutorial_buddy_scored), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                    gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL, getText(R.string.fragment_tutorial_your_turn_again), true);
                }
            });
        }
    };


    /**
     * Guides the player to keep the first three dice and reroll the last two.
     */
    public static TutorialStep step6 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }

                @Override
                public void onRoll() {
                    // The roll is accepted only when the active player's roll flags are exactly
                    // {false, false, false, true, true}. With any other selection the footer is
                    // just unlocked again and nothing rolls.
                    boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    if (Arrays.equals(rollDice, new boolean[]{false, false, false, true, true})) {
                        gameBoard.onRoll();
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.getGameboardOverlay().clearArrows();
                        listener.onComplete(thisStep);
                    } else {
                        gameBoard.getFooter().unlock();
                    }
                }

                @Override
                public void onDieToggled(int die, boolean highlighted) {
                    // For dice 0 to 2, the shade and arrow are shown only while the die is not
                    // highlighted, and removed once it is. Toggles on dice 3 and 4 skip the switch
                    // and only affect the check below.
                    switch (die) {
                        case 0:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_1, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_1, !highlighted);
                            break;
                        case 1:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_2, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_2, !highlighted);
                            break;
                        case 2:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_3, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_3, !highlighted);
                            break;
                    }
                    // Recomputed after every toggle. The roll button is shaded with the
                    // finish-the-straight prompt only while the flags match the roll condition
                    // above; otherwise that shade and the text boxes are removed.
                    boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    if (Arrays.equals(rollDice, new boolean[]{false, false, false, true, true})) {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                        gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL, Res.getString(R.string.fragment_tutorial_now_roll_to_finish_that_straight_excl), true);
                        gameBoard.getGameboardOverlay().hideMainText();
                    } else {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, false);
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                    }
                }
            });


            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_title_a_straight_is_brewing, R.string.fragment_tutorial_body_a_straight_is_brewing));

            // All three dice start shaded with arrows. Each one is cleared as the player
            // highlights it through onDieToggled.
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_1, true);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_2, true);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_3, true);

            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_1, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_2, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_3, true);
        }
    };

    /**
     * Like step6, but the player must keep four dice and reroll only the fifth.
     */
    public static TutorialStep step7 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }

                @Override
                public void onRoll() {
                    boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    // Only the exact pattern {false, false, false, false, true} lets the roll
                    // through. Unlike step6, the overlay is cleared before gameBoard.onRoll() is
                    // called.
                    if (Arrays.equals(rollDice, new boolean[]{false, false, false, false, true})) {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearArrows();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.onRoll();
                        listener.onComplete(thisStep);
                    } else {
                        gameBoard.getFooter().unlock();
                    }
                }

                @Override
                public void onDieToggled(int die, boolean highlighted) {
                    // Handles dice 0 to 3 in the same way as step6, with case 3 added for the
                    // fourth die. A toggle on die 4 changes only the roll-button check that
                    // follows.
                    switch (die) {
                        case 0:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_1, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_1, !highlighted);
                            break;
                        case 1:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_2, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_2, !highlighted);
                            break;
                        case 2:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_3, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_3, !highlighted);
                            break;
                        case 3:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_4, !highlighted);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_4, !highlighted);
                            break;
                    }
                    boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    if (Arrays.equals(rollDice, new boolean[]{false, false, false, false, true})) {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                        gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL, Res.getString(R.string.fragment_tutorial_one_more_for_luck_excl), true);
                        gameBoard.getGameboardOverlay().hideMainText();
                    } else {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, false);
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                    }
                }
            });

            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_title_almost_a_large_straight, R.string.fragment_tutorial_body_almost_a_large_straight));
            // Only DIE_4 is shaded at the start. Dice 0 to 2 get shade and arrows only if their
            // toggles report them un-highlighted later.
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_4, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_4, true);
        }
    };


    /**
     * Asks for the LARGE_STRAIGHT score. It ignores every other score type in the same way step2
     * does for KIND5.
     */
    public static TutorialStep step8 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {

            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes type) {
                    if (type == DiceGame.ScoreTypes.LARGE_STRAIGHT) {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.onScoreClicked(type);
                        listener.onComplete(thisStep);
                    }
                }
            });

            // Shades the whole LARGE_STRAIGHT row with 80 passed as the last argument, where the
            // KIND5 steps pass 17. The styled title and body text points at the user's score cell.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.WHOLE_ROW, true, 80);
            gameBoard.getGameboardOverlay().pointTextAt(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.USER_SCORE, getText(R.string.fragment_tutorial_title_large_straight, R.string.fragment_tutorial_body_large_straight), true);
        }
    };

    /**
     * Asks for Play after the large straight is scored. Only onPlay is overridden, and it forwards
     * to gameBoard.onPlay() and completes.
     */
    public static TutorialStep step9 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.onPlay();
                    listener.onComplete(thisStep);
                }
            });

            // Re-shades the LARGE_STRAIGHT row next to the Play button. The score just picked
            // stays highlighted while the player is pointed at Play.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.WHOLE_ROW, true, 80);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.PLAY, true);
            gameBoard.getGameboardOverlay().pointTextAt(FooterButton.PLAY, getText(R.string.fragment_tutorial_tap_play), true);
        }
    };

    /**
     * Final step. It installs a plain EmptyGameboardFooterListener in place of any earlier handler
     * and shows the back-to-menu message.
     */
    public static TutorialStep step10 = new TutorialStep() {
        @Override
        public void execute(final GameBoard gameBoard, final TutorialStepListener listener) {
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener());
            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_back_to_main_menu), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameBoard.getGameboardOverlay().hideMainText();
                    listener.onComplete(thisStep);
                }
            });
        }
    };

}
