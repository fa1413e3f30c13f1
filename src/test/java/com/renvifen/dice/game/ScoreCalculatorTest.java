package com.renvifen.dice.game;

import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;

import org.junit.Test;

public class ScoreCalculatorTest {
    private static int score(DiceGame.ScoreTypes type, int... dice) {
        return ScoreCalculator.calculate(type, dice, false);
    }

    private static int total(DiceGame.SubScoreTypes type, int... board) {
        DiceState state = new DiceState();
        state.setGameBoard(board);
        return new DiceGame().getScore(state, type);
    }

    @Test
    public void upperRowsCountTheirFaceAndSixtyThreeEarnsTheBonus() {
        assertEquals(9, score(THREES, 3, 5, 3, 6, 3));
        assertEquals(5, score(FIVES, 3, 5, 3, 6, 3));
        assertEquals(0, score(ONES, 3, 5, 3, 6, 3));
        assertEquals(24, score(SIXES, 6, 6, 6, 6, 2));

        int[] sixtyThree = {3, 6, 9, 12, 15, 18, -1, -1, -1, -1, -1, -1, -1};
        assertEquals(63, total(DiceGame.SubScoreTypes.SUBTOTAL, sixtyThree));
        assertEquals(35, total(DiceGame.SubScoreTypes.BONUS, sixtyThree));
        assertEquals(98, total(DiceGame.SubScoreTypes.UPPERTOTAL, sixtyThree));
        assertEquals(98, total(DiceGame.SubScoreTypes.TOTAL, sixtyThree));
        int[] sixtyTwo = {3, 6, 9, 12, 15, 17, -1, -1, -1, -1, -1, -1, -1};
        assertEquals(0, total(DiceGame.SubScoreTypes.BONUS, sixtyTwo));
        assertEquals(62, total(DiceGame.SubScoreTypes.UPPERTOTAL, sixtyTwo));
        // A five of a kind bonus held in an upper row (25 + 50 in FIVES) does not count towards the 63
        int[] withBonus = {3, 6, 9, 12, 75, -1, -1, -1, -1, -1, 40, 50, -1};
        assertEquals(55, total(DiceGame.SubScoreTypes.SUBTOTAL, withBonus));
        assertEquals(0, total(DiceGame.SubScoreTypes.BONUS, withBonus));
        assertEquals(105, total(DiceGame.SubScoreTypes.UPPERTOTAL, withBonus));
        assertEquals(195, total(DiceGame.SubScoreTypes.TOTAL, withBonus));
    }

    @Test
    public void kindsFullHouseStraightsAndChance() {
        assertEquals(17, score(KIND3, 2, 6, 2, 5, 2));
        assertEquals(0, score(KIND3, 2, 6, 2, 5, 5));
        assertEquals(17, score(KIND4, 4, 4, 1, 4, 4));
        assertEquals(0, score(KIND4, 4, 4, 1, 4, 1));
        assertEquals(25, score(FULL_HOUSE, 5, 3, 5, 3, 5));
        assertEquals(0, score(FULL_HOUSE, 3, 3, 3, 3, 5));
        assertEquals(0, score(FULL_HOUSE, 3, 3, 5, 5, 1));
        assertEquals(30, score(SMALL_STRAIGHT, 4, 1, 3, 2, 6));
        assertEquals(30, score(SMALL_STRAIGHT, 6, 3, 5, 4, 6));
        assertEquals(30, score(SMALL_STRAIGHT, 1, 2, 3, 4, 5));
        assertEquals(0, score(SMALL_STRAIGHT, 1, 2, 3, 5, 6));
        assertEquals(40, score(LARGE_STRAIGHT, 6, 5, 4, 3, 2));
        assertEquals(0, score(LARGE_STRAIGHT, 1, 2, 3, 4, 6));
        assertEquals(22, score(CHANCE, 6, 5, 4, 3, 4));

        int[] lower = {-1, -1, -1, -1, -1, -1, 17, 0, 25, 30, 40, -1, 22};
        assertEquals(134, total(DiceGame.SubScoreTypes.LOWERTOTAL, lower));
        assertEquals(134, total(DiceGame.SubScoreTypes.TOTAL, lower));
    }

    @Test
    public void fiveOfAKindScoresFiftyAndLaterOnesAddFiftyWhereverPlayed() {
        assertEquals(50, score(KIND5, 6, 6, 6, 6, 6));
        assertEquals(0, score(KIND5, 6, 6, 6, 6, 5));
        assertEquals(30, score(KIND4, 6, 6, 6, 6, 6));

        // Once 50 is held in 5 of a Kind, another five of a kind adds 50 to the row it is played in
        int[] sixes = {6, 6, 6, 6, 6};
        assertEquals(80, ScoreCalculator.calculate(SIXES, sixes, true));
        assertEquals(50, ScoreCalculator.calculate(ONES, sixes, true));
        assertEquals(80, ScoreCalculator.calculate(CHANCE, sixes, true));
        assertEquals(15, ScoreCalculator.calculate(CHANCE, new int[]{1, 2, 3, 4, 5}, true));

        DicePlayer player = new DicePlayer();
        DiceGame game = new DiceGame();
        assertFalse(game.hasPlayedFiveOfKind(player));
        player.setState(new DiceState());
        player.getState().addScore(KIND5, 0);
        assertFalse(game.hasPlayedFiveOfKind(player));
        player.getState().addScore(KIND5, 50);
        assertTrue(game.hasPlayedFiveOfKind(player));

        // Each such row counts one bonus in its section; the 50 in 5 of a Kind itself does not
        int[] board = {-1, -1, -1, -1, -1, 80, -1, -1, -1, -1, -1, 50, 80};
        assertEquals(50, total(DiceGame.SubScoreTypes.MFOKUPPERTOTAL, board));
        assertEquals(50, total(DiceGame.SubScoreTypes.MFOKLOWERTOTAL, board));
        assertEquals(210, total(DiceGame.SubScoreTypes.TOTAL, board));
    }
}
