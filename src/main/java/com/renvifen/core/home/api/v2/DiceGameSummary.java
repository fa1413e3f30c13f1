/*
 * Holds one dice game's summary for the game list: both players, a status code, whose turn it is,
 * dates and the last roll. Turn and opponent questions take a user id, and the no-argument forms
 * use the stored user id from Preferences. Statuses 1 and 3 count as an open game;
 * getDeviceGameStatus maps each code to a status seen from this device's user. Sorting uses last
 * move date and then player2's name, while equality and hashing use gameId alone.
 */
package com.renvifen.core.home.api.v2;

import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class DiceGameSummary implements GameListEntry, Serializable, Comparable<DiceGameSummary> {

    /**
     * First key of compareTo; the dates are handed to Utils.nullableCompare even when null.
     */
    static final Comparator<DiceGameSummary> LAST_MOVE_COMPARATOR = new Comparator<DiceGameSummary>() {
        @Override
        public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
            Date lhsLastMove = lhs.getLastMoveDate();
            Date rhsLastMove = rhs.getLastMoveDate();
            return Utils.nullableCompare(lhsLastMove, rhsLastMove, true);
        }
    };

    /**
     * Second key of compareTo, comparing player2's name without regard to case.
     */
    static final Comparator<DiceGameSummary> DISPLAY_NAME_COMPARATOR = new Comparator<DiceGameSummary>() {
        @Override
        public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
            return lhs.getPlayer2Name().compareToIgnoreCase(rhs.getPlayer2Name());
        }
    };

    private static final String TAG = DiceGameSummary.class.getCanonicalName();
    private Date lastNudge;
    private String gameId;
    private Date createdDate;
    /**
     * Read only by isLocal; the getOpponentUserId overloads work from player1 and player2 instead.
     */
    private long opponentUserId;
    private String opponentName;
    private String opponentDisplayName;
    private boolean isYourTurn;
    private DicePlayer player1;
    private DicePlayer player2;
    private String opponentPictureUrlSmall;
    private String opponentPictureUrlMedium;
    private Date lastMoveDate;
    /**
     * User id of the player whose turn it is.
     */
    private long usersTurn;
    private int unreadMessageCount;
    private long version;
    /**
     * Codes follow getDeviceGameStatus: 1 request, 2 rejected, 3 playing, 4 won or lost, 5 tied, 6
     * resigned.
     */
    private int status;
    private long winningPlayerId;
    private long resigningPlayerId;
    private Date gameOverDate;
    private String id;
    private String tournamentId;
    private boolean showEndOfGameOverlay;
    private LastRoll lastRoll;

    public String getGameId() {
        return gameId;
    }

    public Date getLastNudge() {
        return lastNudge;
    }

    public String getOpponentName(long userId) {
        // Returns the other player's display name, or their name when the display name is null. A
        // userId matching neither player yields player1's name.
        return player1.getUserId() == userId ? (player2.getDisplayName() != null ? player2.getDisplayName() : player2.getName()) :
                (player1.getDisplayName() != null ? player1.getDisplayName() : player1.getName());
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.GameSummary;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getOpponentPictureUrlMedium(long userId) {
        // Picks the other player's picture in the same way as getOpponentName(long).
        return player1.getUserId() == userId ? player2.getPictureUrlMedium() : player1.getPictureUrlMedium();
    }

    @Override
    public Date getLastMoveDate() {
        return lastMoveDate;
    }

    public void setLastMoveDate(Date lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
    }

    public long getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    public long getOpponentUserId(long userId) {
        // Returns player2's id when userId is player1, and player1's id otherwise.
        return player1.getUserId() == userId ? player2.getUserId() : player1.getUserId();
    }

    public long getOpponentUserId() {
        return getOpponentUserId(Preferences.getInstance().getUserId());
    }

    public void setOpponentUserId(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public boolean isLocal() {
        // An opponent id of -1 marks a local game.
        return opponentUserId == -1;
    }

    @Override
    public boolean isTournament() {
        return tournamentId != null;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public boolean isReallyYourTurn(long userId) {
        // True only while gameOverDate is null, usersTurn equals userId, and status is 1 or 3.
        return gameOverDate == null && usersTurn == userId && (status == 1 || status == 3);
    }

    public boolean isTheirTurn(long userId) {
        // Same open-game test as isReallyYourTurn, but the turn belongs to someone other than
        // userId.
        return gameOverDate == null && usersTurn != userId &&
                (status == 1 || status == 3);
    }

    @Override
    public boolean isTheirTurn() {
        return isTheirTurn(Preferences.getInstance().getUserId());
    }


    @Override
    public int compareTo(DiceGameSummary another) {
        return Utils.multiDimensionalCompare(this, another, LAST_MOVE_COMPARATOR, DISPLAY_NAME_COMPARATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the exact same class can be equal, and the comparison then uses gameId alone.
        if (o == null || getClass() != o.getClass()) return false;

        DiceGameSummary that = (DiceGameSummary) o;

        if (!gameId.equals(that.gameId)) return false;

        return true;
    }

    public long getPlayer1Id() {
        return player1.getUserId();
    }

    public long getPlayer2Id() {
        return player2.getUserId();
    }

    public String getPlayer2Name() {
        return player2.getName();
    }

    public void setLastNudge(Date lastNudge) {
        this.lastNudge = lastNudge;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentDisplayName() {
        return opponentDisplayName;
    }

    public void setOpponentDisplayName(String opponentDisplayName) {
        this.opponentDisplayName = opponentDisplayName;
    }

    public boolean isYourTurn() {
        // Computed on each call from the stored user id with the same test as isReallyYourTurn,
        // not read from the isYourTurn field.
        return gameOverDate == null && usersTurn == Preferences.getInstance().getUserId() && (status == 1 || status == 3);
    }

    public void setYourTurn(boolean isYourTurn) {
        this.isYourTurn = isYourTurn;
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

    public String getOpponentPictureUrlSmall() {
        return opponentPictureUrlSmall;
    }

    public void setOpponentPictureUrlSmall(String opponentPictureUrlSmall) {
        this.opponentPictureUrlSmall = opponentPictureUrlSmall;
    }

    public String getOpponentPictureUrlMedium() {
        return opponentPictureUrlMedium;
    }

    public void setOpponentPictureUrlMedium(String opponentPictureUrlMedium) {
        this.opponentPictureUrlMedium = opponentPictureUrlMedium;
    }

    public void setUsersTurn(long usersTurn) {
        this.usersTurn = usersTurn;
    }

    public Date getGameOverDate() {
        return gameOverDate;
    }

    public void setGameOverDate(Date gameOverDate) {
        this.gameOverDate = gameOverDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public boolean isGameOver() {
        // Any status other than -1, 1 or 3 counts as over, so 2 (rejected), 4, 5, 6 and 0 all
        // return true.
        return status != -1 && status != 3 && status != 1;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public boolean shouldShowEndOfGameOverlay() {
        return showEndOfGameOverlay;
    }

    public void setShowEndOfGameOverlay(boolean showEndOfGameOverlay) {
        this.showEndOfGameOverlay = showEndOfGameOverlay;
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        long myUserId = Preferences.getInstance().getUserId();
        Enums.DeviceGameStatus deviceGameStatus;
        switch (status) {
            case 1:
                deviceGameStatus = Enums.DeviceGameStatus.REQUEST;
                break;
            case 2:
                // Rejection is judged from player1's side: if this user is player1, the opponent
                // rejected; otherwise this device rejected.
                deviceGameStatus = player1.getUserId() == myUserId ? Enums.DeviceGameStatus.OPPONENT_REJECTED : Enums.DeviceGameStatus.DEVICE_REJECTED;
                break;
            case 3:
                deviceGameStatus = Enums.DeviceGameStatus.PLAYING;
                break;
            case 4:
                // A win only when winningPlayerId is this user; any other id counts as a loss.
                deviceGameStatus = winningPlayerId == myUserId ? Enums.DeviceGameStatus.DEVICE_WON : Enums.DeviceGameStatus.DEVICE_LOST;
                break;
            case 5:
                deviceGameStatus = Enums.DeviceGameStatus.TIED;
                break;
            case 6:
                // A resignation is this device's when resigningPlayerId is this user, and the
                // opponent's otherwise.
                deviceGameStatus = resigningPlayerId == myUserId ? Enums.DeviceGameStatus.DEVICE_RESIGNED : Enums.DeviceGameStatus.OPPONENT_RESIGNED;
                break;
            default:
                // Status -1, 0 and any unlisted code map to EMPTY.
                deviceGameStatus = Enums.DeviceGameStatus.EMPTY;
        }
        return deviceGameStatus;
    }

    public int getPlayer1Score() {
        return getPlayer1().getScore();
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing gameId alone; a null gameId hashes to 0.
        return gameId != null ? gameId.hashCode() : 0;
    }

    public String getLastMove() {
        // Null without a last roll. Otherwise the x_on_x phrase is filled with the points as
        // "first" and the prettified score category as "second".
        return lastRoll == null ? null :
            Res.phrase(R.string.x_on_x)
                    .put("first", lastRoll.getPoints())
                    .put("second", lastRoll.getScoreType().toPrettyString())
                    .format().toString();
    }
}
