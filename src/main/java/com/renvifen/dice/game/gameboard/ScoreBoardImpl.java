/*
 * Builds one clickable row per score type in code, plus a bold totals row, and fills them from a
 * DiceGame on each loadGame call. Every per-row array is indexed by the type's getId, the same
 * index that the click listener, getView, scrollTo and setPendingScore use. loadGame rewrites all
 * cells and clears any highlight; setPendingScore then marks one row until the next load or
 * choice. Scrolling happens only when the board sits directly inside a ScrollView.
 */
package com.renvifen.dice.game.gameboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoard;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.yahtzee.R;

/**
 * The score card: one row per score type with the active player's score and the other player's,
 * then the totals. Once the active player has rolled, each open row shows in grey what the dice
 * would score there; the row chosen with setPendingScore is highlighted.
 */
public class ScoreBoardImpl extends LinearLayout implements ScoreBoard {
    private static final int PENDING_COLOR = Color.GRAY;
    private static final int SCORE_COLOR = Color.BLACK;
    private static final int SELECTED_BACKGROUND = Color.rgb(255, 236, 160);

    /**
     * Rows follow the enum's declared order; each getId must be distinct and below types.length
     * for the arrays below.
     */
    private final DiceGame.ScoreTypes[] types = DiceGame.ScoreTypes.values();
    private final View[] rows = new View[types.length];
    private final TextView[] userScores = new TextView[types.length];
    private final TextView[] opponentScores = new TextView[types.length];
    private TextView userTotal;
    private TextView opponentTotal;
    private ScoreBoardListener listener;
    /**
     * Index of the row last chosen by setPendingScore, or -1 for none; loadGame resets it.
     */
    private int pendingIndex = -1;

    public ScoreBoardImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (final DiceGame.ScoreTypes type : types) {
            int i = type.getId();
            LinearLayout row = addRow(type.toPrettyString());
            // Child 0 of each row is the title, child 1 the active player's cell and child 2 the
            // other player's, as addRow builds them.
            userScores[i] = (TextView) row.getChildAt(1);
            opponentScores[i] = (TextView) row.getChildAt(2);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onScoreClicked(type);
                    }
                }
            });
            rows[i] = row;
        }
        // The totals row is added last and kept out of rows, so it has no click listener, no
        // highlight and no getView entry.
        LinearLayout totals = addRow(getResources().getString(R.string.score));
        userTotal = (TextView) totals.getChildAt(1);
        opponentTotal = (TextView) totals.getChildAt(2);
        userTotal.setTypeface(Typeface.DEFAULT_BOLD);
        opponentTotal.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * A row of a title and two score cells.
     */
    private LinearLayout addRow(CharSequence title) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(Utils.pixelsFromDp(44));
        int padding = Utils.pixelsFromDp(8);
        row.setPadding(padding, 0, padding, 0);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        // Width 0 with weight 1 lets the title take whatever width the two fixed 56 dp cells
        // leave.
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        for (int cell = 0; cell < 2; cell++) {
            TextView score = new TextView(getContext());
            score.setGravity(Gravity.CENTER);
            row.addView(score, new LayoutParams(Utils.pixelsFromDp(56), LayoutParams.WRAP_CONTENT));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onNewGameLoaded() {
        // Only a direct ScrollView parent is scrolled back to the top; any other parent leaves the
        // board as it is.
        ViewParent parent = getParent();
        if (parent instanceof ScrollView) {
            ((ScrollView) parent).scrollTo(0, 0);
        }
    }

    @Override
    public void loadGame(DiceGame game) {
        DicePlayer user = game.getActivePlayer();
        DicePlayer opponent = game.getInactivePlayer();
        DiceState state = user.getState();
        // What the dice would score is shown only once the player has rolled on their own turn.
        boolean rolled = state != null && state.getMove() > 0 && !state.isNeedsToPlay() && state.getCurrentTurn() != null
                && (game.isReallyYourTurn() || game.isLocal() && !game.isGameOver());
        boolean fiveOfAKindPlayed = rolled && game.hasPlayedFiveOfKind(user);
        // Every row gets a plain background again below, so any earlier highlight is dropped.
        pendingIndex = -1;
        for (DiceGame.ScoreTypes type : types) {
            int i = type.getId();
            // A negative score, or a missing state read as -1, marks the row as still open.
            int score = state != null ? state.getScore(type) : -1;
            rows[i].setBackgroundColor(Color.TRANSPARENT);
            // Example: a row scored 12 shows a black 12; an open FULL_HOUSE row with 3,3,3,5,5
            // rolled shows a grey 25; an open row before rolling stays blank.
            if (score >= 0) {
                setScore(userScores[i], String.valueOf(score), SCORE_COLOR);
            } else if (rolled) {
                // state is non-null here because rolled requires it, and getCurrentTurn supplies
                // the dice.
                setScore(userScores[i], String.valueOf(ScoreCalculator.calculate(type, state.getCurrentTurn(), fiveOfAKindPlayed)), PENDING_COLOR);
            } else {
                setScore(userScores[i], "", SCORE_COLOR);
            }
            // The other player's cells show only scored rows, never a preview.
            int opponentScore = opponent.getState() != null ? opponent.getState().getScore(type) : -1;
            setScore(opponentScores[i], opponentScore >= 0 ? String.valueOf(opponentScore) : "", SCORE_COLOR);
        }
        // Totals come from DiceGame.getScore, not from summing the cells, so previews never count.
        userTotal.setText(String.valueOf(game.getScore(state, DiceGame.SubScoreTypes.TOTAL)));
        opponentTotal.setText(String.valueOf(game.getScore(opponent.getState(), DiceGame.SubScoreTypes.TOTAL)));
    }

    private static void setScore(TextView cell, String text, int color) {
        cell.setText(text);
        cell.setTextColor(color);
    }

    @Override
    public void setScoreBoardListener(ScoreBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(DiceGame.ScoreTypes type, RowElement element) {
        switch (element) {
            case USER_SCORE:
                return userScores[type.getId()];
            case OPPONENT_SCORE:
                return opponentScores[type.getId()];
            default:
                return rows[type.getId()];
        }
    }

    @Override
    public void scrollTo(DiceGame.ScoreTypes type, int delay) {
        final ViewParent parent = getParent();
        final View row = rows[type.getId()];
        if (parent instanceof ScrollView) {
            // row.getTop is read only when the runnable runs after the delay, so a layout done in
            // the meantime is reflected.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) parent).smoothScrollTo(0, row.getTop());
                }
            }, delay);
        }
    }

    /**
     * Highlights the chosen row with its score; any earlier choice goes back to plain.
     */
    @Override
    public void setPendingScore(DiceGame.ScoreTypes type, int value) {
        // All rows are cleared, not only the previous one, so a highlight never stays on two rows.
        for (View row : rows) {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        // The previous choice's cell keeps its text but turns grey again, back to a preview look.
        if (pendingIndex >= 0) {
            userScores[pendingIndex].setTextColor(PENDING_COLOR);
        }
        pendingIndex = type.getId();
        rows[type.getId()].setBackgroundColor(SELECTED_BACKGROUND);
        setScore(userScores[type.getId()], String.valueOf(value), SCORE_COLOR);
    }
}
