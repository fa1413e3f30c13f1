package com.renvifen.core.tournaments.datasource;

/**
 * Which prize a tournament result falls in, sent as its number: none, the grand prize, a place
 * prize (winners' circle) or an honorable mention.
 */
public enum TournamentPrizeCategory {
    NONE(0),
    GRAND_PRIZE(1),
    PLACE(2),
    HONORABLE_MENTION(3);

    private final int key;

    TournamentPrizeCategory(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * An unknown number gives NONE.
     */
    public static TournamentPrizeCategory valueOf(int key) {
        for (TournamentPrizeCategory category : values()) {
            if (category.key == key) {
                return category;
            }
        }
        return NONE;
    }
}
