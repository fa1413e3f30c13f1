/*
 * One user's v2 stats, converted by toStats into a new v3 Stats with each field copied over.
 */
package com.renvifen.core.stats.v2;

import com.renvifen.core.stats.v3.Stats;

import java.util.Date;

public class V2UsersStats {
    private int wins, losses, resigns, ties, totalGames, numberOfGamesPlayed, highestScore, lowestScore, averageScore;

    private String pictureUrlMedium, name;

    private Date lastUpdated;

    public Stats toStats() {
        Stats retStats = new Stats();
        retStats.setWins(wins);
        retStats.setLosses(losses);
        retStats.setResigns(resigns);
        retStats.setTies(ties);
        // Here the names shift: totalGames becomes gamesPlayed and numberOfGamesPlayed becomes
        // gamesCompleted, while the other fields keep matching names.
        retStats.setGamesPlayed(totalGames);
        retStats.setGamesCompleted(numberOfGamesPlayed);
        retStats.setLastUpdated(lastUpdated);
        retStats.setHighestScore(highestScore);
        retStats.setLowestScore(lowestScore);
        retStats.setAverageScore(averageScore);
        retStats.setName(name);
        retStats.setPictureUrlMedium(pictureUrlMedium);
        return retStats;
    }
}
