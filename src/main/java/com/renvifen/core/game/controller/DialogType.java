package com.renvifen.core.game.controller;

/**
 * Prompts the game board asks its host to show: every die is held so there is nothing to roll,
 * or play was pressed before a score was chosen.
 */
public enum DialogType {
    ALL_DICE_SELECTED, NO_SCORE_SELECTED
}
