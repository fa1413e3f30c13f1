/*
 * Holds one two-player dice game and runs a turn through it. prepareTurn or resetTurn clears the
 * turn. Each call to roll then takes pre-rolled values from the rolling player's rolledDice array
 * through the game-wide rolledDiceIndex cursor and reports each die to a RollDelegate. play writes
 * the chosen score into the current player's DiceState and recomputes that player's total with
 * getScore. Whose turn it is, and which side is the opponent, come from comparing player user ids
 * with currentPlayerId and with the device user's id from Preferences.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.EquippedVanityItems;
import com.renvifen.core.vanity.VanityDiceContent;
import com.renvifen.core.vanity.VanityDiceContentManager;
import com.renvifen.core.vanity.VanityDomain;
import com.renvifen.dice.game.DieRoll;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DiceGame implements Serializable, Comparable<DiceGame> {
    private static final String TAG = DiceGame.class.getCanonicalName();

    /**
     * Returns player 2's id when player 1 is the device user and player 1's id otherwise, so a
     * device user who is neither player gets player 1's id; isLocal treats a result of -1 as a
     * game with no remote opponent.
     */
    public long getOpponentId() {
        return getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? getPlayer2().getUserId() : getPlayer1().getUserId();
    }

    @Override
    public int compareTo(DiceGame diceGame) {
        // -1 is also the result when only this game lacks a last move date.
        int compare = -1;

        // equals is not overridden in this class, so only the same instance yields 0. Example with
        // differing dates: this game at 2000 and the other at 1000 give a difference of 1000, so
        // the inner branch is skipped and -1 keeps the newer game first; swapped, the difference
        // is -1000 and the result is 1.
        if (equals(diceGame)) {
            compare = 0;
        } else if (lastMoveDate == null ? diceGame.getLastMoveDate() == null : lastMoveDate.equals(diceGame.getLastMoveDate())) {
            // Same last move date, sort alphabetically
            compare = player2.getName().compareToIgnoreCase(diceGame.getPlayer2Name());
        } else if (lastMoveDate != null) {
            // Otherwise, more recent moves sort first; games without a last move date sort before the rest
            if (diceGame.getLastMoveDate() == null || lastMoveDate.getTime() - diceGame.getLastMoveDate().getTime() <= 0) {
                compare = 1;
            }
        }

        return compare;
    }

    /**
     * Selects which sum getScore computes over the 13-slot game board.
     */
    public enum SubScoreTypes {SUBTOTAL, BONUS, UPPERTOTAL, LOWERTOTAL, TOTAL, MFOKUPPERTOTAL, MFOKLOWERTOTAL}

    /**
     * Each constant's ordinal is its slot in the DiceState game board: ONES 0 to SIXES 5 form the
     * upper section and KIND3 6 to CHANCE 12 the lower. Reordering or inserting constants moves
     * scores to other slots.
     */
    public enum ScoreTypes {
        ONES, TWOS, THREES, FOURS, FIVES, SIXES, KIND3, KIND4, FULL_HOUSE, SMALL_STRAIGHT, LARGE_STRAIGHT, KIND5, CHANCE;

        public int getId() {
            return ordinal();
        }

        public String toPrettyString() {
            // The string array resource must list row titles in the same order as these constants,
            // with at least 13 entries.
            return Res.getStringArray(R.array.fragment_gameboard_row_titles)[getId()];
        }
    }

    /**
     * Callbacks used by roll, which calls onStart first and onEnd last on the path that records a
     * roll.
     */
    public interface RollDelegate extends BaseDelegate {
        /**
         * Return true to take the next pre-rolled value for this die, or false to keep its current
         * value; delay grows by the staggered interval for each die.
         */
        boolean onDieCast(int dieIndex, int die, long delay);

        /**
         * hasMoreRolls is false when the player's game bonus roll count is 0.
         */
        void onBonusRollUsed(boolean hasMoreRolls);

        /**
         * Called instead of onEnd when all five dice were kept; nothing is recorded for that roll.
         */
        void onAllSelected();
    }

    public enum GamePlayers {PLAYER1, PLAYER2}

    public void setProjectedScoreText(String score) {
        projectedScoreText = score;
    }

    /**
     * Falls back to player 2 whenever player 1 is not the device user, including when neither
     * player matches.
     */
    public DicePlayer getDevicePlayer() {
        long myId = Preferences.getInstance().getUserId();

        return getPlayer1().getUserId() == myId ? getPlayer1() : getPlayer2();
    }

    public DicePlayer getOpponentPlayer() {
        long myId = Preferences.getInstance().getUserId();

        return getPlayer1().getUserId() == myId ? getPlayer2() : getPlayer1();
    }

    public DicePlayer getCurrentPlayer() {
        // Player 2 is also returned while currentPlayerId still holds its -1 default, unless
        // player 1's id is -1.
        return getPlayer1().getUserId() == getCurrentPlayerId() ? getPlayer1() : getPlayer2();
    }

    public String getOpponentName() {
        return getOpponentName(Preferences.getInstance().getUserId());
    }

    public boolean isReallyYourTurn() {
        return isReallyYourTurn(Preferences.getInstance().getUserId());
    }

    public int getSeasonProgress() {
        return seasonProgress;
    }

    private String gameId;

    private Date createdDate;
    private Date acceptedDate;
    private Date gameOverDate;
    private Date lastMoveDate;

    private DicePlayer player1;
    private DicePlayer player2;

    /**
     * -1 means no id has been set; the turn checks compare these ids directly with user ids.
     */
    private long currentPlayerId = -1;
    private long winningPlayerId = -1;
    private long resigningPlayerId = -1;


    private boolean isGameAccepted;
    /**
     * Only the values 1, 3 and -1 are tested here: 1 and 3 allow a turn, and isGameOver treats
     * every other value as over.
     */
    private int status;
    /**
     * Set by a bonus roll and cleared when a turn is prepared or reset; while it is true, roll
     * stops writing the move counter.
     */
    private boolean isUsedBonusRoll;
    private int seasonProgress;
    /**
     * A non-null id makes the game a tournament, which lets prepareTurn reset a turn before the
     * opponent has any state.
     */
    private String tournamentId;
    private int tournamentPricePaid;

    /**
     * Set when a bonus roll is spent while the player has no game bonus rolls left.
     */
    private boolean isPendingBonusRollUsed;

    private long version;

    private String projectedScoreText;
    private int projectedScore;

    public long getPlayer1Id() {
        return getPlayer1().getUserId();
    }

    public String getPlayer2Name() {
        return getPlayer2().getName();
    }

    public boolean isGameOver() {
        // Example: status 0 or 2 reports the game as over, while 1, 3 and -1 do not; the game over
        // date is not consulted.
        return status != 3 && status != 1 && status != -1;
    }


    //region Setters and Getters
    public String getGameId() {
        return gameId;
    }

    public void setGameId(String id) {
        gameId = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getAcceptedDate() {
        return acceptedDate;
    }


    public Date getGameOverDate() {
        return gameOverDate;
    }

    public void setGameOverDate(Date gameOverDate) {
        this.gameOverDate = gameOverDate;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long currentPlayer) {
        currentPlayerId = currentPlayer;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayer) {
        winningPlayerId = winningPlayer;
    }

    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    public boolean isReallyYourTurn(long userId) {
        // Requires all of the following: no game over date, the given user as current player,
        // status 1 or 3, and an active player whose state is missing or not flagged as needing to
        // play. play sets that flag, so right after scoring this stays false until the flag is set
        // back to false.
        return gameOverDate == null && getCurrentPlayerId() == userId && (status == 1 || status == 3) && (getActivePlayer().getState() == null || !getActivePlayer().getState().isNeedsToPlay());
    }

    public boolean isTheirTurn(long userId) {
        // Unlike isReallyYourTurn, it does not look at either player's state.
        return gameOverDate == null && getCurrentPlayerId() != userId && (status == 1 || status == 3);
    }

    public boolean isTheirTurn() {
        return isTheirTurn(Preferences.getInstance().getUserId());
    }

    /**
     * The argument is not used; the result always comes from the device-relative opponent.
     */
    public long getOpponentUserId(long deviceId) {
        return getOpponentUserId();
    }

    public long getOpponentUserId() {
        return getOpponent().getUserId();
    }

    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    public Date getLastMoveDate() {
        return lastMoveDate;
    }

    public boolean isLocal() {
        return getOpponentId() == -1L;
    }

    public void setLastMoveDate(Date lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
    }

    public DicePlayer getPlayer1() {
        return player1;
    }

    public void setPlayer1(DicePlayer player1) {
        this.player1 = player1;
    }

    public DicePlayer getPlayer2() {
        return player2;
    }

    public void setPlayer2(DicePlayer player2) {
        this.player2 = player2;
    }

    public boolean isGameAccepted() {
        return isGameAccepted;
    }

    public void setGameAccepted(boolean isGameAccepted) {
        this.isGameAccepted = isGameAccepted;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getOpponentPictureUrlMedium(long userId) {
        return getOpponent().getPictureUrlMedium();
    }

    private DicePlayer getOpponent() {
        // Returns player 1 only when the device user is player 2; in every other case, local games
        // included, player 2 is the opponent.
        return Preferences.getInstance().getUserId() == getPlayer2().getUserId() ? getPlayer1() : getPlayer2();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUsedBonusRoll() {
        return isUsedBonusRoll;
    }

    public void setUsedBonusRoll(boolean usedBonusRoll) {
        isUsedBonusRoll = usedBonusRoll;
    }

    public String getTournamentId() {
        return tournamentId;
    }
    //endregion Setters and Getters

    public int getByScoreType(GamePlayers playerIndex, int subTotalScoreType) {
        DiceState state = null;
        if (playerIndex == GamePlayers.PLAYER1) {
            state = player1.getState();
        } else {
            state = player2.getState();
        }

        // A player with no state or no board reads -1 for any index from 0 to 12; an index of 13
        // or more throws ArrayIndexOutOfBoundsException.
        int[] gameBoard = new int[13];

        if (state != null && state.getGameBoard() != null) {
            gameBoard = state.getGameBoard();
        } else {
            for (int i = 0; i < gameBoard.length; i++)
                gameBoard[i] = -1;
        }

        return gameBoard[subTotalScoreType];
    }

    /**
     * Gets the score (total, subtotal etc)
     */
    public int getScore(DiceState state, SubScoreTypes order) {
        int[] scores = null;

        if (state != null) {
            scores = state.getGameBoard();
        }


        // A missing state or board is scored as all zeros, so every sum comes out 0.
        if (scores == null)
            scores = new int[13];

        int total = 0;
        int lower = 0;
        int upper = scores.length;

        switch (order) {
            case TOTAL: //handle this one separately
                // The upper bonus reaches TOTAL through UPPERTOTAL.
                total = getScore(state, SubScoreTypes.UPPERTOTAL) + getScore(state, SubScoreTypes.LOWERTOTAL);
                return total;
            case UPPERTOTAL:
                lower = 0;
                upper = 6;
                break;
            case LOWERTOTAL:
                lower = 6;
                upper = 13;
                break;
            case SUBTOTAL: // Upper total without bonus
                lower = 0;
                upper = 6;
                break;
            case BONUS:
                lower = 0;
                upper = 6;
            default:
                break;
            // The two ranges below add 50 for each qualifying slot instead of summing slot values.
            case MFOKUPPERTOTAL:
                total = 0;
                lower = 0;
                upper = 6;
                break;
            case MFOKLOWERTOTAL:
                total = 0;
                lower = 6;
                upper = 13;
                break;
        }

        for (int i = lower; i < upper; i++) {
            if (order == SubScoreTypes.MFOKLOWERTOTAL) {
                // Every lower slot of 50 or more adds 50, except the KIND5 slot (index 11); -1
                // slots never qualify.
                if (scores[i] >= 50 && ScoreTypes.KIND5.getId() != i) {
                    total += 50;
                }
            } else if (order == SubScoreTypes.MFOKUPPERTOTAL) {
                if (scores[i] >= 50) {
                    total += 50;
                }
            } else { //All other subtotals
                // -1 marks an unfilled slot and is skipped.
                if (scores[i] != -1) {
                    total += scores[i];
                }

                //Subtract bonus
                if (order == SubScoreTypes.BONUS || order == SubScoreTypes.SUBTOTAL) {
                    if (scores[i] >= 50) {
                        total -= 50;
                    }
                }
            }
        }

        switch (order) {
            case BONUS:
                // Example: upper slots 3, 6, 9, 12, 15 and 18 sum to 63, so BONUS is 35; a sum of
                // 62 gives 0.
                if (total >= 63) {
                    total = 35;
                } else {
                    total = 0;
                }
                break;
            case UPPERTOTAL:
                // The 63 check here uses the unreduced sum, but the BONUS added is recomputed from
                // the reduced sum, so it can add 0. Example: 3, 6, 9, 12, 15 and 18 give 63 + 35 =
                // 98.
                if (total >= 63) {
                    total += getScore(state, SubScoreTypes.BONUS);
                }
                break;
        }

        return total;
    }

    /**
     * Resets the user's state for a new turn once the previous turn is over, and returns that state
     */
    public DiceState prepareTurn(long userId) {
        DiceState playerState;
        DicePlayer player;
        DicePlayer enemy;

        if (getPlayer1().getUserId() == userId) {
            player = getPlayer1();
            enemy = getPlayer2();
        } else {
            player = getPlayer2();
            enemy = getPlayer1();
        }

        playerState = player.getState();

        // Resets only when every one of these holds: it is this user's turn, the state exists, the
        // turn is over, needsToPlay is false (play sets it true), and the opponent has a state or
        // the game is a tournament. Otherwise the state, possibly null, is returned unchanged.
        if (getCurrentPlayerId() == player.getUserId() && playerState != null && playerState.isTurnOver() && !playerState.isNeedsToPlay() && (enemy.getState() != null || isTournament())) {
            playerState.setMove(0);
            // Dropping the roll sets makes getMove return 0, and resetting the cursor makes the
            // next roll read rolledDice from its first entry.
            playerState.clearDieRollSet();
            rolledDiceIndex = 0;
            playerState.setTurnOver(false);
            playerState.setRollDice(new boolean[]{true, true, true, true, true});
            isUsedBonusRoll = false;
        }

        return playerState;
    }

    /**
     * Clears the current player's turn progress
     */
    public void resetTurn() {
        // Same reset as prepareTurn, but unconditional, on whichever player getCurrentPlayer
        // picks; nothing happens when that player has no state.
        DiceState playerState = getCurrentPlayer().getState();

        if (playerState != null) {
            playerState.setMove(0);
            playerState.clearDieRollSet();
            rolledDiceIndex = 0;
            playerState.setTurnOver(false);
            playerState.setRollDice(new boolean[]{true, true, true, true, true});
            isUsedBonusRoll = false;
        }
    }

    public DiceState play(ScoreTypes slot, int score) {
        DicePlayer player;

        // Player 1 scores only when currentPlayerId matches its id; any other value, -1 included,
        // makes player 2 score.
        if (getCurrentPlayerId() == getPlayer1().getUserId()) {
            player = getPlayer1();
        } else {
            player = getPlayer2();
        }

        DiceState playerState = player.getState();

        if (playerState == null) {
            Timber.d("playerState is null, generating new DiceState");
            // The new state is attached to the player only by the setState call below.
            playerState = new DiceState();
        }

        playerState.addScore(slot, score);
        // Both flags become true, which stops prepareTurn from resetting until needsToPlay is set
        // back to false.
        playerState.setNeedsToPlay(true);
        playerState.setTurnOver(true);
        playerState.setTurnCount(playerState.getTurnCount() + 1);
        // The state is stamped with the player's stateVersion, not the game version.
        playerState.updateTimestamp(player.getStateVersion());
        player.setState(playerState);

        // A score by player 2 marks the game as accepted.
        if (player == getPlayer2()) {
            setGameAccepted(true);
        }

        // The new last move date moves this game ahead of older ones in compareTo.
        setLastMoveDate(new Date());

        // The stored player score is recomputed as the full TOTAL, bonus included.
        player.setScore(getScore(playerState, SubScoreTypes.TOTAL));

        return playerState;
    }

    /**
     * Cursor into the rolling player's rolledDice. It is held on the game, so both players share
     * it; only prepareTurn, resetTurn and setRolledDiceIndex reset it.
     */
    private int rolledDiceIndex;

    /**
     * Reads the value under the cursor without advancing it (consumeRoll does that), and throws
     * when the player has no pre-rolled dice or the cursor is past the end.
     */
    private int rollDie(DicePlayer player) {
        int[] rolledDice = player.getRolledDice();

        if (rolledDice == null) {
            throw new IllegalArgumentException("No rolled dice");
        }

        if (rolledDiceIndex >= rolledDice.length) {
            Timber.d("Not enough rolled dice");
            throw new IllegalArgumentException("Not enough rolled dice");
        }

        return rolledDice[rolledDiceIndex];
    }

    private void consumeRoll() {
        rolledDiceIndex++;
    }

    /**
     * Step added to the delay of each successive die passed to onDieCast.
     */
    private static final long STAGGERED_DELAY_INTERVAL = 50l;

    public void roll(RollDelegate delegate, final int size, DicePlayer player, boolean bonusRoll) {
        delegate.onStart();

        int given = 0;
        long delay;

        DiceState playerState = player.getState();
        // For a player without state, a fresh state with a size-length dice array is used; it is
        // attached only on the path that records the roll.
        if (playerState == null) {
            playerState = new DiceState();
            playerState.setCurrentTurn(new int[size]);
        }
        int[] dice = playerState.getCurrentTurn();

        // Delays start at 300 for the first roll of a turn and at 0 for later rolls. Example with
        // five dice: 300, 350, 400, 450, 500 first, then 0, 50, 100, 150, 200.
        if (playerState.getMove() != 0) {
            delay = -1 * STAGGERED_DELAY_INTERVAL;
        } else {
            delay = 300L - STAGGERED_DELAY_INTERVAL;
        }

        List<DieRoll> rollSet = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            // rollDie runs even for a die the delegate keeps, so the cursor must point at a valid
            // entry for every die, not just the rerolled ones.
            int whichNewDie = rollDie(player);
            delay += STAGGERED_DELAY_INTERVAL;

            if (delegate.onDieCast(i, whichNewDie, delay)) {
                consumeRoll();
                dice[i] = whichNewDie;

                // A rerolled die is marked not kept in the previous roll set, when there is one.
                if (playerState.getRolls().size() > 0) {
                    playerState.getRolls().get(playerState.getRolls().size() - 1).get(i).setKept(false);
                }
            } else {
                given++;
            }

            // Every die, rerolled or kept, goes into the new roll set with its current value.
            DieRoll roll = new DieRoll(dice[i], true);
            rollSet.add(roll);
        }

        //If they are all kept, skip the roll
        if (given == 5) {
            // Only exactly five kept dice take this path, which records nothing and skips onEnd.
            delegate.onAllSelected();
        } else {
            playerState.addDieRollSet(rollSet);


            if (bonusRoll) {
                setUsedBonusRoll(true);
                // With no game bonus rolls left on the player, the pending flag is set too and the
                // delegate is told none remain.
                if (player.getGameBonusRollCount() == 0) {
                    setPendingBonusRollUsed(true);
                    delegate.onBonusRollUsed(false);
                } else {
                    delegate.onBonusRollUsed(true);
                }
            }

            playerState.setCurrentTurn(dice);

            // getMove already counts the roll set just added, so the stored move is one more than
            // the number of roll sets. It is written only while no bonus roll has been used this
            // turn.
            int move = playerState.getMove();
            if (!isUsedBonusRoll()) {
                playerState.setMove(++move);
            }

            player.setState(playerState);

            delegate.onEnd();
        }
    }

    /**
     * Checks if this game is a tournament or not
     */
    public boolean isTournament() {
        return tournamentId != null;
    }

    public String getOpponentName(long userId) {
        // The argument is not used; the name comes from the device-relative opponent.
        return getOpponent().getName();
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    public int getRolledDiceIndex() {
        return rolledDiceIndex;
    }

    public void setRolledDiceIndex(int rolledDiceIndex) {
        this.rolledDiceIndex = rolledDiceIndex;
    }

    public int getProjectedScore() {
        return projectedScore;
    }

    public void setProjectedScore(int projectedValue) {
        projectedScore = projectedValue;
    }

    public boolean hasPlayedFiveOfKind(DicePlayer player) {
        // Only a positive KIND5 score counts, so an unfilled (-1) or 0 slot gives false; reading
        // also creates a board of -1 slots when the state had none.
        return player.getState() != null && player.getState().getScore(ScoreTypes.KIND5) > 0;
    }

    public int[] getCurrentTurn() {
        // Reads the active player's state directly, so that player must have a state.
        return getActivePlayer().getState().getCurrentTurn();
    }

    public DicePlayer getActivePlayer() {
        // In a local game the player whose turn it is acts; otherwise the device user always acts.
        return isLocal() ? getCurrentPlayer() : getDevicePlayer();
    }

    /**
     * Gets the passive player
     *
     * @return the passive player
     */
    public DicePlayer getInactivePlayer() {
        return getActivePlayer().getUserId() == getPlayer1().getUserId() ? getPlayer2() : getPlayer1();
    }

    public boolean isPendingBonusRollUsed() {
        return isPendingBonusRollUsed;
    }

    public void setPendingBonusRollUsed(boolean bonusRollUsed) {
        isPendingBonusRollUsed = bonusRollUsed;
    }

    public void setSeasonProgress(int progress) {
        seasonProgress = progress;
    }

    public VanityDiceContent getOpponentEquippedDice() {
        VanityDiceContent diceContent = null;
        // Returns null when the preference is off, when the opponent has no equipped items, or
        // when the equipped dice content is not available yet; the last case also starts acquiring
        // it, so callers must handle null.
        if (Preferences.getInstance().areOpponentCustomDiceEnabled()) {
            DicePlayer opponent = getOpponent();

            EquippedVanityItems equippedItems = opponent.getEquippedVanityItems();

            if (equippedItems != null) {
                diceContent = VanityDiceContentManager.getInstance().getContent(equippedItems.getItems().get(VanityDomain.VanityDice));

                if (diceContent == null) {
                    acquireOpponentEquippedDice();
                }
            }
        }

        return diceContent;
    }

    public void acquireOpponentEquippedDice() {
        DicePlayer opponent = getOpponent();

        EquippedVanityItems equippedItems = opponent.getEquippedVanityItems();

        if (equippedItems != null) {
            CommodityKey diceKey = equippedItems.getItems().get(VanityDomain.VanityDice);

            // Acquisition starts only for a key that has content and is not yet downloaded, so
            // calls after the download do nothing.
            if (diceKey != null && Content.hasContent(diceKey) && !Content.isContentDownloaded(diceKey)) {
                Content.acquire(diceKey, true, false, null, null);
            }
        }
    }
}
