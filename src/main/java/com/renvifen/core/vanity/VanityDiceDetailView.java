/*
 * Shows one vanity die in detail: its name, large thumbnail, an optional achievement description
 * with a progress bar, and one action button. The button's label and click handling depend on
 * whether the shown user is the signed-in user and on whether the item is equipped or unlocked.
 * Callers pass the item and user to setDetails, and refreshView redraws everything from those two
 * fields. refreshView also runs after inflation and on every vanity item change event while the
 * view is attached. The previous and next arrows only forward clicks to the DialogActionListener,
 * so the caller handles paging.
 */
package com.renvifen.core.vanity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

public class VanityDiceDetailView extends LinearLayout {
    /**
     * The item and user id that refreshView draws from; userId is compared with the signed-in user
     * to choose between own-collection and other-player behaviour.
     */
    private VanityItem vanityItem;
    private long userId;
    /**
     * Receives arrow clicks; while null the arrows do nothing.
     */
    private DialogActionListener listener;

    private ImageView vanityDiceImage;
    private TextView vanityDiceName;
    private TextView vanityDiceAchievementDescription;
    private TextView vanityDiceAchievementSteps;
    private ProgressBar vanityDiceAchievementProgress;
    private Button vanityDiceActionButton;
    private View btnNext;
    private View btnPrevious;

    public VanityDiceDetailView(final Context context) {
        super(context);
        init();
    }

    public VanityDiceDetailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VanityDiceDetailView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VanityDiceDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Empty; child lookups happen in onFinishInflate, once the layout's children exist.
     */
    private void init() {

    }

    /**
     * Stores the pair and redraws at once. refreshView uses the child views found in
     * onFinishInflate, so this should be called with a non-null item only after inflation has
     * finished.
     */
    public void setDetails(VanityItem vanityItem, long userId) {
        this.vanityItem = vanityItem;
        this.userId = userId;
        refreshView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes only while attached; onDetachedFromWindow undoes it, so a detached view gets
        // no change events.
        Application.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Application.getEventBus().unregister(this);
    }

