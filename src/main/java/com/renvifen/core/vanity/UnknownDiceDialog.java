/*
 * A dialog that looks up the die item from the commodity key in its arguments and loads the die's
 * large thumbnail into an image that stays hidden until the reveal. The button is wired to start
 * the reveal. Reveal plays staggered fade-and-grow animations over five placeholder dice, then
 * scales the real die in. When that last stage starts, the dialog becomes cancelable, shows the
 * item name and turns the button into one that equips the dice and dismisses. withCommodityKey
 * must be called before showing, because onViewCreated reads the key back from the arguments.
 */
package com.renvifen.core.vanity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.squareup.picasso.Picasso;
import com.renvifen.core.content.Content;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.yahtzee.R;

/**
 * A dialog to be shown when unlocking a pack of dice. It plays a reveal
 * animation over the unknown dice and then shows the die given by the
 * commodity key argument.
 */
public class UnknownDiceDialog
extends DialogFragment {
	private Button actionButton;
	private ImageView unknownDie1;
	private ImageView unknownDie2;
	private ImageView unknownDie3;
	private ImageView unknownDie4;
	private ImageView unknownDie5;
	private ImageView knownDie;
	private TextView messaging;
	private VanityItem item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate so it applies before the dialog window is built.
		setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vanity_dialog_unknown, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Blocks back and outside dismissal until the known die starts animating in, where it is
		// turned back on.
		setCancelable(false);

		// Reads the key that withCommodityKey stored. The key must also be present in the vanity
		// dice map, because item is dereferenced when its name is shown.
		CommodityKey commodityKey = CommodityKey.fromString(getArguments().getString("key.commodity_key"));
		item = VanityItemManager.getInstance().getAllVanityDice().get(commodityKey);

		actionButton = (Button) view.findViewById(R.id.button);
		unknownDie1 = (ImageView) view.findViewById(R.id.unknownDie);
		unknownDie2 = (ImageView) view.findViewById(R.id.unknownDie2);
		unknownDie3 = (ImageView) view.findViewById(R.id.unknownDie3);
		unknownDie4 = (ImageView) view.findViewById(R.id.unknownDie4);
		unknownDie5 = (ImageView) view.findViewById(R.id.unknownDie5);
		knownDie = (ImageView) view.findViewById(R.id.knownDie);
		messaging = (TextView) view.findViewById(R.id.text);

		// Loaded now, while the image is invisible, so the picture can be ready by the time the
		// reveal shows it.
		Picasso.with(view.getContext()).load(Content.getContentDto(commodityKey).getThumbnailLargeUrl()).into(knownDie);

		messaging.setText(R.string.fragment_store_mystery_dice_messaging);
		knownDie.setVisibility(View.INVISIBLE);
		actionButton.setText(R.string.reveal);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReveal();
			}
		});
	}

	private void onReveal() {
		// Hides the button so the reveal cannot be started a second time while it runs.
		actionButton.setVisibility(View.INVISIBLE);
		messaging.setText(R.string.randomizing);
		animateReveal();
	}

	// region Animation
	private void animateReveal() {
		// The randomizer's five staggered outs finish at 4 × 200 + 300 = 1100 ms. The sequential
		// set below starts the in animator only after that.
		Animator startAnimator = getRandomizer();
		Animator endAnimator = getInAnimator();

		endAnimator.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setCancelable(true);
				knownDie.setVisibility(View.VISIBLE);
				messaging.setText(item.getName());
				// Scales the current pixel size, so 20 px becomes 28 px. This listener starts once
				// per reveal, so the growth is applied once.
				messaging.setTextSize(TypedValue.COMPLEX_UNIT_PX, (messaging.getTextSize() * 1.4f));
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(R.string.equip_these_dice);
				// Replaces the reveal listener, so the button now equips the dice instead.
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VanityItemManager.getInstance().equipItem(VanityDomain.VanityDice, item, null);
						dismiss();
					}
				});
                // These fades run on their own, alongside the set's scale-in rather than as part
                // of it.
                ObjectAnimator.ofFloat(messaging, View.ALPHA, 0, 1).setDuration(600).start();
                ObjectAnimator.ofFloat(actionButton, View.ALPHA, 0, 1).setDuration(600).start();
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(startAnimator , endAnimator);
		set.start();
	}

	private Animator getRandomizer() {
		AnimatorSet randomizerAnimation = new AnimatorSet();
		randomizerAnimation.playTogether(getOutAnimator(unknownDie1, 0),
				getOutAnimator(unknownDie2, 1),
				getOutAnimator(unknownDie3, 2),
				getOutAnimator(unknownDie4, 3),
				getOutAnimator(unknownDie5, 4));

		return randomizerAnimation;
	}

	/**
	 * pos sets the stagger, a delay of pos × 200 ms. Die 0 starts at once and die 4 starts at 800
	 * ms. Each die then spends 300 ms growing to 1.46× while its alpha goes from 1 to 0.
	 */
	private Animator getOutAnimator(final View imageView, int pos) {
		float dist = 1.46f;
		Animator scaleX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1, dist);
		Animator scaleY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1, dist);
		Animator alpha = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1, 0);

        AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(300);
        set.setStartDelay(pos * 200);
		set.playTogether(scaleX, scaleY, alpha);
		set.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				imageView.setVisibility(View.VISIBLE);
				// Forces the view visible with zero alpha when the set starts; the alpha animator
				// then drives its opacity.
				imageView.setAlpha(0);
			}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves each placeholder invisible once its fade completes.
                imageView.setVisibility(View.INVISIBLE);
            }
		});

		return set;
	}

	/**
	 * Grows the known die from half size to full with an overshoot. No duration is set, so the
	 * animator default applies.
	 */
	private Animator getInAnimator() {
		float start = .5f;
		Animator scaleX = ObjectAnimator.ofFloat(knownDie, View.SCALE_X, start, 1f);
		Animator scaleY = ObjectAnimator.ofFloat(knownDie, View.SCALE_Y, start, 1f);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new OvershootInterpolator());
		set.playTogether(scaleX, scaleY);

		return set;
	}
	// endregion

	// region Factory
	public UnknownDiceDialog withCommodityKey(CommodityKey commodityKey) {
		Bundle args = new Bundle();
		args.putString("key.commodity_key", commodityKey.getKey());
		setArguments(args);

		return this;
	}
	// endregion
}
