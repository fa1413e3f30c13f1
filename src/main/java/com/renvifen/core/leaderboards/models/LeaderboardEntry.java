/*
 * Holds one leaderboard place: the server's user id, rank, score and player details, plus display
 * texts and an invited flag. The display and invited fields are transient, so Gson neither reads
 * nor writes them; the texts stay null until process is called with a formatter. Entries sort by
 * score, highest first, with equal scores comparing as equal whatever their ranks.
 */
package com.renvifen.core.leaderboards.models;

import java.text.DecimalFormat;

/**
 * One row of a leaderboard as the server sends it. process fills the display texts; invited is
 * kept on the device only.
 */
public class LeaderboardEntry implements Comparable<LeaderboardEntry> {
    private long userId;
    private long rank;
    private long score;
    private Player player;

    private transient String rankFormatted;
    private transient String scoreFormatted;
    private transient boolean invited;

    public static class Player {
        private String displayName;
        private String pictureUrlMedium;
        private int starLevel;

        public String getDisplayName() {
            return displayName;
        }

        public String getPictureUrlMedium() {
            return pictureUrlMedium;
        }

        public int getStarLevel() {
            return starLevel;
        }
    }

    /**
     * Must run before the formatted getters are used; both numbers go through the same formatter,
     * so they share its grouping and digits.
     */
    public void process(DecimalFormat formatter) {
        rankFormatted = formatter.format(rank);
        scoreFormatted = formatter.format(score);
    }

    public long getUserId() {
        return userId;
    }

    public long getRank() {
        return rank;
    }

    public long getScore() {
        return score;
    }

    public Player getPlayer() {
        return player;
    }

    public String getRankFormatted() {
        return rankFormatted;
    }

    public String getScoreFormatted() {
        return scoreFormatted;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    /**
     * Higher scores first.
     */
    @Override
    public int compareTo(LeaderboardEntry other) {
        // The arguments are swapped to order highest first: for scores 300 and 200 the result is
        // negative, so 300 sorts ahead.
        return Long.compare(other.score, score);
    }
}
