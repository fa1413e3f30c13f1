/*
 * A row of equal-width die slots under a title, shown above the dice list. Tapping a slot opens
 * the detail dialog over the whole item list, with the tapped die selected.
 */
package com.renvifen.core.vanity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.yahtzee.R;

import java.util.List;

public class VanityDiceHeader extends LinearLayout implements VanityItemCellClickListener {

    private LinearLayout headerItemWrapper;
    private TextView headerText;
    private long userId;
    private List<VanityItem> vanityItems;

    public VanityDiceHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.vanity_dice_header, this);
        setOrientation(VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);

        headerItemWrapper = (LinearLayout) findViewById(R.id.header_dice_wrapper);
        headerText = (TextView) findViewById(R.id.headerText);
    }

    /**
     * Adds limit slots of equal weight so their widths stay even; slots past the list's end stay
     * blank. For example, two featured dice with limit 3 give three slots, the last one blank. The
     * full list is kept for the dialog even when it holds more items than slots, and each call
     * appends slots without removing earlier ones.
     */
    public void setItems(final List<VanityItem> vanityItems, int limit, long userId) {
        this.vanityItems = vanityItems;
        this.userId = userId;
        for (int itemCount = 0; itemCount < limit; itemCount++) {
            VanityDiceHeaderItem newItem = new VanityDiceHeaderItem(getContext());
            newItem.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            headerItemWrapper.addView(newItem);
            if (itemCount < vanityItems.size()) {
                newItem.setVanityDice(vanityItems.get(itemCount), this);
            }
        }
    }

    public void setTitle(String title) {
        this.headerText.setText(title);
    }

    @Override
    public void onClick(VanityItem vanityItem) {
        VanityDiceDetailDialog.show((BaseActivity) getContext(), userId, vanityItems, vanityItem);
    }

}
