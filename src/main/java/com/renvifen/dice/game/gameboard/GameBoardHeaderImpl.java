/*
 * Draws the top bar for two players, each wrapped in a PlayerHeader holding avatar, level badge,
 * score, name and an active indicator. loadGame puts the active player in the first slot and the
 * inactive one in the second, marking whichever matches the game's current player id. setListener
 * passes the listener to both wrappers, so tapping a player's area reports that player's user id.
 * Both loadGame and setListener need onFinishInflate to have built the wrappers first.
 */
package com.renvifen.dice.game.gameboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeader;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeaderListener;
import com.renvifen.yahtzee.R;

public class GameBoardHeaderImpl extends ShadowedLinearLayout implements GameBoardHeader {

    PlayerHeader activePlayerHeader;
    PlayerHeader inactivePlayerHeader;
    private GameBoardHeaderListener listener;


    public GameBoardHeaderImpl(Context context) {
        super(context);
    }
    public GameBoardHeaderImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GameBoardHeaderImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        activePlayerHeader = new PlayerHeader((ViewGroup) findViewById(R.id.player1));
        inactivePlayerHeader = new PlayerHeader((ViewGroup) findViewById(R.id.player2));
    }

    @Override
    public void loadGame(DiceGame game) {
        DicePlayer activePlayer = game.getActivePlayer();
        DicePlayer inactivePlayer = game.getInactivePlayer();

        // The flag is true when this player's id equals the game's current player id. It drives
        // both the level source and the indicator.
        activePlayerHeader.setPlayer(activePlayer, activePlayer.getUserId() == game.getCurrentPlayerId());
        inactivePlayerHeader.setPlayer(inactivePlayer, inactivePlayer.getUserId() == game.getCurrentPlayerId());
    }

    /**
     * Stores the listener here and hands it to both player wrappers.
     */
    @Override
    public void setListener(GameBoardHeaderListener listener) {
        this.listener = listener;
        activePlayerHeader.setListener(listener);
        inactivePlayerHeader.setListener(listener);
    }

    public static class PlayerHeader {
        public ViewGroup group;
        public TextView score;
        public TextView name;
        public ImageView avatar;
        public ImageView activePlayerIndicator;
        public LevelBadge levelBadge;
        private DicePlayer player;

        /**
         * Avatar, indicator and badge may be missing from the layout and are null-checked later.
         * Score and name are used unchecked.
         */
        private PlayerHeader(ViewGroup group) {
            this.group = group;
            this.score = (TextView) group.findViewById(R.id.scoreText);
            this.name = (TextView) group.findViewById(R.id.name);
            this.avatar = (ImageView) group.findViewById(R.id.avatar);
            this.activePlayerIndicator = (ImageView) group.findViewById(R.id.active_player_symbol);
            levelBadge = (LevelBadge) group.findViewById(R.id.level_badge);
        }

        public void setPlayer(DicePlayer player, boolean isMyPlayer) {
            this.player = player;
            if(avatar != null) {
                Avatars.setAvatar(avatar, player.getPictureUrlMedium(), player.getUserId());
            }
            if (levelBadge != null) {
                if (isMyPlayer) {
                    // The current player's level comes from AchievementManager rather than the
                    // player record.
                    levelBadge.setLevel(AchievementManager.getInstance().getLevel());
                } else {
                    levelBadge.setLevel(player.getLevel());
                }
            }
            // Concatenation passes a String, because setText(int) would treat the score as a
            // resource id.
            this.score.setText(player.getScore() + "");
            this.name.setText(player.getDisplayName());
            if (activePlayerIndicator != null) {
                if (isMyPlayer) {
                    activePlayerIndicator.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the indicator's space so both headers stay aligned.
                    activePlayerIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }

        public void setListener(final GameBoardHeaderListener gameBoardHeaderListener) {
            if (gameBoardHeaderListener != null) {
                group.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // player is null until setPlayer runs, so early taps are ignored.
                        if (player != null) {
                            gameBoardHeaderListener.onAvatarClicked(player.getUserId());
                        }
                    }
                });
            } else {
                // A null listener removes click handling from the group.
                group.setOnClickListener(null);
            }
        }
    }

    public PlayerHeader getActivePlayerHeader() {
        return activePlayerHeader;
    }

    /**
     * Returns the active header's name view. No separate rolls-left view exists here.
     */
    public TextView getRollsLeftText() {
        return activePlayerHeader.name;
    }

    public PlayerHeader getInactivePlayerHeader() {
        return inactivePlayerHeader;
    }
}