    /**
     * Redraws on every change event, whatever user it concerns, so the button reflects equip or
     * unlock changes made elsewhere.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(VanityItemManager.VanityItemChangeEvent event) {
        refreshView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        vanityDiceImage = (ImageView) findViewById(R.id.vanity_dice_image);
        vanityDiceName = (TextView) findViewById(R.id.vanity_dice_name);
        vanityDiceAchievementDescription = (TextView) findViewById(R.id.vanity_dice_achievement_description);
        vanityDiceAchievementSteps = (TextView) findViewById(R.id.achievement_steps);
        vanityDiceAchievementProgress = (ProgressBar) findViewById(R.id.achievement_progress_bar);
        vanityDiceActionButton = (Button) findViewById(R.id.vanity_dice_action_button);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);

        // The listener is read at click time, so it may be set before or after inflation.
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNext();
            }
        });
        btnPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPrevious();
            }
        });
        refreshView();
    }

    private void refreshView() {
        // Nothing is drawn until setDetails supplies an item, which is what happens on the call at
        // the end of onFinishInflate when no item is set yet.
        if (vanityItem == null) {
            return;
        }
        vanityDiceName.setText(vanityItem.getName());
        AchievementWithProgressDto relatedAchievement = vanityItem.getRelatedAchievement();

        if (relatedAchievement != null) {
            setAndShowAchievementDetails(relatedAchievement);
        } else {
            hideAchievementDetails();
        }

        // The image loads only if content metadata exists for the commodity key; otherwise the
        // ImageView keeps whatever it showed before.
        ContentDto contentDto = Content.getContentDto(vanityItem.getCommodityKey());

        if (contentDto != null) {
            Picasso.with(getContext()).load(contentDto.getThumbnailLargeUrl()).into(vanityDiceImage);
        }

        // On the user's own collection the button can equip, show equipped or show locked; on
        // another player's it offers a compliment.
        if (Preferences.getInstance().getUserId() == userId) {
            // The button is reused across refreshes, so every property the branches below may
            // change (activation, enabled state, listener, left drawable) is reset first. Without
            // this reset, a previously equipped item's active icon would remain after switching to
            // a locked one.
            vanityDiceActionButton.setVisibility(VISIBLE);
            vanityDiceActionButton.setActivated(false);
            vanityDiceActionButton.setEnabled(true);
            vanityDiceActionButton.setOnClickListener(null);

            vanityDiceActionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (VanityItemManager.getInstance().isItemEquipped(VanityDomain.VanityDice, vanityItem)) {
                vanityDiceActionButton.setText(R.string.equipped);
                vanityDiceActionButton.setActivated(true);
                vanityDiceActionButton.setCompoundDrawablesWithIntrinsicBounds(Res.getDrawable(R.drawable.button_active), null, null, null);
            }
            else if (VanityItemManager.getInstance().isItemUnlocked(vanityItem)) {
                vanityDiceActionButton.setText(R.string.equip_these_dice);
                // Clicking equips but does not redraw here; the label changes only when a later
                // change event or setDetails call runs refreshView.
                vanityDiceActionButton.setOnClickListener(getEquipListener(getContext(), vanityItem));
            } else {
                vanityDiceActionButton.setText(R.string.locked);
                vanityDiceActionButton.setEnabled(false);
            }

        } else {
            vanityDiceActionButton.setText(R.string.compliment);
            vanityDiceActionButton.setOnClickListener(getComplimentListener(getContext(), vanityItem, userId));
        }
    }

    private void hideAchievementDetails() {
        vanityDiceAchievementDescription.setVisibility(GONE);
        vanityDiceAchievementSteps.setVisibility(GONE);
        vanityDiceAchievementProgress.setVisibility(GONE);
    }

    private void setAndShowAchievementDetails(AchievementWithProgressDto relatedAchievement) {
        vanityDiceAchievementDescription.setVisibility(VISIBLE);
        vanityDiceAchievementDescription.setText(relatedAchievement.getDescription());

        // Progress appears only when all of these hold: the viewer owns the collection, the item
        // is still locked, the achievement is not tracked per game on the client, and its
        // showProgress flag is set. For example, a locked item on another player's page shows only
        // the description.
        boolean trackProgress = Preferences.getInstance().getUserId() == userId
                && !VanityItemManager.getInstance().isItemUnlocked(vanityItem)
                && relatedAchievement.getTrackingMethod() != Enums.AchievementTrackingMethod.ClientTracksPerGame;
        trackProgress &= relatedAchievement.isShowProgress();
        if (trackProgress) {
            vanityDiceAchievementSteps.setVisibility(VISIBLE);
            vanityDiceAchievementProgress.setVisibility(VISIBLE);

            // Fills the string's first and second placeholders with the current progress and the
            // target quantity.
            CharSequence stepText = Res.phrase(R.string.par_x_slash_x_par)
                    .put("first", relatedAchievement.getMetricProgress())
                    .put("second", relatedAchievement.getMetricQuantity())
                    .format();
            vanityDiceAchievementSteps.setText(stepText);

            // Fraction of the target reached, capped at 1. For example, 3 of 10 gives 0.3 and a
            // progress of 30, while 12 of 10 is capped to 1 and gives 100. The negated test also
            // catches NaN from 0 of 0 and infinity from a positive count over 0, because both
            // compare false, so each shows a full bar.
            float progressPercent = (float)relatedAchievement.getMetricProgress() / (float)relatedAchievement.getMetricQuantity();
            if(!(progressPercent <= 1.0F)) progressPercent = 1.0F;

            vanityDiceAchievementProgress.setProgress((int) (100 * progressPercent));
        } else {
            vanityDiceAchievementSteps.setVisibility(GONE);
            vanityDiceAchievementProgress.setVisibility(GONE);
        }
    }

    /**
     * Clicking for the classic die calls unequipItem on the dice domain instead of equipItem. Any
     * other item is equipped and then acquired through Content, with the context cast to Activity,
     * so the view must live in an Activity context. Both callbacks ignore the outcome.
     */
    private static View.OnClickListener getEquipListener(final Context context, final VanityItem vanityItem) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vanityItem.equals(VanityItem.CLASSIC_DIE)) {
                    VanityItemManager.getInstance().unequipItem(VanityDomain.VanityDice, new VanityItemManager.VanityItemActionCallback() {
                        @Override
                        public void onSuccess() {
                            // on success do nothing
                        }

                        @Override
                        public void onFailure() {
                            // no-op
                        }
                    });
                } else {
                    VanityItemManager.getInstance().equipItem(VanityDomain.VanityDice, vanityItem, new VanityItemManager.VanityItemActionCallback() {
                        @Override
                        public void onSuccess() {
                            // on success do nothing
                        }

                        @Override
                        public void onFailure() {
                            // no-op
                        }
                    });
                    Content.acquire(vanityItem.getCommodityKey(), true, true, (Activity) context, null);
                }

            }
        };
    }

    /**
     * Captures the item and user when the listener is built, so a click compliments the item that
     * was shown at that refresh.
     */
    private static View.OnClickListener getComplimentListener(final Context context, final VanityItem vanityItem, final long userId) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                VanityItemManager.compliment(context, vanityItem, userId);
            }
        };
    }

    public void setActionListener(DialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the surrounding layout does not
     * shift.
     */
    public void hidePreviousArrow() {
        btnPrevious.setVisibility(INVISIBLE);
    }

    public void hideNextArrow() {
        btnNext.setVisibility(INVISIBLE);
    }
}
