/*
 * Square image cell that shows one vanity item's thumbnail in a grid. It draws a "new" corner tab
 * and a "time limited" bottom tab over the image, and a background indicator while the item is
 * equipped. onFinishInflate creates the tab drawables, onMeasure sets their bounds and onDraw
 * paints them, so the cell must be inflated from XML before it is measured. setItemAndUserId binds
 * an item, or null for an empty slot, and recomputes the markers.
 */
package com.renvifen.core.vanity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.BottomTabDrawable;
import com.renvifen.core.widgets.CornerTabDrawable;
import com.renvifen.yahtzee.R;

public class VanityItemGridCell extends ImageView implements Checkable {
	private VanityItem vanityItem;
	private boolean equipped;
	private Drawable newDrawable;
	private boolean newItem;
	private Drawable limitedTimeDrawable;
	private boolean limitedTime;

	public VanityItemGridCell(Context context) {
		super(context);
	}

	public VanityItemGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VanityItemGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VanityItemGridCell(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		int radius = Utils.pixelsFromDp(10);
		this.newDrawable = new CornerTabDrawable().withText(Res.capsString(R.string.new_str, 1)).withRadius(radius);
		this.limitedTimeDrawable = new BottomTabDrawable().withText(Res.capsString(R.string.time_limited, 1)).withRadius(0, 0, radius, radius);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the cell square, and 5dp is then added
		// to the height; for example, a 100px-wide cell measures 100px by 100px plus 5dp.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + Utils.pixelsFromDp(5));

		int sideMargin = Utils.pixelsFromDp(6);
		int topMargin = Utils.pixelsFromDp(5);
		int top = getPaddingTop();
		int left = getPaddingLeft();
		newDrawable.setBounds(
				left + sideMargin,
				top + topMargin,
				left + sideMargin + newDrawable.getIntrinsicWidth(),
				top + topMargin + newDrawable.getIntrinsicHeight());
		// The bottom tab is 12dp tall and ends 5dp above the bottom padding. It spans the width
		// minus 6dp on each side.
		limitedTimeDrawable.setBounds(
				left + sideMargin,
				getMeasuredHeight() - getPaddingBottom() - topMargin - Utils.pixelsFromDp(12),
				getMeasuredWidth() - getPaddingRight() - sideMargin,
				getMeasuredHeight() - getPaddingBottom() - topMargin);
	}

	public void setItemAndUserId(final VanityItem vanityItem, final long userId, final VanityItemCellClickListener onClickListener) {
		this.vanityItem = vanityItem;
		// A null item shows an empty slot, and disabling the view stops the previously set click
		// listener from firing.
		if(vanityItem == null) {
			setChecked(false);
			setEnabled(false);
			newItem = false;
			limitedTime = false;
			setImageResource(R.drawable.vanity_dice_empty);
			invalidate();
		} else {
			// The new, limited-time and equipped markers appear only when userId matches the
			// stored user id, so another user's grid shows none of them. Limited-time also
			// requires that the item is still locked.
			newItem = Preferences.getInstance().getUserId() == userId && VanityItemManager.getInstance().isItemNew(vanityItem);
			limitedTime = Preferences.getInstance().getUserId() == userId
					&& VanityItemManager.getInstance().isItemLimitedTime(vanityItem)
					&& !VanityItemManager.getInstance().isItemUnlocked(vanityItem);
			setEnabled(true);
			setChecked(Preferences.getInstance().getUserId() == userId && VanityItemManager.getInstance().isItemEquipped(VanityDomain.VanityDice, vanityItem));
			final ContentDto contentDto = Content.getContentDto(vanityItem.getCommodityKey());

			if(contentDto != null) {
				Picasso.with(getContext()).load(contentDto.getThumbnailLargeUrl()).into(this, new Callback() {
					@Override
					public void onSuccess() {
						//Make sure we're still bound to the same VanityItem
						if(VanityItemGridCell.this.vanityItem == null || !contentDto.getItem().equals(VanityItemGridCell.this.vanityItem.getCommodityKey())) {
							setImageResource(R.drawable.vanity_dice_empty);
							newItem = false;
							limitedTime = false;
							invalidate();
						}
					}

					@Override
					public void onError() {
					}
				});
			} else {
				// Cancels any earlier load still aimed at this view, so it cannot overwrite the
				// placeholder.
				Picasso.with(getContext()).cancelRequest(this);
				setImageResource(R.drawable.vanity_dice_empty);
			}

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListener.onClick(vanityItem);
				}
			});
			invalidate();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// The checked state means the item is equipped, and it is shown through the background.
		equipped = checked;

		if(checked) {
			setBackgroundResource(R.drawable.vanity_dice_active_indicator);
		} else {
			Utils.setBackgroundMaintainPadding(this, 0);
		}
	}

	@Override
	public boolean isChecked() {
		return equipped;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(newItem) {
			newDrawable.draw(canvas);
		}
		if(limitedTime) {
			limitedTimeDrawable.draw(canvas);
		}
	}
}
