package com.renvifen.core.scratchers.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.ScratcherController;
import com.renvifen.core.scratchers.interfaces.ScratcherDelegate;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.yahtzee.R;

import java.util.Collections;
import java.util.List;

/**
 * A six-cell (3x2) scratch card. Prizes come from ScratcherController, the winning cells pulse
 * once the whole card is scratched, and then the prize is redeemed.
 */
public class ScratcherImpl extends ScratcherLayout implements ScratcherDelegate, ScratcherView.OnScratchedListener {

    public static String TAG = ScratcherImpl.class.getCanonicalName();

    /**
     * Both arrays are sized 6, to match layoutIds and the 3x2 zone grid.
     */
    public Holder[] layouts = new Holder[6];
    public ValueAnimator[] pulseAnimations = new ValueAnimator[6];
    private ScratcherController scratcherController;
    private StoreCommodity award;
    private int[] winners;
    private OnConsumedListener onConsumedListener;
    private ScratcherGoldFlakesParticleSurfaceView particleSurfaceView;
    private int[] layoutIds = new int[] {
            R.id.layout1, R.id.layout2, R.id.layout3,
            R.id.layout4, R.id.layout5, R.id.layout6
    };

    public ScratcherImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScratcherImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratcherImpl(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {

        // Kept disabled until onAwardDetermined enables it.
        setEnabled(false);
        super.onFinishInflate();

        // disable the scratching effects until inventory is loaded
        setLocked(true);

        // Grab a few resources
        int onColor = Res.getColor(R.color.scratcher_title_text);
        int offColor = Color.RED;

        // Get the title and subtitle holders for each scratch area and create a pulse animation for them
        for(int i = 0; i < 6; i++) {
            layouts[i] = new Holder((RelativeLayout) findViewById(layoutIds[i]));

            // Cycles the title colour from onColor to red and back over 1200 ms, forever.
            // ArgbEvaluator blends each colour channel separately instead of treating the colour
            // as one plain int.
            ValueAnimator va = ObjectAnimator.ofInt(layouts[i].title, "textColor", onColor, offColor, onColor);
            va.setDuration(1200);
            va.setEvaluator(new ArgbEvaluator());
            va.setRepeatCount(Animation.INFINITE);

            pulseAnimations[i] = va;
        }

        particleSurfaceView = (ScratcherGoldFlakesParticleSurfaceView) findViewById(R.id.goldParticles);

        // set up a 3x2 scratcher map
        scratcherView.setZonesGrid(3, 2);

        // Stays hidden until setScratcher shows it.
        scratcherView.setVisibility(View.GONE);
    }

    public void setScratcher(final InventoryLineItem scratcher) {

        // reset scratched areas
        resetScratchArea();

        // show the scratcher view
        scratcherView.setVisibility(VISIBLE);

        // stop pulsing awards
        for (ValueAnimator va : pulseAnimations) {
            // end() jumps to the final value, onColor, so any pulsing title goes back to its
            // normal colour.
            va.end();
        }

        //enable scratching
        setLocked(false);

        // determineAwards leads to onAwardDetermined, which fills in the cell texts.
        scratcherController = new ScratcherController(scratcher, this);
        scratcherController.determineAwards();

        setOnScratchedListener(this);
    }

    /**
     * Fills up to six cells; any extra items are ignored. Cell i maps to grid[i / 2][i % 2], so i
     * = 3 is grid[1][1].
     */
    private void setText(List<StoreCommodity> items) {

        // create a grid that will represent clear areas (where awards are) for denser scratch areas
        boolean[][] grid = new boolean[3][2];

        // Room for three winning cell indices.
        winners = new int[3];
        int index = 0;

        for (int i = 0; i < 6 && i < items.size(); i++) {
            StoreCommodity item = items.get(i);

            //mark down the clear areas
            if (award != null && award.getDenominationCommodityKey().equals(item.getDenominationCommodityKey())) {
                winners[index] = i;
                grid[i / 2][i % 2] = true;
                index++;
            }

            // set the quantity text
            layouts[i].title.setText(item.getQuantityText().getTitleAsString());
            layouts[i].subtitle.setText(item.getQuantityText().getSubtitleAsString());
        }

        // With no matching cell, the zones fall back to the plain 3x2 grid.
        if (index > 0) {
            scratcherView.setZonesGrid(3, 2, grid);
        } else {
            scratcherView.setZonesGrid(3, 2);
        }
    }

    @Override
    public void onInventoryError() {
    }

    @Override
    public void onAwardDetermined(StoreCommodity award) {
        this.award = award;
        setEnabled(true);

        List<StoreCommodity> allItems = scratcherController.getScratcherContents();
        // Collections.shuffle reorders the returned list itself, so the winning cells land in
        // random positions.
        Collections.shuffle(allItems);

        setText(allItems);
    }

    @Override
    public void onRedeemInitiated(List<StoreCommodity> creditedCommodities) {

        // Toast only when something was credited; the listener is called even for a null or empty
        // list.
        if(creditedCommodities != null && !creditedCommodities.isEmpty()) {
            SafeToast.show(R.string.redeeming, Toast.LENGTH_SHORT);
        }
        if(onConsumedListener != null) {
            onConsumedListener.onConsumed(creditedCommodities);
        }
    }

    @Override
    public void onRedeemSuccess(List<StoreCommodity> creditedCommodities) {
        Application.getAnalytics().log(new OtherEvents.ScratcherRedeem(creditedCommodities));
    }

    @Override
    public void onRedeemFailure() {
        SafeToast.show(R.string.error_scratcher_redeem, Toast.LENGTH_LONG);
    }

    @Override
    public void onScratched() {

        // This activates only when the user scratches the entire scratcher

        // Disable future interactions
        setLocked(true);

        pulseWinners();

        // Redeem the scratcher's prize
        scratcherController.redeem();
    }

    @Override
    public void onPointScratched(float x, float y) {
        // play gold particles when a point is scratched
        particleSurfaceView.setStartingCoordinate(x, y, getWidth(), getHeight());
        particleSurfaceView.play();
    }

    /**
     * Pulses the titles of the winning scratch areas
     */
    private void pulseWinners() {
        // winners is only filled by setText after an award is set; with a null award nothing
        // pulses.
        if(award != null) {
            for (int i : winners) {
                pulseAnimations[i].start();
            }
        }
    }

    public void setOnConsumedListener(OnConsumedListener onConsumedListener) {
        this.onConsumedListener = onConsumedListener;
    }

    public interface OnConsumedListener {
        public void onConsumed(List<StoreCommodity> storeCommodities);
    }

    /**
     * Holder for each piece of text and their container
     */
    private static class Holder {
        RelativeLayout container;
        TextView title;
        TextView subtitle;

        private Holder(RelativeLayout layout) {
            container   = layout;
            // The title id comes from the com.cydero.fontain R class and the subtitle id from the
            // app's R class.
            title       = (TextView) layout.findViewById(com.cydero.fontain.R.id.title);
            subtitle    = (TextView) layout.findViewById(R.id.subtitle);
        }
    }
}
