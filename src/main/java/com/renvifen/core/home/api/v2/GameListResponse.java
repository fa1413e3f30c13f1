package com.renvifen.core.home.api.v2;

import java.util.List;

/**
 * The game list: summaries to show, and summaries of games to drop from the device.
 */
public class GameListResponse {
    private List<DiceGameSummary> showGames;
    private List<DiceGameSummary> hideGames;

    public List<DiceGameSummary> getShowGames() {
        return showGames;
    }

    public List<DiceGameSummary> getHideGames() {
        return hideGames;
    }
}
