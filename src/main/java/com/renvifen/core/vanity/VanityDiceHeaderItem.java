/*
 * One header slot that shows a die's name and large thumbnail and reports taps to a
 * VanityItemCellClickListener. setVanityDice stores the die and listener, then fills the views
 * through update.
 */
package com.renvifen.core.vanity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.content.Content;
import com.renvifen.yahtzee.R;

public class VanityDiceHeaderItem extends LinearLayout {

    private VanityItem mVanityDice;
    private VanityItemCellClickListener mListener;
    private TextView name;
    private ImageView image;

    public VanityDiceHeaderItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        View.inflate(getContext(), R.layout.vanity_dice_featured_item, this);
        name = (TextView) findViewById(R.id.featured_dice_name);
        image = (ImageView) findViewById(R.id.featured_dice_image);
    }

    public void setVanityDice(VanityItem vanityDice, VanityItemCellClickListener listener) {
        mVanityDice = vanityDice;
        mListener = listener;
        update();
    }

    private void update() {
        // Until a die is set, the slot keeps its layout defaults and has no click listener, so
        // empty slots ignore taps.
        if (mVanityDice == null || name == null || image == null) return;
        name.setText(mVanityDice.getName());
        // The thumbnail is fetched only when Content reports content for the key; otherwise the
        // image keeps its layout default.
        if (Content.hasContent(mVanityDice.getCommodityKey())) {
            Picasso.with(getContext()).load(Content.getContentDto(mVanityDice.getCommodityKey()).getThumbnailLargeUrl()).into(image);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a null listener makes taps do nothing.
                if (mListener != null) mListener.onClick(mVanityDice);
            }
        });
    }

}
