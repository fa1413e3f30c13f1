package com.renvifen.dice.game;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

/**
 * Scores five dice in one of the 13 rows of DiceGame.ScoreTypes.
 */
public class ScoreCalculator {
    private static final int FULL_HOUSE = 25;
    private static final int SMALL_STRAIGHT = 30;
    private static final int LARGE_STRAIGHT = 40;
    private static final int FIVE_OF_A_KIND = 50;
    /**
     * Added to any other row scored with five of a kind once the player holds 50 in KIND5.
     * DiceGame.getScore counts rows of 50 or more as holding this bonus.
     */
    private static final int FIVE_OF_A_KIND_BONUS = 50;

    /**
     * @param dice five values from 1 to 6
     * @param hasPlayedFiveOfKind whether the player already scored five of a kind in KIND5
     */
    public static int calculate(DiceGame.ScoreTypes type, int[] dice, boolean hasPlayedFiveOfKind) {
        // counts[v] is how many dice show v
        int[] counts = new int[7];
        int sum = 0;
        for (int die : dice) {
            counts[die]++;
            sum += die;
        }
        int most = 0;
        boolean pair = false;
        boolean three = false;
        for (int v = 1; v <= 6; v++) {
            most = Math.max(most, counts[v]);
            pair |= counts[v] == 2;
            three |= counts[v] == 3;
        }
        int run = 0;
        int longestRun = 0;
        for (int v = 1; v <= 6; v++) {
            run = counts[v] > 0 ? run + 1 : 0;
            longestRun = Math.max(longestRun, run);
        }

        int score;
        switch (type) {
            case KIND3:
                score = most >= 3 ? sum : 0;
                break;
            case KIND4:
                score = most >= 4 ? sum : 0;
                break;
            case FULL_HOUSE:
                score = pair && three ? FULL_HOUSE : 0;
                break;
            case SMALL_STRAIGHT:
                score = longestRun >= 4 ? SMALL_STRAIGHT : 0;
                break;
            case LARGE_STRAIGHT:
                score = longestRun == 5 ? LARGE_STRAIGHT : 0;
                break;
            case KIND5:
                return most == 5 ? FIVE_OF_A_KIND : 0;
            case CHANCE:
                score = sum;
                break;
            default:
                // ONES..SIXES: ordinal 0..5 scores the dice showing 1..6
                int face = type.ordinal() + 1;
                score = counts[face] * face;
                break;
        }

        if (hasPlayedFiveOfKind && most == 5) {
            score += FIVE_OF_A_KIND_BONUS;
        }
        return score;
    }
}
