/*
 * Drives the game board's roll control, a LinearLayout that switches among five modes (roll, free
 * bonus roll, paid bonus roll, buy more and no action). setState picks the label, counter
 * visibility, colours, background and click handler, and animates the control's layout weight
 * against its siblings. setMove updates the small counter text with a flip animation, and the
 * counter text depends on the state current when it is written. Clicks are forwarded to the
 * RollButtonListener. The child views are looked up only in onFinishInflate, so setState and
 * setMove must not run before inflation finishes.
 */
package com.renvifen.dice.game.gameboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.utils.ViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;

public class RollButton extends LinearLayout {
  public static String TAG = RollButton.class.getCanonicalName();

  public interface RollButtonListener {
    void onRoll();

    void onFreeBonusRoll();

    void onBonusRoll();

    void onBuyMore();
  }

  public enum RollButtonState {
    roll, freeBonusRoll, bonusRoll, noAction, buyMore
  }

  public RollButton(Context context) {
    super(context);
  }

  public RollButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RollButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected void onFinishInflate() {
    super.onFinishInflate();
    button = (TextView) findViewById(R.id.button);
    // Both views stay null until this runs; setState and setRollTextWithoutAnimation dereference
    // them without checks.
    rollText = (TextView) findViewById(com.renvifen.yahtzee.R.id.rollText);
  }

  TextView button;
  TextView rollText;
  /**
   * Each click handler calls this without a null check, so it must be set before the control can
   * be clicked in any clickable state.
   */
  public RollButtonListener listener;
  /**
   * Starts at -1 so the first setMove with any other value plays the flip animation.
   */
  private int currentRoll = -1;
  private RollButtonState state = RollButtonState.roll;

  public void setListener(RollButtonListener listener) {
    this.listener = listener;
  }

  /**
   * Every state except noAction sets weight, label, counter colour and background. noAction only
   * hides the counter and removes the click handler, so the last state's look remains.
   */
  public void setState(RollButtonState state) {
    this.state = state;
    switch (state) {
    case roll:
      // A weight of 0.5 asks for half of the combined weight of this control and its counted
      // siblings.
      setWeight(0.5f);
      rollText.setVisibility(View.VISIBLE);
      button.setText(com.renvifen.yahtzee.R.string.roll);
      setOnClickListener(rollListener);
      rollText.setTextColor(getResources().getColor(com.renvifen.yahtzee.R.color.fragment_gameboard_footer_button_roll));
      setBackgroundResource(com.renvifen.yahtzee.R.drawable.selector_widget_button_roll);
      break;
    case freeBonusRoll:
      setWeight(0.65f);
      rollText.setVisibility(View.VISIBLE);
      button.setText(com.renvifen.yahtzee.R.string.bonus_roll);
      setOnClickListener(freeBonusRollListener);
      rollText.setTextColor(getResources().getColor(com.renvifen.yahtzee.R.color.fragment_gameboard_footer_button_roll));
      setBackgroundResource(com.renvifen.yahtzee.R.drawable.selector_widget_button_roll);
      break;
    case bonusRoll:
      setWeight(0.65f);
      rollText.setVisibility(View.VISIBLE);
      button.setText(com.renvifen.yahtzee.R.string.bonus_roll);
      setOnClickListener(bonusRollListener);
      rollText.setTextColor(getResources().getColor(com.renvifen.yahtzee.R.color.fragment_gameboard_footer_button_roll));
      setBackgroundResource(com.renvifen.yahtzee.R.drawable.selector_widget_button_roll);
      break;
    case buyMore:
      setWeight(0.5f);
      // The counter is hidden here because setRollTextWithoutAnimation has no text for buyMore.
      rollText.setVisibility(View.GONE);
      button.setText(com.renvifen.yahtzee.R.string.get_more);
      setOnClickListener(buyMoreListener);
      rollText.setTextColor(getResources().getColor(com.renvifen.yahtzee.R.color.fragment_gameboard_footer_button_roll_getmore));
      setBackgroundResource(com.renvifen.yahtzee.R.drawable.selector_widget_button_roll_getmore);
      break;
    case noAction:
      rollText.setVisibility(View.GONE);
      setOnClickListener(null);
      break;
    }
  }

