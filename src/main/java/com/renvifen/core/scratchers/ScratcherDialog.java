/*
 * Shows the scratcher ticket screen as a full-screen dialog fragment, with the scratch area, the
 * remaining ticket count, a bottom button and a win or lose banner. A ScratcherDialogDelegate
 * supplies the count and must be set before the dialog shows; the ScratcherImpl view reports back
 * through onConsumed when a ticket has been played. Play cycles by chaining view animations: the
 * banner and the button slide out, the next owned ticket type is loaded, and after a play the
 * button and the banner slide back in. Between onResume and onPause the dialog listens for
 * inventory changes to keep the count and the button in step, and it dismisses itself in onStop.
 */
package com.renvifen.core.scratchers;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.help.HShift;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.scratchers.interfaces.ScratcherDialogDelegate;
import com.renvifen.core.scratchers.views.ScratcherImpl;
import com.renvifen.core.scratchers.views.ScratcherParticleSurfaceView;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays a scratcher in a dialog.
 */
public class ScratcherDialog extends DialogFragment implements ScratcherImpl.OnConsumedListener {
    /**
     * Fragment tag the dialog is shown under; ScratcherManager looks it up to tell whether one is
     * already on screen.
     */
    public final static String TAG = ScratcherDialog.class.getName() + "-tag";

    /**
     * Four stops of the vertical gradient painted on the top-prize banner text, applied in the
     * order 1, 2, 3, 4.
     */
    public static final int COLOR_GRAD_2 = Color.parseColor("#fffeba");
    public static final int COLOR_GRAD_1 = Color.parseColor("#fff500");
    public static final int COLOR_GRAD_3 = Color.parseColor("#ffec05");
    public static final int COLOR_GRAD_4 = Color.parseColor("#ff7d00");

    private ScratcherDialogDelegate delegate;

    private GenericPurchasingManager cyderoPurchasingManager;
    /**
     * Handles purchases made from the get-more list dialog.
     */
    private GenericPurchasingManager externalPurchasingManager;

    private ScratcherImpl scratcher;
    private ScratcherParticleSurfaceView particleSurfaceView;
    private TextView scratcherCount;
    private ViewGroup bottomButton;
    private TextView bottomButtonTextView;
    private ViewGroup winMomentGroup;
    private TextView winMomentText1;
    private TextView winMomentText2;
    private TextView winMomentText3;
    private View scratcherHelpButton;

