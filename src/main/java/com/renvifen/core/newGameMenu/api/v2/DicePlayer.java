/*
 * Carries one player's profile, score and DiceState, plus the pre-rolled dice values that
 * DiceGame.roll reads in order through the game's cursor. The static lookup finds a player by user
 * id in application storage, or else as the opponent in one of that user's games.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.core.Application;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.vanity.EquippedVanityItems;

import java.io.Serializable;
import java.util.List;

/**
 * Contains all of the information about a player, including the current game state
 */
public class DicePlayer implements Serializable {
    private long userId;
    private String displayName;
    private String name;
    private int level;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private DiceState state;
    /**
     * Copied into the state's timestamp when DiceGame.play records a score.
     */
    private long stateVersion;
    private int score;
    /**
     * No setter here; DiceGame.roll treats 0 as no bonus rolls left and then sets the game's
     * pending bonus flag.
     */
    private int gameBonusRollCount = 0;

    /**
     * Dice values consumed in order as the player rolls
     */
    private int[] rolledDice;


    private LastRoll lastRoll;
    EquippedVanityItems equippedVanityItems;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long id) {
        userId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplayName() {
        // Falls back to the plain name when no display name was set.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public DiceState getState() {
        return state;
    }

    public void setState(DiceState state) {
        this.state = state;
    }

    public long getStateVersion() {
        return stateVersion;
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String url) {
        pictureUrlMedium = url;
    }

    public int getGameBonusRollCount() {
        return gameBonusRollCount;
    }

    public int[] getRolledDice() {
        return rolledDice;
    }

    public void setRolledDice(int[] rolledDice) {
        this.rolledDice = rolledDice;
    }

    public LastRoll getLastRoll() {
        return lastRoll;
    }

    public EquippedVanityItems getEquippedVanityItems() {
        return equippedVanityItems;
    }

    /**
     * Gets the dice player from storage, falling back to the opponent in a game against that user
     */
    public static DicePlayer getDicePlayerFromUserId(long userId) {
        // Storage is tried first; only a miss scans the games for this opponent.
        DicePlayer dicePlayer = Application.getStorage().get(userId, DicePlayer.class);

        if (dicePlayer == null) {
            List<DiceGame> allGames = GameManager.getGamesForOpponent(userId);

            for (DiceGame game : allGames) {
                // The first game whose device-relative opponent has this id supplies the player;
                // if none matches, the result stays null.
                if (game.getOpponentUserId() == userId) {
                    dicePlayer = game.getOpponentPlayer();

                    break;
                }
            }
        }

        return dicePlayer;
    }

}
