/*
 * Shows one Biggest Winner tier as a row: its title, unlock threshold, prize list and small level
 * image, all filled from a Tier model in setModel. setNext marks whether this is the next tier.
 * Any row that is not next gets a translucent dark rectangle drawn over its whole area after its
 * children are drawn. The inline prize icons and the overlay paint are static, so every TierView
 * shares them.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.inventory.api.CommodityIcons;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

import java.util.List;

public class TierView extends ShadowedLinearLayout implements Populatable<Tier> {

    /**
     * Inline icon set handed to BiggestWinner.getPrizeSequence, so icons appear inside the prize
     * text.
     */
    private static CommodityIcons inlineIcons = new CommodityIcons(
            R.drawable.icon_commodity_bonus_roll_inline_biggest_winner,
            0,
            R.drawable.icon_commodity_xp_inline_biggest_winner,
            R.color.icon_commodity_xp_inline_biggest_winner);

    private static Paint darkPaint = new Paint();

    static {
        darkPaint.setColor(Res.getColor(R.color.fragment_biggest_winner_tier_lightbox));
        // Alpha 154 out of 255 gives about 60% opacity, so the tier stays faintly visible under
        // the overlay.
        darkPaint.setAlpha(154);
        darkPaint.setStyle(Paint.Style.FILL);
    }

    private TextView thresholdTextView;
    private TextView prizesLabelTextView;
    private TextView prizesTextView;
    private ImageView seasonLevelView;
    private int seasonProgress;
    private boolean darkened;

    public TierView(Context context) {
        super(context);
    }

    public TierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views must be found here before setModel is called, or the setters would write
        // to null fields.
        thresholdTextView = (TextView) findViewById(R.id.threshold);
        prizesLabelTextView = (TextView) findViewById(R.id.prizeLabel);
        prizesTextView = (TextView) findViewById(R.id.prizes);
        seasonLevelView = (ImageView) findViewById(R.id.seasonLevelView);
    }

    @Override
    public void setModel(Tier model) {
        setName(model.getTierName());
        setPrizes(model.getPrizes());
        setThreshold(model.getThreshold());
        // The image comes from a Drawable that Tier builds from the view's context and the model.
        seasonLevelView.setImageDrawable(Tier.getSmallImgResId(seasonLevelView.getContext(), model));
    }

    private void setThreshold(int threshold) {
        // The plural form is chosen by the threshold, so a threshold of 1 and one of 5 can read
        // differently.
        thresholdTextView.setText(Res.pluralPhrase(R.plurals.fragment_biggest_winner_unlocked_at, threshold).format());
    }

    private void setPrizes(List<Prize> prize) {
        // Multiple prizes are joined with " & " between them.
        prizesTextView.setText(BiggestWinner.getPrizeSequence(prize, " & ", inlineIcons));
    }

    private void setName(String name) {
        prizesLabelTextView.setText(Res.phrase(R.string.fragment_biggestwinner_tier_title)
                .put("tier", name)
                .format());
    }

    public void setSeasonProgress(int seasonProgress) {
        this.seasonProgress = seasonProgress;
    }

    public void setNext(boolean isNext) {
        // Every tier except the next one is darkened. invalidate() forces a redraw so the overlay
        // appears or disappears at once.
        darkened = !isNext;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children so that it covers them, not the other way round.
        super.dispatchDraw(canvas);
        if(darkened) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), darkPaint);
        }
    }
}
