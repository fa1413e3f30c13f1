/*
 * Builds and advances games kept only in local storage, where the current user's id moves between
 * the two seats after each turn. createLocalGame makes the game with a random id and pre-rolled
 * dice for player 1, and createGameSummary derives the matching summary. playTurn and forfeit
 * update the game, then, only if a stored summary exists, bump the version, swap the seat ids and
 * copy the outcome into that summary. Dice are pre-rolled as 20 values per seat, and the
 * rolled-dice index says where the next turn starts reading.
 */
package com.renvifen.core.game.manager.utils;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class LocalGameUtils {
    /**
     * Create a new game. All values are defaulted as this should only ever be called before any interaction with the user.
     * The creator defaults to player 1 and the opponent defaults to player 2. The game defaults to started status
     * with the creator as the current player.
     *
     * @return the new local game
     */
    public static DiceGame createLocalGame() {
        Preferences preferences = Preferences.getInstance();
        DiceGame game = new DiceGame();
        // Each local game gets a random UUID id and starts at version 0 with status 3.
        game.setGameId(UUID.randomUUID().toString());
        game.setCreatedDate(new Date());
        game.setVersion(0L);
        game.setStatus(3);

        DicePlayer player1 = new DicePlayer();
        player1.setUserId(preferences.getUserId());
        player1.setName(preferences.getName());
        player1.setDisplayName(preferences.getName());
        player1.setPictureUrlMedium(preferences.getMediumUrl());
        player1.setStateVersion(0L);
        // Only player 1 gets dice here; player 2 first gets dice when playTurn rerolls both seats.
        player1.setRolledDice(rollDice());

        DicePlayer player2 = new DicePlayer();
        // The second seat starts with id -1; playTurn and forfeit later trade this value with the
        // current user's id.
        player2.setUserId(-1L);
        player2.setName(Res.getString(R.string.player_two));
        player2.setDisplayName(Res.getString(R.string.player_two));
        player2.setStateVersion(0L);

        game.setPlayer1(player1);
        game.setPlayer2(player2);

        // Player 1 moves first, which matches the summary's yourTurn and usersTurn from
        // createGameSummary.
        game.setCurrentPlayerId(player1.getUserId());

        return game;
    }

    /**
     * Takes the opponent fields from player 2 and hardcodes status 3 and ids of -1 instead of
     * reading them from the game, so it fits only a newly created game.
     */
    public static DiceGameSummary createGameSummary(DiceGame localGame) {
        DicePlayer creator = localGame.getPlayer1();
        DicePlayer opponent = localGame.getPlayer2();

        DiceGameSummary summary = new DiceGameSummary();
        summary.setGameId(localGame.getGameId());
        summary.setCreatedDate(localGame.getCreatedDate());
        summary.setOpponentUserId(opponent.getUserId());
        summary.setOpponentName(opponent.getName());
        summary.setOpponentDisplayName(opponent.getDisplayName());
        summary.setYourTurn(true);
        summary.setPlayer1(creator);
        summary.setPlayer2(opponent);
        summary.setUsersTurn(creator.getUserId());
        summary.setStatus(3);
        summary.setWinningPlayerId(-1L);
        summary.setResigningPlayerId(-1L);

        return summary;
    }

    public static DiceGame playTurn(DiceGame gameDto, DiceState diceState) {
        Preferences prefs = Preferences.getInstance();
        DicePlayer creator = gameDto.getPlayer1();
        DicePlayer opponent = gameDto.getPlayer2();

        // Steps run in order: bump the state version (4 becomes 5), clear the play flag, check for
        // game over, then reroll both seats.
        diceState.setStateVersion(diceState.getStateVersion() + 1L);
        diceState.setNeedsToPlay(false);
        // Must run before the id swap below; moved after it, the winning id would point to the
        // wrong seat.
        checkForGameOver(gameDto);
        creator.setRolledDice(rollDice());
        opponent.setRolledDice(rollDice());
        // The next turn reads the fresh dice from their start (prepareTurn skips a seat with no state yet).
        gameDto.setRolledDiceIndex(0);

        // With no stored summary, the game is returned without a version bump, id swap or save.
        DiceGameSummary summary = Application.getStorage().get(gameDto.getGameId(), DiceGameSummary.class);
        if (summary != null) {
            gameDto.setVersion(gameDto.getVersion() + 1L);
            // The seat holding the user's id hands it to the other seat and takes -1; for example,
            // with player 1 at 42 and the user 42, player 2 becomes 42 and the summary shows
            // player 1's details as the opponent.
            if (gameDto.getPlayer1().getUserId() == prefs.getUserId()) {
                opponent.setUserId(prefs.getUserId());
                creator.setUserId(-1L);

                summary.setOpponentDisplayName(creator.getDisplayName());
                summary.setOpponentName(creator.getName());
                summary.setOpponentPictureUrlMedium(creator.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(creator.getPictureUrlSmall());
                summary.setLastMoveDate(gameDto.getLastMoveDate());
            }
            else {
                creator.setUserId(prefs.getUserId());
                opponent.setUserId(-1L);

                summary.setOpponentDisplayName(opponent.getDisplayName());
                summary.setOpponentName(opponent.getName());
                summary.setOpponentPictureUrlMedium(opponent.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(opponent.getPictureUrlSmall());
                summary.setLastMoveDate(gameDto.getLastMoveDate());
            }

            // Status, game-over date and winner change only when checkForGameOver found the end;
            // otherwise earlier values are copied again.
            summary.setStatus(gameDto.getStatus());
            summary.setGameOverDate(gameDto.getGameOverDate());
            summary.setWinningPlayerId(gameDto.getWinningPlayerId());

            // Both the summary and the advanced game are written under the same game id.
            Application.getStorage().put(gameDto.getGameId(), summary);
            Application.getStorage().put(gameDto.getGameId(), gameDto);
        }
        return gameDto;
    }

    /**
     * nextInt(6) yields 0 to 5, so adding 1 gives die faces 1 to 6; a new Random is made on each
     * call.
     */
    private static int[] rollDice() {
        Random random = new Random();
        int[] dice = new int[20];
        for(int i=0; i<dice.length; ++i)
            dice[i] = random.nextInt(6) + 1;
        return dice;
    }

    /**
     * Scores are compared only when player 2 has a state at 13 turns; for example 200 against 180
     * records player 2's current id, which player 1 holds after the swap, while a tie records -2
     * with status 5.
     */
    private static void checkForGameOver(DiceGame game) {
        // Player 2 moves last, so the game ends once they have played 13 turns
        if (game.getPlayer2().getState() != null && game.getPlayer2().getState().getTurnCount() == 13) {
            // Game over.
            DicePlayer player1 = game.getPlayer1();
            DicePlayer player2 = game.getPlayer2();
            // playTurn swaps the two seats' ids right after this, so each seat's winning id is
            // the one the other seat holds now.
            if (player1.getScore() > player2.getScore()) {
                game.setWinningPlayerId(player2.getUserId());
                game.setStatus(4);
            } else if (player2.getScore() > player1.getScore()) {
                game.setWinningPlayerId(player1.getUserId());
                game.setStatus(4);
            } else {
                // draw
                game.setWinningPlayerId(-2L);
                game.setStatus(5);
            }
            // The game-over date is copied from the last move date rather than taken from the
            // clock.
            game.setGameOverDate(game.getLastMoveDate());
        }
    }

    /**
     * Either player can do this on their own turn and do not need to wait for the other player.
     *
     * @param game the game
     * @param player the player who is forfeiting
     */
    public static void forfeit(DiceGame game, DicePlayer player) {
        game.setGameOverDate(new Date());
        game.setLastMoveDate(new Date());
        // Compares references, so a player object not taken from this game makes player 1 the
        // current player.
        if (game.getPlayer1() == player) {
            game.setCurrentPlayerId(game.getPlayer2().getUserId());
        } else {
            game.setCurrentPlayerId(game.getPlayer1().getUserId());
        }
        // Records the forfeiting player's id as it is before the seat swap below.
        game.setResigningPlayerId(player.getUserId());
        game.setStatus(6);

        Preferences prefs = Preferences.getInstance();

        // As in playTurn, the version bump and seat swap happen only when a summary is stored, and
        // only the summary is written back here.
        DiceGameSummary summary = Application.getStorage().get(game.getGameId(), DiceGameSummary.class);
        if (summary != null) {
            DicePlayer creator = game.getPlayer1();
            DicePlayer opponent = game.getPlayer2();

            game.setVersion(game.getVersion() + 1L);
            if (game.getPlayer1().getUserId() == prefs.getUserId()) {
                creator.setUserId(-1L);
                opponent.setUserId(prefs.getUserId());

                summary.setOpponentDisplayName(creator.getDisplayName());
                summary.setOpponentName(creator.getName());
                summary.setOpponentPictureUrlMedium(creator.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(creator.getPictureUrlSmall());
                summary.setLastMoveDate(game.getLastMoveDate());
            }
            else {
                creator.setUserId(prefs.getUserId());
                opponent.setUserId(-1L);

                summary.setOpponentDisplayName(opponent.getDisplayName());
                summary.setOpponentName(opponent.getName());
                summary.setOpponentPictureUrlMedium(opponent.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(opponent.getPictureUrlSmall());
                summary.setLastMoveDate(game.getLastMoveDate());
            }

            summary.setStatus(game.getStatus());
            summary.setGameOverDate(game.getGameOverDate());
            summary.setWinningPlayerId(game.getWinningPlayerId());

            Application.getStorage().put(summary.getGameId(), summary);
        }
    }

}
