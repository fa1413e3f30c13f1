/*
 * Holds the result of a game fetch: the game, its messages, a projected score, an optional prompt,
 * completed achievements and season progress. Each value is read through a getter and has no
 * setter or constructor.
 */
package com.renvifen.core.game.api;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.Message;

import java.util.ArrayList;
import java.util.List;

public class V2GameGetResponse {

    private DiceGame game;
    private ArrayList<Message> messages;

    private int projectedScore;
    /**
     * Explicitly null, so a response without a prompt reads as null and callers must check for it.
     */
    private String prompt = null;
    private List<AchievementWithProgressDto> completedAchievements;

    /**
     * Without a value it stays 0, like projectedScore.
     */
    private int seasonProgress;

    public DiceGame getGame() {
        return game;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public int getProjectedScore() {
        return projectedScore;
    }

    public String getPrompt() {
        return prompt;
    }

    public List<AchievementWithProgressDto> getCompletedAchievements() {
        return completedAchievements;
    }

    public int getSeasonProgress() {
        return seasonProgress;
    }
}
