/*
 * Records one player's board and turn progress: the 13-slot game board indexed by
 * DiceGame.ScoreTypes ordinals, the roll sets made this turn, the current dice, and the flags that
 * DiceGame's turn logic reads and writes. Gson, when set to require @Expose, serializes only the
 * annotated fields, so stateVersion is left out.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.dice.game.DieRoll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiceState implements Serializable {
    @Expose private int move;
    @Expose private boolean needsToPlay;
    private long stateVersion;
    /**
     * All five dice start marked for rolling.
     */
    @Expose private boolean[] rollDice = new boolean[] {true, true, true, true, true};
    @Expose private List<List<DieRoll>> rolls = new ArrayList<>();
    @Expose private byte[] timestamp;
    @Expose private boolean turnOver;
    @Expose private int turnCount;
    @Expose private int[] currentTurn;
    @Expose private int[] gameBoard;
    //region Convenience Getters and Setters
    public List<List<DieRoll>> getRolls() {
        // A null list yields a new empty list that is not stored, so anything added to it is lost;
        // addDieRollSet creates the stored list.
        return (rolls == null) ? new ArrayList<List<DieRoll>>() : rolls;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setTurnCount(int count) {
        turnCount = count;
    }

    public boolean[] getRollDice() {
        return rollDice;
    }

    public void setRollDice(boolean[] dice) {
        rollDice = dice;
    }

    public boolean isTurnOver() {
        return turnOver;
    }

    public void setTurnOver(boolean b) {
        turnOver = b;
    }

    public int[] getCurrentTurn() {
        return currentTurn;
    }

    public void setCurrentTurn(int[] turn) {
        currentTurn = turn;
    }

    public int getMove() {
        // The count is the number of roll sets, not the move field that setMove writes; after
        // clearDieRollSet it is 0.
        return getRolls().size();
    }

    public void setMove(int move) {
        this.move = move;
    }

    public boolean isNeedsToPlay() {
        return needsToPlay;
    }

    public void setNeedsToPlay(boolean roll) {
        needsToPlay = roll;
    }

    public int[] getGameBoard() {
        return gameBoard;
    }

    public void setGameBoard(int[] gameBoard) {
        this.gameBoard = gameBoard;
    }

    public void addScore(DiceGame.ScoreTypes type, int score) {
        if (gameBoard == null) {
            // A missing board is created with -1, meaning unfilled, in all 13 slots before the
            // score is written.
            gameBoard = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        }
        gameBoard[type.getId()] = score;
    }

    public int getScore(DiceGame.ScoreTypes type) {
        if (gameBoard == null) {
            // Reading also creates the -1 board, so an unfilled slot reads -1.
            gameBoard = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        }

        return gameBoard[type.getId()];
    }
    //endregion Convenience Getters and Setters

    /**
     * Stores the state version and its big-endian bytes as the timestamp
     */
    public void updateTimestamp(long version) {
        final byte[] result = new byte[8];
        stateVersion = version;

        // Example: version 258 gives the bytes 0, 0, 0, 0, 0, 0, 1, 2, most significant first.
        for (int i = 0; i < 8; i++) {
            result[7 - i] = (byte) (version >>> (i * 8));
        }

        timestamp = result;
    }

    public long getStateVersion() {
        return stateVersion;
    }

    public void setStateVersion(long v) {
        stateVersion = v;
    }

    public void addDieRollSet(List<DieRoll> rollSet) {
        if (rolls == null) {
            rolls = new ArrayList<>();
        }

        rolls.add(rollSet);
    }

    public void clearDieRollSet() {
        // Setting the list to null makes getMove 0 and lets addDieRollSet start a new list.
        rolls = null;
    }
}
