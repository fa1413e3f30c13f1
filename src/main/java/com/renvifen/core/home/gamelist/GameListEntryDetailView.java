/*
 * Fills the three text lines of a game-list row (main, sub and super) from either a
 * DiceGameSummary or a SuggestedUser. Each typed setText works out three texts, sets the sub-line
 * color, and passes the texts to the generic setText, which hides any line whose text is null. For
 * summaries, the main line also gets an unread-chat bubble on its left or right side. setGravity
 * passes left or right alignment down to the child text views. The child views are bound in
 * onFinishInflate, so every setter depends on inflation having finished.
 */
package com.renvifen.core.home.gamelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatRoom;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.invite.widgets.ChatBubbleDrawable;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import java.util.Date;

public class GameListEntryDetailView extends LinearLayout {

    private TextView superTextView;
    private TextView mainTextView;
    private TextView subTextView;

    public GameListEntryDetailView(Context context) {
        super(context);
    }

    public GameListEntryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListEntryDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainTextView = (TextView) findViewById(R.id.mainText);
        superTextView = (TextView) findViewById(R.id.superText);
        subTextView = (TextView) findViewById(R.id.subText);
    }

    /**
     * Only null hides a line; an empty string still leaves the line visible.
     */
    public void setText(CharSequence mainText, CharSequence subText, CharSequence superText) {
        mainTextView.setText(mainText);
        subTextView.setText(subText);
        superTextView.setText(superText);
        mainTextView.setVisibility(mainText != null ? View.VISIBLE : View.GONE);
        subTextView.setVisibility(subText != null ? View.VISIBLE : View.GONE);
        superTextView.setVisibility(superText != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Entries are matched in order: the first covers the not-pressed state (the negative
     * attribute) with the given color, and the second shows white while pressed.
     */
    private void setSuperTextColor(int resId) {
        int defaultColor = getResources().getColor(resId);

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed /* unpressed */},
                        new int[]{android.R.attr.state_pressed}
                },
                new int[]{
                        defaultColor,
                        Color.WHITE
                }
        );
        superTextView.setTextColor(colorStateList);
    }

    private void setSubTextColor(int resId) {
        getResources().getColor(resId);

        // The sub color comes from a selector resource, so it changes with the view's state.
        ColorStateList colorStateList = getResources().getColorStateList(resId);
        subTextView.setTextColor(colorStateList);
    }

    public void setText(DiceGameSummary summary) {
        CharSequence mainText = getMainText(summary);
        CharSequence subText = getSubText(summary);
        CharSequence superText = getSuperText(summary);
        if (summary.isGameOver()) {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_game_over);
        } else {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle);
        }
        // The chat bubble is set as a compound drawable, so the text assignment that follows
        // leaves it in place.
        modifyMainTextForChat(summary);
        setText(mainText, subText, superText);
    }

    /**
     * An unfinished game shows the last move joined with its time-ago text, and only when both are
     * present. A finished game shows scores from the game kept by GameManager, and null if that
     * game is not found, which hides the line.
     */
    private CharSequence getSuperText(DiceGameSummary summary) {
        CharSequence superText = null;
        if (!summary.isGameOver()) {
            String lastMove = summary.getLastMove();
            Date lastMoveDate = summary.getLastMoveDate();
            if (lastMove != null && lastMoveDate != null) {
                superText = Res.phrase(R.string.x_comma_x)
                        .put("first", lastMove)
                        .put("second", TimeAgoParser.getFrom(lastMoveDate)).format();
            }
        } else {
            DiceGame diceGame = GameManager.getGame(summary.getGameId());
            if (diceGame != null) {
                if (!diceGame.isTournament()) {
                    // Non-tournament games show the device player's score against the opponent's.
                    // Tournament games show only the device player's score, labelled with the
                    // score string.
                    superText = Res.phrase(R.string.x_to_x)
                            .put("first", diceGame.getDevicePlayer().getScore())
                            .put("second", diceGame.getOpponentPlayer().getScore())
                            .format();
                } else {
                    superText = Res.phrase(R.string.x_colon_x)
                            .put("first", Res.getString(R.string.score))
                            .put("second", diceGame.getDevicePlayer().getScore()).format();
                }
            }
        }

        return superText;
    }

    private CharSequence getSubText(DiceGameSummary summary) {
        CharSequence subText;
        if (!summary.isGameOver()) {
            // The created date is passed as the format argument of the game_started_on string.
            subText = Res.getString(R.string.game_started_on, summary.getCreatedDate());
        } else {
            if (!summary.isTournament()) {
                // An opponent resignation counts as a win, and any status not listed falls back to
                // the generic game-over text.
                switch (summary.getDeviceGameStatus()) {
                    case DEVICE_WON:
                    case OPPONENT_RESIGNED:
                        subText = getResources().getString(R.string.you_won);
                        break;
                    case DEVICE_LOST:
                        subText = getResources().getString(R.string.you_lost);
                        break;
                    case TIED:
                        subText = getResources().getString(R.string.you_tied);
                        break;
                    case DEVICE_RESIGNED:
                        subText = getResources().getString(R.string.you_forfeited);
                        break;
                    default:
                        subText = getResources().getString(R.string.game_over);
                        break;
                }
            } else {
                // Every finished tournament game shows the entered text, whatever the result.
                subText = getResources().getString(R.string.entered);
            }
        }
        return subText;
    }

    private CharSequence getMainText(DiceGameSummary summary) {
        CharSequence mainText;
        // Tournament rows use the tournament's name, or a generic label if Tournaments has no
        // record for it. Local games use a fixed label, and other games use the opponent's name
        // worked out from the stored user id.
        if (summary.isTournament()) {
            TournamentDto tournament = Tournaments.getDto(summary.getTournamentId());
            if (tournament == null) {
                mainText = getResources().getString(R.string.tournament);
                mainText = FontViewUtils.capitalizeCharSequence(mainText, 2);
            } else {
                mainText = tournament.getName();
            }
        } else if (summary.isLocal()) {
            mainText = getResources().getString(R.string.local_game);
            mainText = FontViewUtils.capitalizeCharSequence(mainText, 2);
        } else {
            mainText = summary.getOpponentName(Preferences.getInstance().getUserId());
        }
        return mainText;
    }

    /**
     * A bubble is drawn only for non-local games with unread messages. It sits on the left when
     * the game is over or it is their turn, and on the right otherwise. Every other case clears
     * the drawables, so no old bubble stays behind.
     */
    private void modifyMainTextForChat(DiceGameSummary summary) {
        if (!summary.isLocal()) {
            // The returned room is used without a null check.
            ChatRoom chatRoom = Chat.getRoomForGameSummary(summary);
            if (chatRoom.getUnreadCount() > 0) {
                int backgroundColor = getResources().getColor(R.color.fragment_chat_background_gamelist_bubble);
                int textColor = getResources().getColor(R.color.fragment_chat_text_gamelist_bubble);
                if (summary.isGameOver() || summary.isTheirTurn()) {
                    mainTextView.setCompoundDrawablesWithIntrinsicBounds(new ChatBubbleDrawable(backgroundColor, textColor).setCount(chatRoom.getUnreadCount()).setLeftOriented(false), null, null, null);
                } else {
                    mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, new ChatBubbleDrawable(backgroundColor, textColor).setCount(chatRoom.getUnreadCount()).setLeftOriented(true), null);
                }
                // This puts 5dp between the bubble and the text.
                mainTextView.setCompoundDrawablePadding(Utils.pixelsFromDp(5));
            } else {
                mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Suggestions show the display name and no super line. The drawables are cleared afterwards,
     * so a chat bubble from an earlier summary does not stay.
     */
    public void setText(SuggestedUser suggestedUser) {
        String mainText = getMainText(suggestedUser);
        CharSequence subText = getSubText(suggestedUser);
        CharSequence superText = getSuperText(suggestedUser);
        setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_suggested);
        setText(mainText, subText, superText);
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private CharSequence getSuperText(SuggestedUser suggestedUser) {
        // Always null, so suggestion rows hide the super line.
        return null;
    }

    private CharSequence getSubText(SuggestedUser suggestedUser) {
        CharSequence subText;
        if (!suggestedUser.isTournament()) {
            subText = getResources().getString(R.string.start_a_new_game);
        } else {
            // The tournament subtext shows the cost and the prize, with a generic call to enter if
            // the tournament is not found.
            TournamentDto tournamentDto = Tournaments.getDto(suggestedUser.getTournamentId());
            if (tournamentDto != null) {
                subText = Res.phrase(R.string.fragment_gamelist_entry_tournament_subtext).put("cost", tournamentDto.getCostString()).put("prize", tournamentDto.getPrizeDescription()).format();
            } else {
                subText = getResources().getString(R.string.enter_now_excl);
            }
        }
        return subText;
    }

    private String getMainText(SuggestedUser suggestedUser) {
        return suggestedUser.getDisplayName();
    }

    /**
     * Alignment is tested bitwise, with LEFT checked first. Gravity.START contains the LEFT bits
     * and END contains the RIGHT bits, so they match too. CENTER_HORIZONTAL matches neither test,
     * because its one bit is only part of LEFT and of RIGHT, and it leaves the children as they
     * were.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            int count = getChildCount();
            for (int i=0; i<count; i++) {
                View view = getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setGravity(Gravity.BOTTOM | Gravity.LEFT);
                }
            }
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            int count = getChildCount();
            for (int i=0; i<count; i++) {
                View view = getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                }
            }
        }
    }
}
