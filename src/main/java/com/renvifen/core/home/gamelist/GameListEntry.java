/*
 * A common view of a game-list row, implemented by game summaries and suggested users, giving the
 * type, dates and turn flags used for grouping and sorting.
 */
package com.renvifen.core.home.gamelist;

import java.util.Date;

public interface GameListEntry {

    public enum EntryType {
        GameSummary,
        Suggestion
    }

    public EntryType getEntryType();
    public boolean isTournament();
    public Date getCreatedDate();
    public Date getLastMoveDate();
    public boolean isGameOver();
    public boolean isTheirTurn();
}
