package com.renvifen.dice.game.gameboard.interfaces;

/**
 * Events raised by the header: a tap on a player's row passes that player's user id.
 */
public interface GameBoardHeaderListener {
    public void onAvatarClicked(long userId);
}