  // Animates this button's weight so that it takes the given share of the parent's total weight.
  protected void setWeight(float weight) {
    ViewParent parent = getParent();
    // With any other parent type, nothing is resized.
    if (parent instanceof LinearLayout) {
      LinearLayout parentView = (LinearLayout) parent;
      // A weight sum of 0 makes the parent add up its children's weights itself, so the animated
      // weight changes the actual share.
      parentView.setWeightSum(0);
      float weightSum = 0;
      for (View child : ViewUtils.getChildren(parentView)) {
        // This control and the incentivized button are left out of the total, so the requested
        // share is of this control plus the remaining siblings only.
        if (child == this || child.getId() == com.renvifen.yahtzee.R.id.incentivizedButton)
          continue;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        weightSum += params.weight;
      }
      // Solves newWeight / (weightSum + newWeight) = weight. Example: siblings total 2 and weight
      // 0.65 give 2 * 0.65 / 0.35 ≈ 3.71, or 0.65 of 5.71. A weight of 1 would divide by zero.
      float newWeight = weightSum * weight / (1 - weight);
      
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
      // Starts from the current weight, so a state change in the middle of an animation continues
      // from wherever it stopped.
      ValueAnimator animator = ValueAnimator.ofFloat(params.weight, newWeight);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // The params are written back on every frame because setLayoutParams triggers the
          // relayout that makes each step visible.
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) RollButton.this.getLayoutParams();
          params.weight = (Float) animation.getAnimatedValue();
          RollButton.this.setLayoutParams(params);
        }
      });
      animator.setInterpolator(new BounceInterpolator());
      animator.setDuration(500);
      animator.start();
    }
  }

  public void setMove(int move) {
    // The counter shows 3 - move; for example, move 1 displays 2.
    setRollText(3 - move);
  }

  private void setRollText(final int rollNumber) {
    // Only a changed number animates. An unchanged number is rewritten directly, which still
    // refreshes the text after a state change.
    if (currentRoll != rollNumber) {
      currentRoll = rollNumber;
      // The text collapses over 100 ms and expands back in reverse. The new text is written at the
      // repeat point, while the text is flat, so the swap is hidden. Cancel also writes it so the
      // text is not left stale.
      ObjectAnimator animator = ObjectAnimator.ofFloat(rollText, "scaleY", 1, 0);
      animator.setRepeatMode(ObjectAnimator.REVERSE);
      animator.setDuration(100);
      animator.setRepeatCount(1);
      animator.addListener(new EmptyAnimatorListener() {
        @Override
        public void onAnimationRepeat(Animator animation) {
          setRollTextWithoutAnimation(rollNumber);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          setRollTextWithoutAnimation(rollNumber);
        }
      });
      animator.start();
    } else {
      setRollTextWithoutAnimation(rollNumber);
    }
  }

  private void setRollTextWithoutAnimation(int rollNumber) {
    String text = "";
    // The text follows the state at the time it is written. Only roll uses rollNumber; bonusRoll
    // shows the BonusRolls inventory quantity, and buyMore or noAction leave an empty string.
    switch (state) {
    case roll:
      text = rollNumber + "";
      break;
    case freeBonusRoll:
      text = Res.capsString(com.renvifen.yahtzee.R.string.free_excl, 2);
      break;
    case bonusRoll:
      text = InventoryManager.getQuantity(CommodityKey.BonusRolls) + "";
      break;
    }
    rollText.setText(text);
  }

  /**
   * Each click handler forwards to the listener method of the same name, and setState installs one
   * of them.
   */
  private OnClickListener rollListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      listener.onRoll();
    }
  };

  private OnClickListener freeBonusRollListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      listener.onFreeBonusRoll();
    }
  };

  private OnClickListener bonusRollListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      listener.onBonusRoll();
    }
  };

  private OnClickListener buyMoreListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      listener.onBuyMore();
    }
  };
}
