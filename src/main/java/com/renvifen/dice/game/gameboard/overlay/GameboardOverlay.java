package com.renvifen.dice.game.gameboard.overlay;

import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;

/**
 * Layer over the game board used by the tutorial: a shade with holes over chosen footer buttons
 * and score rows, arrows and text boxes pointing at them, a main text and a scroll hint. Extra
 * views (prompts) can be added to it and removed again.
 */
public interface GameboardOverlay {
    public void shadeView(FooterButton button, boolean isPositive);

    public void shadeView(DiceGame.ScoreTypes rowType, RowElement rowElement, boolean shade, int scrollDelay);

    public void pointArrowAt(FooterButton button, boolean isPositive);

    public void showMainText(CharSequence text);

    public void showMainText(CharSequence text, View.OnClickListener onClickListener);

    public void hideMainText();

    public void pointTextAt(FooterButton button, CharSequence text, boolean isPositive);

    public void pointTextAt(DiceGame.ScoreTypes rowType, RowElement rowElement, CharSequence text, boolean isPositive);

    public void pointTextAt(FooterButton button, CharSequence text, boolean isPositive, View.OnClickListener onClickListener);

    public void pointTextAt(DiceGame.ScoreTypes rowType, RowElement rowElement, CharSequence text, boolean isPositive, View.OnClickListener onClickListener);

    public void hideShade();

    public void clearTextBoxes();

    public void clearArrows();

    public void shadeScreen();

    public void showScrollFinger();

    public void hideScrollFinger();

    public void addView(View view);

    public void removeView(View view);
}