    /**
     * Bound to the bottom button when no tickets are left; it opens the list of ticket packs to
     * buy.
     */
    private View.OnClickListener getMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Activity activity = getActivity();
            ScratcherController.showScratcherPurchaseDialog(activity, externalPurchasingManager);
        }
    };

    /**
     * Bound to the bottom button while tickets remain.
     */
    private View.OnClickListener playAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadNextScratcher();
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ScratcherDialog.this.onHelp();
        }
    };

    /**
     * Extra dismiss callbacks, run in the order they were added after the fragment's own dismissal
     * handling.
     */
    private final List<OnDismissListener> onDismissListeners = new ArrayList<OnDismissListener>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_scratcher, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The delegate is set only through setDelegate and is not kept in saved state, so a dialog
        // rebuilt without one closes itself rather than run without a ticket count.
        if (delegate == null) {
            dismissAllowingStateLoss();
        } else {
            TextView prizePossibleTextView = (TextView)getView().findViewById(R.id.scratcher_banner_quantity);
            // The top-prize amount comes from a mutable setting and fills the max slot of the
            // banner phrase.
            CharSequence prizePossibleText = Res.phrase(R.string.dialog_scratcher_win_up_to_x_bonus_rolls_excl)
                                               .put("max", Settings.getMutableString(R.string.ab_scratcher_maxprize))
                                               .format();

            prizePossibleTextView.setText(prizePossibleText);
            // The gradient runs from the top of the text down one text size; with CLAMP and the
            // first stop at 0.5, the upper half is solid COLOR_GRAD_1. For 40 px text the stops
            // fall at 20, 24, 28 and 40 px.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, prizePossibleTextView.getTextSize(),
                                                                                     new int[]{COLOR_GRAD_1, COLOR_GRAD_2, COLOR_GRAD_3, COLOR_GRAD_4},
                                                                                     new float[]{.5f, .6f, .7f, 1.f}, Shader.TileMode.CLAMP);


            prizePossibleTextView.getPaint().setShader(linearGradient);
            // Views are looked up again on every resume, so the fields point at the current view
            // hierarchy.
            scratcher = (ScratcherImpl)getView().findViewById(R.id.scratcher);
            scratcher.setOnConsumedListener(this);
            bottomButton = (ViewGroup)getView().findViewById(R.id.bottomButtonGroup);

            bottomButtonTextView = (TextView)bottomButton.findViewById(R.id.text);
            scratcherCount = (TextView)getView().findViewById(R.id.scratcherCount);
            winMomentGroup = (ViewGroup)getView().findViewById(R.id.winMomentGroup);

            winMomentText1 = (TextView)winMomentGroup.findViewById(R.id.text1);
            winMomentText2 = (TextView)winMomentGroup.findViewById(R.id.text2);
            winMomentText3 = (TextView)winMomentGroup.findViewById(R.id.text3);

            scratcherHelpButton = getView().findViewById(R.id.scratchersHelp);
            particleSurfaceView = (ScratcherParticleSurfaceView)getView().findViewById(R.id.particles);

            scratcherHelpButton.setOnClickListener(helpListener);

            // keep the scratcher count up to date when the inventory changes
            Application.getEventBus().register(this);

            // check to see if we should display a scratcher
            int scratcherCount = delegate.getScratcherCount();

            // With no tickets, the zero count turns the bottom button into get-more and slides it
            // in at once.
            if (scratcherCount > 0) {
                // sets the scratcher, and activates the "play again" button
                loadNextScratcher();
            } else {
                setScratcherCount(scratcherCount);
                animateButtonIn(null);
            }

            Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.SCRATCHERS));
        }
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so inventory events reach the dialog only
        // while it is resumed.
        Application.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Custom listeners run after the fragment's own dismissal; ScratcherManager relies on one
        // of them to clear its showing flag.
        for (OnDismissListener onDismissListener : onDismissListeners) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStop() {
        // The dialog does not outlive being stopped; leaving the screen closes it.
        dismissAllowingStateLoss();
        super.onStop();
    }

    /**
     * Called by the scratcher view once a ticket is played; a null or empty credited list counts
     * as a loss. The count is refreshed first because a ticket was spent, then the button slides
     * in, and only when that animation ends does the result banner follow, with sound and
     * particles for a win.
     */
    @Override
    public void onConsumed(final List<StoreCommodity> creditedItems) {
        bottomButton.setVisibility(View.VISIBLE);
        setScratcherCount(delegate.getScratcherCount());
        setWinLoseText(creditedItems);

        animateButtonIn(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                animateWinMomentIn(null);

                if (creditedItems != null && creditedItems.size() > 0) {
                    Media.play(R.raw.sfx_scratcher_reward, 100);
                    particleSurfaceView.play();
                }
            }
        });
    }

    /**
     * Refreshes the count, then slides the banner out and, once that ends, the button; only after
     * both does it pick a ticket, so a new ticket never appears under the old result.
     */
    private void loadNextScratcher() {
        setScratcherCount(delegate.getScratcherCount());
        animateWinMomentOut(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                animateButtonOut(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        List<InventoryLineItem> lineItems = InventoryManager.getLineItemsForCategory(CommodityCategoryKey.Scratchers);
                        Collections.shuffle(lineItems);

                        InventoryLineItem lineItem = null;
                        // After the shuffle the loop keeps the last entry with a quantity above
                        // zero, which picks a random ticket type among those still owned; if none
                        // is owned, the current ticket is left as it is.
                        for (InventoryLineItem item : lineItems) {
                            if (item.getQuantity() > 0) {
                                lineItem = item;
                            }
                        }

                        if (lineItem != null) {
                            scratcher.setScratcher(lineItem);
                        }
                    }
                });
            }
        });
    }

    private void animateWinMomentIn(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_in);
        animation.setAnimationListener(listener);

        winMomentGroup.startAnimation(animation);
        winMomentGroup.setVisibility(View.VISIBLE);
    }


    private void animateWinMomentOut(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        animation.setAnimationListener(listener);
        // When the banner is already hidden there is nothing to play, so the listener's
        // onAnimationEnd is called directly and the chain goes on at once; the listener must
        // therefore not be null.
        if (winMomentGroup.getVisibility() == View.VISIBLE) {
            winMomentGroup.startAnimation(animation);
        } else {
            listener.onAnimationEnd(animation);
        }

        // Hidden right away whichever branch ran; fill-after off keeps the slide-out end position
        // from sticking to the view.
        winMomentGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * A null listener is allowed here because it is only handed to the animation.
     */
    private void animateButtonIn(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_in);
        animation.setAnimationListener(listener);

        bottomButton.startAnimation(animation);
        bottomButton.setVisibility(View.VISIBLE);
    }


    /**
     * Same rule as animateWinMomentOut: a hidden button calls the listener directly, so the
     * listener must not be null.
     */
    private void animateButtonOut(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        animation.setAnimationListener(listener);
        if (bottomButton.getVisibility() == View.VISIBLE) {
            bottomButton.startAnimation(animation);
        } else {
            listener.onAnimationEnd(animation);
        }

        bottomButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A win shows only the first credited item; its quantity text loses its old spans and is made
     * 1.5 times larger, bold and recoloured before it fills the prize slot of the win phrase.
     */
    private void setWinLoseText(List<StoreCommodity> creditedItems) {
        if (creditedItems != null && creditedItems.size() > 0) {
            winMomentText1.setText(R.string.congratulations_excl);
            StoreCommodity item =creditedItems.get(0);

            TitleSubtitle prizeText = item.getQuantityText().clearSpans(true, true);
            prizeText.applySpan(new RelativeSizeSpan(1.5f), null);
            prizeText.applySpan(new StyleSpan(Typeface.BOLD), null);
            prizeText.applySpan(new ForegroundColorSpan(Color.parseColor("#FFE632")), null);

            winMomentText2.setText(Res.phrase(R.string.dialog_scratcher_win_moment_win)
                                                        .put("prize", prizeText.getText(1))
                                                      .format());
        } else {
            winMomentText1.setText(R.string.try_again_excl);
            winMomentText2.setText(R.string.dialog_scratcher_win_moment_sorry);
        }
    }

    /**
     * Switches the bottom button between play-again and get-more, so it has to run whenever the
     * count may change; zero and negative counts both give get-more.
     */
    private void setScratcherCount(int count) {
        scratcherCount.setText(""+count);

        if (count > 0) {
            bottomButton.setBackgroundResource(R.drawable.scratcher_button_tickets_play_again_states);
            bottomButton.setOnClickListener(playAgainListener);
            bottomButtonTextView.setText(R.string.play_again_excl);
        } else {
            bottomButton.setBackgroundResource(R.drawable.scratcher_button_tickets_get_more_states);
            bottomButton.setOnClickListener(getMoreListener);
            bottomButtonTextView.setText(R.string.get_more);
        }
    }

    private void onHelp() {
        Helpshift.showSingleFAQ(getActivity(), HShift.QUESTION_SCRATCHERS, HShift.getConfig());
    }

    /**
     * Receives inventory change events while registered, keeping the count and the button current
     * when the inventory changes.
     */
    public void onEventMainThread(InventoryChangeEvent inventoryChangeEvent) {
        setScratcherCount(delegate.getScratcherCount());
    }

    /**
     * The setters return this so a caller can chain them while building the dialog, as
     * ScratcherManager does.
     */
    public ScratcherDialog setCyderoPurchasingManager(GenericPurchasingManager cyderoPurchasingManager) {
        this.cyderoPurchasingManager = cyderoPurchasingManager;
        return this;
    }

    public ScratcherDialog setExternalPurchasingManager(GenericPurchasingManager externalPurchasingManager) {
        this.externalPurchasingManager = externalPurchasingManager;
        return this;
    }
    
    public ScratcherDialog setDelegate(ScratcherDialogDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Listeners stay for the fragment's lifetime; none is ever removed.
     */
    public ScratcherDialog addOnDismissListener(OnDismissListener onDismissListener){
        onDismissListeners.add(onDismissListener);
        return this;
    }
}
