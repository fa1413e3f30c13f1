/*
 * Names the footer's five die slots and its roll and play buttons.
 */
package com.renvifen.dice.game.gameboard.enums;

public enum FooterButton {
  DIE_1, DIE_2, DIE_3, DIE_4, DIE_5, ROLL, PLAY
}
