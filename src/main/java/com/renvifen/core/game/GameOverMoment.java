/*
 * Shows a banner for each finished game in a list, one after another, over the current screen.
 * onDisplay binds the current summary's result text and buttons, arms an auto-dismiss timer and
 * plays the entrance animation; dismiss records the game as shown with GameManager and slides the
 * banner out. When the slide-out ends, the banner either moves to the next summary and calls
 * onDisplay again or, after the last one, closes through WinMoment. enqueue appends to the same
 * list, so summaries added before the last slide-out ends are shown in turn.
 */
package com.renvifen.core.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListEntryView;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.yahtzee.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GameOverMoment extends WinMoment
{
    /**
     * Used for every slide, pop and fade, in and out: 400 ms.
     */
    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
    /**
     * True from show until the last summary has slid out.
     */
    private boolean isVisible = false;
    /**
     * Set by the first dismiss for a summary and cleared when the slide-out ends, so repeated taps
     * or a timer firing mid-slide do not restart it.
     */
    private boolean isDismissing = false;
    private Handler handler;
    private int screenWidth;
    private DiceGameSummary diceGameSummary;
    private TextView gameOverMessage;
    private View dismissButton;
    private View rematchButton;
    private View rematchButtonContainer;
    private View background;
    private Animator backgroundLeftIn;
    private Animator messageTextRightIn;
    private AnimatorSet displayAnimationSet;
    private Animator rematchPopInX;
    private Animator rematchPopInY;
    private Animator dismissFadeIn;
    private Animator everythingLeftOut;
    /**
     * Auto-dismiss countdown for the summary on screen; replaced on each onDisplay and dropped
     * when the banner closes.
     */
    private Timer dismissTimer;
    private GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener;
    /**
     * Held by reference and grown by enqueue, so the list passed in must support add.
     */
    private final List<DiceGameSummary> diceGameSummaries;
    /**
     * Position in diceGameSummaries of the summary on screen; it only moves forward.
     */
    private int indexOfCurrentlyShowingDiceGameSummary = 0;

    public GameOverMoment(Activity activity, List<DiceGameSummary> diceGameSummaries)
    {
        super(activity, R.layout.game_over_moment);
        handler = new Handler();
        this.diceGameSummaries = diceGameSummaries;
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels, read once; it is the slide distance for the background, the message and
        // the exit.
        screenWidth = size.x;
    }

    @Override
    protected void onDisplay()
    {
        //consume all touches so the views behind the moment aren't clickable
        moment.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        // onDisplay runs again for each summary, so everything below rebinds to the current one.
        diceGameSummary = diceGameSummaries.get(indexOfCurrentlyShowingDiceGameSummary);

        dismissButton = moment.findViewById(R.id.dismiss);
        rematchButton = moment.findViewById(R.id.rematch_button);
        rematchButtonContainer = moment.findViewById(R.id.rematch_button_container);
        gameOverMessage = (TextView) moment.findViewById(R.id.game_over_message);

        rematchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a listener the tap does nothing and the banner stays.
                if (onGameListEntryActionListener != null)
                {
                    onGameListEntryActionListener.onRematch(diceGameSummary);
                    dismiss();
                }
            }
        });

        //set some text
        String resultMessage = null;
        CharSequence subtitle = null;
        // A status not listed here leaves resultMessage null, and the next switch likewise leaves
        // subtitle null.
        switch (diceGameSummary.getDeviceGameStatus())
        {
            case DEVICE_WON:
            case OPPONENT_RESIGNED:
                resultMessage = Res.getString(R.string.game_over_moment_you_won);
                break;
            case TIED:
                resultMessage = Res.getString(R.string.game_over_moment_you_tied);
                break;
            case DEVICE_LOST:
            case DEVICE_RESIGNED:
                resultMessage = Res.getString(R.string.game_over_moment_you_lost);
                break;
            case DEVICE_REJECTED:
            case OPPONENT_REJECTED:
                resultMessage = Res.getString(R.string.game_over_moment_game_rejected);
                break;
        }

        // Player 1's score always fills the first slot and player 2's the second, whichever side
        // the device played.
        int player1Score = diceGameSummary.getPlayer1().getScore();
        int player2Score = diceGameSummary.getPlayer2().getScore();
        switch (diceGameSummary.getDeviceGameStatus())
        {
            case DEVICE_WON:
                // The inner title and score are flattened with toString, which drops any spans,
                // before becoming the outer subtitle.
                subtitle = new TitleSubtitle(Res.phrase(R.string.game_over_moment_you_beat).put("name", getOpponentName()).format(),
                        Res.phrase(R.string.game_over_moment_score).put("first", player1Score).put("second", player2Score).format()).getText().toString();
                break;
            case OPPONENT_RESIGNED:
                subtitle = Res.phrase(R.string.gameovermoment_x_resigned).put("name", getOpponentName()).format();
                break;
            case TIED:
                subtitle = new TitleSubtitle(Res.phrase(R.string.game_over_moment_you_tied).putOptional("name", getOpponentName()).format(),
                        Res.phrase(R.string.game_over_moment_score).put("first", player1Score).put("second", player2Score).format()).getText().toString();
                break;
            case DEVICE_LOST:
                subtitle = new TitleSubtitle(Res.phrase(R.string.game_over_moment_beat_you).put("name", getOpponentName()).format(),
                        Res.phrase(R.string.game_over_moment_score).put("first", player1Score).put("second", player2Score).format()).getText().toString();
                break;
            case DEVICE_RESIGNED:
                subtitle = Res.phrase(R.string.gameovermoment_you_resigned_to_x).put("name", getOpponentName()).format();
                break;
            case DEVICE_REJECTED:
                subtitle = Res.phrase(R.string.gameovermoment_x_rejected).put("name", getOpponentName()).format();
                break;
            case OPPONENT_REJECTED:
                subtitle = Res.phrase(R.string.gameovermoment_you_rejected_x).put("name", getOpponentName()).format();
                break;
        }

        TitleSubtitle gameOverTitleSubtitle = new TitleSubtitle(resultMessage, subtitle);
        gameOverTitleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        gameOverTitleSubtitle.applySpan(new AbsoluteSizeSpan(18, true), null);
        gameOverMessage.setText(gameOverTitleSubtitle.getText());

        background = moment.findViewById(R.id.game_over_moment_background);
        dismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        //a pending auto-dismiss of the previous summary must not close this one
        if (dismissTimer != null)
        {
            dismissTimer.cancel();
        }
        // The task runs on the Timer's thread, so dismiss is posted through handler, which belongs
        // to the thread that ran the constructor; autoDismissDelay comes from WinMoment.
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismiss();
                    }
                });
            }
        }, autoDismissDelay);
        animateForDisplay();
    }

    @Override
    protected void dismiss()
    {
        // Recorded on every call, before the guard, so a repeated dismiss reports the same game
        // again; only the first call starts the slide-out.
        GameManager.onGameOverMomentShown(diceGameSummary.getGameId());
        if (!isDismissing)
        {
            isDismissing = true;
            // everythingLeftOut is built in animateForDisplay, so dismiss needs onDisplay to have
            // run once.
            everythingLeftOut.start();
        }
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams()
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    @Override
    protected void onViewCreated()
    {

    }

    /**
     * Called on every onDisplay: the same views are reused for each summary, so they are first put
     * back in their hidden start state, and the animators are built on the first call only and
     * restarted afterwards.
     */
    private void animateForDisplay()
    {
        //hide
        background.setTranslationX(screenWidth * -1);
        gameOverMessage.setTranslationX(screenWidth);
        rematchButtonContainer.setScaleX(0f);
        rematchButtonContainer.setScaleY(0f);
        dismissButton.setAlpha(0f);

        if (null == displayAnimationSet)
        {
            backgroundLeftIn = ObjectAnimator.ofFloat(background, View.TRANSLATION_X, screenWidth * -1, 0f);
            backgroundLeftIn.setDuration(SLIDE_ANIMATION_DURATION);
            backgroundLeftIn.setInterpolator(new LinearInterpolator());

            messageTextRightIn = ObjectAnimator.ofFloat(gameOverMessage, View.TRANSLATION_X, screenWidth, 0f);
            messageTextRightIn.setDuration(SLIDE_ANIMATION_DURATION);
            messageTextRightIn.setInterpolator(new LinearInterpolator());

            rematchPopInX = ObjectAnimator.ofFloat(rematchButtonContainer, View.SCALE_X, 0f, 1f);
            rematchPopInX.setDuration(SLIDE_ANIMATION_DURATION);
            rematchPopInX.setInterpolator(new OvershootInterpolator());

            rematchPopInY = ObjectAnimator.ofFloat(rematchButtonContainer, View.SCALE_Y, 0f, 1f);
            rematchPopInY.setDuration(SLIDE_ANIMATION_DURATION);
            rematchPopInY.setInterpolator(new OvershootInterpolator());

            dismissFadeIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0f, 1f);
            dismissFadeIn.setDuration(SLIDE_ANIMATION_DURATION);

            // Moves the whole banner left by the screen width; onAnimationEnd puts it back to 0
            // before showing the next summary.
            everythingLeftOut = ObjectAnimator.ofFloat(moment, View.TRANSLATION_X, 0f, screenWidth * -1);
            everythingLeftOut.setDuration(SLIDE_ANIMATION_DURATION);
            everythingLeftOut.setInterpolator(new LinearInterpolator());
            everythingLeftOut.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    isDismissing = false;
                    // With three summaries, the ends at index 0 and 1 move to the next one; the
                    // end at index 2, equal to size minus one, closes the banner. A summary
                    // enqueued before that last end is still shown.
                    if (indexOfCurrentlyShowingDiceGameSummary == diceGameSummaries.size() - 1)
                    {
                        isVisible = false;
                        if (dismissTimer != null)
                        {
                            dismissTimer.cancel();
                            dismissTimer = null;
                        }
                        // Calls WinMoment's dismiss rather than this class's override, which would
                        // record the game again and restart the slide-out.
                        GameOverMoment.super.dismiss();
                    }
                    else
                    {
                        indexOfCurrentlyShowingDiceGameSummary++;
                        moment.setTranslationX(0f);
                        // Cancels the previous auto-dismiss timer and replays the entrance for the
                        // new summary.
                        onDisplay();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });

            displayAnimationSet = new AnimatorSet();
            // Background and message slide in together, then the dismiss fade and both rematch
            // pops start when the message lands; with the 500 ms start delay the whole entrance
            // takes 500 + 400 + 400 = 1300 ms.
            displayAnimationSet.play(backgroundLeftIn).with(messageTextRightIn);
            displayAnimationSet.play(dismissFadeIn).after(messageTextRightIn);
            displayAnimationSet.play(rematchPopInX).after(messageTextRightIn);
            displayAnimationSet.play(rematchPopInY).after(messageTextRightIn);
            displayAnimationSet.setStartDelay(500);
        }
        displayAnimationSet.start();
    }

    @Override
    public void show()
    {
        isVisible = true;
        super.show();
    }

    public void setOnGameListEntryActionListener(GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener)
    {
        this.onGameListEntryActionListener = onGameListEntryActionListener;
    }

    private String getOpponentName()
    {
        // Picks the opponent name relative to the user id stored in Preferences.
        return diceGameSummary.getOpponentName(Preferences.getInstance().getUserId());
    }

    public void enqueue(DiceGameSummary diceGameSummary)
    {
        // Uses DiceGameSummary.equals, so a summary already in the list, shown or not, is not
        // added twice; a new one lands after the current index and is shown when the ones ahead
        // finish.
        if (!diceGameSummaries.contains(diceGameSummary))
        {
            diceGameSummaries.add(diceGameSummary);
        }
    }

    public boolean isVisible()
    {
        return isVisible;
    }
}
