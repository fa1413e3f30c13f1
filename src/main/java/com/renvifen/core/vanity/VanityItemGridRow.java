/*
 * Lays out one row of the vanity dice grid from a VanityDiceRowData. It reuses existing child
 * cells and inflates new ones as needed, and it opens the detail dialog when any of its cells is
 * clicked.
 */
package com.renvifen.core.vanity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

public class VanityItemGridRow extends ShadowedLinearLayout implements Populatable<VanityDiceRowData>, VanityItemCellClickListener {
	private VanityDiceRowData vanityDiceRowData;

	public VanityItemGridRow(Context context) {
		super(context);
	}

	public VanityItemGridRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VanityItemGridRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setModel(VanityDiceRowData vanityDiceRowData) {
		this.vanityDiceRowData = vanityDiceRowData;

		for(int x = 0; x < vanityDiceRowData.getNumColumns(); x++) {
			// Columns past the row's items get null and show as empty slots; for example, 4
			// columns with 2 items leave cells 2 and 3 empty.
			VanityItem item = vanityDiceRowData.getVanityItemsForRow().size() > x ? vanityDiceRowData.getVanityItemsForRow().get(x) : null;
			View child = getChildAt(x);

			// Existing children are reused across rebinds; children beyond numColumns are left
			// untouched.
			if(child == null) {
				child = LayoutInflater.from(getContext()).inflate(R.layout.vanity_dice_grid_cell_2, this, false);
				addView(child);
			}

			((VanityItemGridCell)child).setItemAndUserId(item, vanityDiceRowData.getUserId(), this);
		}
	}

	@Override
	public void onClick(VanityItem item) {
		// The context must be a BaseActivity. The dialog receives the whole group's items along
		// with the clicked one.
		VanityDiceDetailDialog.show((BaseActivity) getContext(), vanityDiceRowData.getUserId(), vanityDiceRowData.getVanityItemsForGroup(), item);
	}
}
