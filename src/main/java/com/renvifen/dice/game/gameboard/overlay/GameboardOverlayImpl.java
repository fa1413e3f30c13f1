/*
 * Draws tutorial prompts over a game board: a shade whose mask takes target views, a centered main
 * text, bobbing arrows and text boxes placed above target views, and a looping scroll-finger hint.
 * setGameboard must be called before any method that looks up footer buttons or score rows. Arrows
 * and text boxes are created lazily, one per target view, kept in maps, and repositioned on every
 * scroll and global layout pass. Showing and hiding go through ensureVisible and ensureHidden,
 * which fade alpha over 400 ms and use the R.id.animator tag to detect a fade-out that is still
 * running.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.utils.SparseArrayUtils;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.mask.Mask;
import com.renvifen.core.util.mask.ViewPositionUtils;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.tutorial.Shade;
import com.renvifen.yahtzee.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

public class GameboardOverlayImpl extends RelativeLayout implements GameboardOverlay {
    private Shade shade;
    private Mask mask;
    private OverlayTextView mainText;
    private GameBoard gameboard;
    private ImageView scrollFinger;
    /**
     * Arrow per target view. Entries are never removed; a hidden arrow stays here and is reused by
     * the next pointArrowAt on the same view.
     */
    Map<View, ImageView> arrows = new HashMap<>();
    /**
     * Text box per target view, kept and reused the same way as arrows.
     */
    Map<View, OverlayTextView> textBoxes = new HashMap<>();
    /**
     * Last shade state requested per FooterButton ordinal; the footer is shaded while any entry is
     * true.
     */
    SparseBooleanArray footerButtonShades = new SparseBooleanArray();
    /**
     * Keyed by the arrow or text box. Holds the repeating bob animator currently running on it.
     */
    Map<View, ValueAnimator> bobAnimators = new HashMap<>();
    /**
     * Set that runs the scroll-finger hint, kept so the next show or hide can cancel it.
     */
    private AnimatorSet scrollFingerAnimator;

    public GameboardOverlayImpl(Context context) {
        super(context);
        init(context);
    }

    /**
     * Children are added as shade, main text, then finger, so the shade is drawn beneath them, and
     * arrows and text boxes added later sit above all three. Each starts GONE. The shade and this
     * class share one Mask instance.
     */
    private void init(Context context) {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shade = new Shade(context);
        shade.setVisibility(GONE);
        mask = new Mask();
        shade.setMask(mask);
        addView(shade);

        // Inflated with no parent, so addView gives it default RelativeLayout params, which the
        // cast below relies on.
        mainText = (OverlayTextView) LayoutInflater.from(context).inflate(R.layout.fragment_tutorial_text_middle, null);
        addView(mainText);
        LayoutParams mainTextLayoutParams = (LayoutParams)mainText.getLayoutParams();
        mainTextLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        mainText.setLayoutParams(mainTextLayoutParams);
        mainText.setVisibility(GONE);

        scrollFinger = new ImageView(getContext());
        scrollFinger.setImageResource(R.drawable.fragment_tutorial_scroll_finger);
        LayoutParams scrollFingerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollFingerLayoutParams.addRule(CENTER_IN_PARENT);
        addView(scrollFinger, scrollFingerLayoutParams);
        scrollFinger.setVisibility(GONE);

        // Positions are computed relative to this overlay from the targets' current positions, so
        // a scroll moves every arrow and text box again, and the shade is invalidated to redraw
        // the mask at its new place.
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Iterator iterator = textBoxes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<View, OverlayTextView> entry = (Map.Entry<View, OverlayTextView>) iterator.next();
                    positionTextBox(entry.getKey(), entry.getValue());
                }

                iterator = arrows.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<View, ImageView> entry = (Map.Entry<View, ImageView>) iterator.next();
                    positionArrow(entry.getKey(), entry.getValue());
                }
                shade.invalidate();
            }
        });

        // Same repositioning on every layout pass, which also covers targets that had no size yet
        // when first pointed at.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Iterator iterator = textBoxes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<View, OverlayTextView> entry = (Map.Entry<View, OverlayTextView>) iterator.next();
                    positionTextBox(entry.getKey(), entry.getValue());
                }

                iterator = arrows.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<View, ImageView> entry = (Map.Entry<View, ImageView>) iterator.next();
                    positionArrow(entry.getKey(), entry.getValue());
                }
                shade.invalidate();
            }
        });

    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public GameboardOverlayImpl setGameboard(GameBoard gameboard) {
        this.gameboard = gameboard;
        return this;
    }

    @Override
    public void shadeView(FooterButton button, boolean isPositive) {
        // Example: shading A true and then B false keeps the footer shaded. Only after A is set
        // false does every entry read false, and the footer is removed from the mask.
        footerButtonShades.put(button.ordinal(), isPositive);

        boolean shade = false;
        for (Pair<Integer, Boolean> footerButtonPositivity : SparseArrayUtils.iterable(footerButtonShades)) {
            if (footerButtonPositivity.second) { // if any of them are positive, shade the footer
                shade = true;
            }
        }

        shadeView((View) gameboard.getFooter(), shade);
    }

    @Override
    public void shadeView(DiceGame.ScoreTypes rowType, RowElement rowElement, boolean shade, int scrollDelay) {
        View view = gameboard.getScoreBoard().getView(rowType, rowElement);
        shadeView(view, shade);
        if(shade) gameboard.getScoreBoard().scrollTo(rowType, scrollDelay);
    }

    @Override
    public void pointArrowAt(FooterButton button, boolean isPositive) {
        View child = gameboard.getFooter().getButton(button);
        pointArrowAt(child, isPositive);
    }

    @Override
    public void showMainText(CharSequence text) {
        showMainText(text, null);
    }

    @Override
    public void showMainText(CharSequence text, View.OnClickListener onClickListener) {
        ensureVisible(mainText);
        mainText.setText(text);
        mainText.setButtonOnClickListener(onClickListener);
    }

    /**
     * Acts when the view is hidden or a fade-out is still tagged on it. A running fade-out is
     * cancelled, and fadeIn is told to start from the current alpha rather than 0. A view that is
     * visible with no tag is left alone, so repeated calls do not restart the fade.
     */
    private void ensureVisible(final View view) {
        Animator animator = (Animator) view.getTag(R.id.animator);
        if (animator != null || view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
            if (animator != null) {
                Timber.d("Animator cancelled: %s", view.toString());
                animator.cancel();
            }
            fadeIn(view, animator != null);
        }
    }

    /**
     * Views that are GONE or INVISIBLE are left as they are; the fade-out itself sets GONE when it
     * ends.
     */
    private void ensureHidden(final View view) {
        if (view.getVisibility() == VISIBLE) {
            fadeOut(view);
        }
    }

    @Override
    public void hideMainText() {
        ensureHidden(mainText);
    }

    @Override
    public void pointTextAt(FooterButton button, CharSequence text, boolean isPositive) {
        pointTextAt(button, text, isPositive, null);
    }

    @Override
    public void pointTextAt(DiceGame.ScoreTypes rowType, RowElement rowElement, CharSequence text, boolean isPositive) {
        pointTextAt(rowType, rowElement, text, isPositive, null);
    }

    /**
     * The box is created or hidden by pointTextAt first. The listener is set only if a box exists,
     * so hiding a footer button that never had a box does nothing.
     */
    public void pointTextAt(FooterButton button, CharSequence text, boolean isPositive, View.OnClickListener onClickListener) {
        View child = gameboard.getFooter().getButton(button);
        pointTextAt(child, text, isPositive);
        OverlayTextView textBox = textBoxes.get(child);
        if (textBox != null) {
            textBox.setButtonOnClickListener(onClickListener);
        }
    }

    @Override
    public void pointTextAt(DiceGame.ScoreTypes rowType, RowElement rowElement, CharSequence text, boolean isPositive, View.OnClickListener onClickListener) {
        View child = gameboard.getScoreBoard().getView(rowType, rowElement);
        // A box is created when showing. When hiding, the listener is set only if a box already
        // exists, so hiding never creates one.
        if (isPositive || textBoxes.containsKey(child)) {
            getTextBoxForView(child).setButtonOnClickListener(onClickListener);
        }
        pointTextAt(child, text, isPositive);
    }

    private void pointArrowAt(View child, boolean isPositive){
        if (isPositive) {
            pointArrowAt(child);
        } else {
            hideArrow(child);
        }
    }

    private void pointTextAt(View child, CharSequence text, boolean isPositive){
        if (isPositive) {
            pointTextAt(child, text);
        } else {
            hideText(child);
        }
    }

    /**
     * Shading shows the shade and adds the view to the mask. Unshading only removes the view from
     * the mask; the shade stays visible until hideShade.
     */
    private void shadeView(View child, boolean isPositive) {
        if (isPositive) {
            ensureVisible(shade);
            mask.addMaskView(child);
            shade.invalidate();
        } else {
            mask.removeMaskView(child);
            shade.invalidate();
        }
    }

    /**
     * Fades alpha up to 1 over 400 ms, from the current alpha when restore is true and from 0
     * otherwise. No tag is set, so ensureVisible does not see a fade-in as pending.
     */
    private void fadeIn(final View target, boolean restore) {
        target.setVisibility(VISIBLE);
        Timber.d("Fade in from alpha: %f, interrupting: %b, view: %s", target.getAlpha(), restore, target);
        // Logs the stack trace of every fade-in at debug level.
        Timber.d("%s", Log.getStackTraceString(new Exception()));
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", restore ? target.getAlpha(): 0f, 1f);
        alphaAnimator.setDuration(400);
        alphaAnimator.start();

    }

    /**
     * The tag lets ensureVisible find and cancel this fade. When it ends the view goes GONE and
     * alpha is reset to 1, so a later plain visibility change shows it opaque.
     */
    private void fadeOut(final View target) {
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 0);

        alphaAnimator.setDuration(400);
        alphaAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                target.setTag(R.id.animator, null);
                target.setVisibility(GONE);
                target.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // A cancelled fade only clears the tag; visibility and alpha are left to the
                // caller.
                target.setTag(R.id.animator, null);
            }
        });

        target.setTag(R.id.animator, alphaAnimator);
        alphaAnimator.start();
    }

    @Override
    public void hideShade() {
        // Fades the shade out and drops every masked view, so the next shadeView starts from an
        // empty mask.
        ensureHidden(shade);
        mask.clearMasks();
    }

    @Override
    public void clearTextBoxes() {
        for (Map.Entry<View, OverlayTextView> textBoxEntry : textBoxes.entrySet()) {
            cancelBob(textBoxEntry.getValue());
            ensureHidden(textBoxEntry.getValue());
        }
    }

    @Override
    public void clearArrows() {
        for (Map.Entry<View, ImageView> arrowEntry : arrows.entrySet()) {
            cancelBob(arrowEntry.getValue());
            ensureHidden(arrowEntry.getValue());
        }
    }

    @Override
    public void shadeScreen() {
        ensureVisible(shade);
        mask.clearMasks();
        shade.invalidate();
    }

    @Override
    public void showScrollFinger() {
        ensureVisible(scrollFinger);

        // Copying from MarginLayoutParams keeps size and margins but no rules, so the text loses
        // CENTER_IN_PARENT and sits centered horizontally at the top, away from the finger in the
        // middle.
        LayoutParams layoutParams = new LayoutParams((ViewGroup.MarginLayoutParams)mainText.getLayoutParams());
        layoutParams.addRule(CENTER_HORIZONTAL);
        mainText.setLayoutParams(layoutParams);

        // Each cycle the finger moves 150 dp up while fading from 1 to 0 over 1800 ms, then jumps
        // back; both animators repeat forever in step.
        final ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(scrollFinger, "translationY", 0, -Utils.pixelsFromDp(150));
        translateAnimation.setInterpolator(new DecelerateInterpolator(1));
        translateAnimation.setRepeatMode(ValueAnimator.RESTART);
        translateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimation.setDuration(1800);
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(scrollFinger, "alpha", 1, 0);
        alphaAnimation.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimation.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimation.setDuration(1800);
        // Cancelling the previous set keeps repeated calls from stacking animations on the finger.
        if (scrollFingerAnimator != null) {
            scrollFingerAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimation, alphaAnimation);
        scrollFingerAnimator = set;
        set.start();
    }

    @Override
    public void hideScrollFinger() {
        if (scrollFingerAnimator != null) {
            scrollFingerAnimator.cancel();
            scrollFingerAnimator = null;
        }
        ensureHidden(scrollFinger);

        // Rebuilt the same way to drop CENTER_HORIZONTAL and center the main text both ways again.
        LayoutParams layoutParams = new LayoutParams((ViewGroup.MarginLayoutParams)mainText.getLayoutParams());
        layoutParams.addRule(CENTER_IN_PARENT);
        mainText.setLayoutParams(layoutParams);
    }

    /**
     * A new arrow is faded in from 0 here; the ensureVisible that follows then finds it VISIBLE
     * with no tag and does nothing more.
     */
    private void pointArrowAt(View view) {
        ImageView arrow = arrows.get(view);
        if (arrow == null) {
            arrow = new ImageView(getContext());
            arrow.setImageResource(R.drawable.arrow);
            addView(arrow);
            arrows.put(view, arrow);
            fadeIn(arrow, false);
        }
        ensureVisible(arrow);
        positionArrow(view, arrow);

        // Bobs 15 px down and back, 900 ms each way, repeating indefinitely. Each call replaces
        // the previous such animator on the same arrow.
        ValueAnimator translationAnimator = ObjectAnimator.ofFloat(arrow, "translationY", 0, 15);
        translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimator.setDuration(900);
        cancelBob(arrow);
        bobAnimators.put(arrow, translationAnimator);
        translationAnimator.start();
    }

    private void cancelBob(View view) {
        ValueAnimator animator = bobAnimators.remove(view);
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Does nothing when the view never had an arrow.
     */
    private void hideArrow(View view){
        ImageView arrow = arrows.get(view);
        if (arrow != null) {
            cancelBob(arrow);
            ensureHidden(arrow);
        }
    }

    /**
     * Text is set before the box is shown. The box bobs the same way as an arrow, 15 px down and
     * back over 900 ms each way, and this replaces any earlier bob on the box.
     */
    private void pointTextAt(View view, CharSequence text){
        OverlayTextView textBox = getTextBoxForView(view);
        textBox.setText(text);
        ensureVisible(textBox);
        positionTextBox(view, textBox);

        ValueAnimator translationAnimator = ObjectAnimator.ofFloat(textBox, "translationY", 0, 15);
        translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimator.setDuration(900);
        cancelBob(textBox);
        bobAnimators.put(textBox, translationAnimator);
        translationAnimator.start();
    }

    /**
     * New boxes use the same layout as the main text, are added above the existing children, and
     * fade in from 0.
     */
    private OverlayTextView getTextBoxForView(View view) {
        OverlayTextView textBox = textBoxes.get(view);
        if (textBox == null) {
            textBox = (OverlayTextView) LayoutInflater.from(getContext()).inflate(R.layout.fragment_tutorial_text_middle, null);
            addView(textBox);
            textBoxes.put(view, textBox);
            fadeIn(textBox, false);
        }
        return textBox;
    }

    /**
     * Places the box above the target, with its bottom at the target's top. The box is measured at
     * most as large as the space above the target on its side, then its size is fixed into the
     * layout params.
     */
    private void positionTextBox(final View view, final OverlayTextView textBox) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this, gameboard);

        LayoutParams lp = (LayoutParams)textBox.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            // The copy keeps margins but drops earlier alignment rules, so a box that moves
            // between left, center and right does not keep two rules.
            lp = new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        Rect availableSpace;
        int leftMargin = 0,
                topMargin = 0,
                rightMargin = 0,
                bottomMargin = 0;

        Alignment alignment = getAlignment(view, this);
        switch (alignment) {
            case left:
                lp.addRule(ALIGN_PARENT_LEFT);
                availableSpace = new Rect(position.left, 0, getWidth(), position.top);
                textBox.setBackgroundResource(R.drawable.fragment_tutorial_textbox_left);
                textBox.measure(MeasureSpec.makeMeasureSpec(availableSpace.width(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableSpace.height(), MeasureSpec.AT_MOST));
                // Puts the box's pointer over the target's center. Example: target left 100, width
                // 80, center 140; pointer offset 50 gives leftMargin 90. Clamped at 0 so the box
                // never starts off screen.
                leftMargin = Math.max(position.left + (position.width() / 2) - getPointerOffset(textBox), 0);
                break;
            case right:
                lp.addRule(ALIGN_PARENT_RIGHT);
                availableSpace = new Rect(0, 0, position.right, position.top);
                textBox.setBackgroundResource(R.drawable.fragment_tutorial_textbox_right);
                textBox.measure(MeasureSpec.makeMeasureSpec(availableSpace.width(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableSpace.height(), MeasureSpec.AT_MOST));
                // Mirror of the left case measured from the right edge. Example: overlay width
                // 1000, target right 900, width 80, offset 50 gives 1000 - 900 + 40 - 50 = 90.
                rightMargin = Math.max(getWidth() - position.right + (position.width() / 2) - getPointerOffset(textBox), 0);
                break;
            case center:
                lp.addRule(CENTER_HORIZONTAL);
                availableSpace = new Rect(0, 0, getWidth(), position.top);
                textBox.setBackgroundResource(R.drawable.fragment_tutorial_textbox_center);
                textBox.measure(MeasureSpec.makeMeasureSpec(availableSpace.width(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableSpace.height(), MeasureSpec.AT_MOST));
                break;
        }
        // Because the measured height is capped by position.top, this margin is not negative while
        // the target's top is not negative.
        topMargin = position.top - textBox.getMeasuredHeight();
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        lp.width = textBox.getMeasuredWidth();
        lp.height = textBox.getMeasuredHeight();
        textBox.setLayoutParams(lp);
    }

    /**
     * Example: background intrinsic width 60 and measured width 180 give 30 + (180 - 60) / 6 = 50.
     */
    private int getPointerOffset(OverlayTextView textBox) {
        // offset the side of the tooltip by the distance between the edge and the pointer (half the background's intrinsic width) plus one sixth of the width added by stretching
        int offset = textBox.getBackground().getIntrinsicWidth()/2;
        offset += (textBox.getMeasuredWidth() - textBox.getBackground().getIntrinsicWidth())/6;
        return offset;
    }

    /**
     * Centers the arrow drawable horizontally over the target and puts its bottom at the target's
     * top. Existing params are reused without rules, so only the margins move it.
     */
    private void positionArrow(View view, ImageView arrow) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this);

        LayoutParams lp = (LayoutParams)arrow.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(position.left + (position.width()/2) - arrow.getDrawable().getIntrinsicWidth()/2,
                position.top - arrow.getDrawable().getIntrinsicHeight(), 0, 0);

        arrow.setLayoutParams(lp);
    }

    private enum Alignment {
        left,
        center,
        right;
    }

    /**
     * Splits the overlay width at 40% and 60%. Example: width 1000 gives left for a center x of
     * 350, right for 650, and center for 500.
     */
    private Alignment getAlignment(View view, GameboardOverlayImpl frame) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, frame);
        int viewCenter = position.left + (view.getWidth() / 2);
        if (viewCenter < frame.getWidth() * 0.4f){
            return Alignment.left;
        }

        if (viewCenter > frame.getWidth() * 0.6f){
            return Alignment.right;
        }

        return Alignment.center;
    }

    /**
     * Does nothing when the view never had a text box.
     */
    private void hideText(View view){
        OverlayTextView textBox = textBoxes.get(view);
        if (textBox != null) {
            cancelBob(textBox);
            ensureHidden(textBox);
        }
    }
}
