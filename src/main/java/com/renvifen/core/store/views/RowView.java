/*
 * Shows a store commodity as a row with a name on the left, a quantity on the right, an image and
 * a price button. RowViewProvider picks one of two row layouts per item through the app's
 * commodity parser. setModel sends a commodity with the footer SKU to a footer rendering that
 * shows only the right text. Any other commodity first has its default visibility restored, has
 * its price button hidden when its price is not positive, and then goes to the base class to
 * populate. Rows are recycled, so resetView must undo per-item hiding before reuse.
 */
package com.renvifen.core.store.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.store.StoreCommodityView;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class RowView extends StoreCommodityView {

    private static final String TAG = RowView.class.getCanonicalName();

    protected TextView leftText;
    protected TextView rightText;
    protected ImageView imageView;
    protected TextView priceButton;
    protected LinearLayout shiftingButton;

    public RowView(Context context) {
        super(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.leftText = (TextView) super.findViewById(R.id.name);
        this.rightText = (TextView) super.findViewById(R.id.quantity);
        this.imageView = (ImageView) super.findViewById(R.id.imageView);
        this.priceButton = (TextView) super.findViewById(R.id.commodityPriceButton);
        this.shiftingButton = (LinearLayout) super.findViewById(R.id.shiftingButton);
    }

    @Override
    public void setModel(StoreCommodity model) {
        // A sentinel SKU marks the footer entry; this branch never calls super.setModel, so the
        // base population does not run for it.
        if ("FOOTER_COMMODITY_STRING".equals(model.getSku())) {
            setupFakeFooterItem(model);
        } else {
            // Reset comes first so a row recycled from a footer or free item gets its views back
            // before this item decides what to hide.
            resetView();
            setVariantSpecific(model);
            super.setModel(model);
        }
    }

    private void setVariantSpecific(StoreCommodity model) {
        // A price of 0 or below hides the price button entirely, for example for a free commodity.
        if (model.getPrice() <= 0) {
            asListEntry();
        }
    }

    public void resetView() {
        imageView.setVisibility(VISIBLE);
        priceButton.setVisibility(VISIBLE);
        leftText.setVisibility(VISIBLE);
        // Restores the normal style on the right text, keeping its current typeface.
        rightText.setTypeface(rightText.getTypeface(), Typeface.NORMAL);
    }

    @Override
    protected void setPrice(String price) {
        priceButton.setText(price);
    }

    @Override
    public View getPurchaseButton() {
        return shiftingButton;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState state) {
        // Only INVISIBLE and DISABLED change anything; any other state leaves the button as it is.
        switch (state) {
            case INVISIBLE:
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used by
                // asListEntry.
                priceButton.setVisibility(INVISIBLE);
                break;
            case DISABLED:
                priceButton.setClickable(false);
                break;
        }
    }

    @Override
    public void setPreviewButtonAction(OnClickListener action) {
        // NO-OP
    }

    public void asListEntry() {
        // GONE removes the button's space, so the row reads as a plain list entry.
        priceButton.setVisibility(GONE);
    }

    private void setupFakeFooterItem(StoreCommodity model) {

        // Hides the name, price and image so only the right text remains.
        leftText.setVisibility(GONE);
        priceButton.setVisibility(GONE);
        imageView.setVisibility(GONE);

        TitleSubtitle text = model.getTitle();

        // A grey colour and a 1.4 size go on the primary part; setRightText then adds its own size
        // and bold spans on top.
        text.applySpan(new ForegroundColorSpan(Color.rgb(83, 83, 83)), null);
        text.applySpan(new RelativeSizeSpan(1.4f), null);
        setRightText(text);
    }

    @Override
    public void setSaleBanner(boolean visible) {
        // NO-OP
    }

    @Override
    public void setDiscountBanner(boolean visible, CharSequence text) {
        // NO-OP
    }

    @Override
    public void setTextBanner(boolean visible, CharSequence text) {
        // NO-OP
    }

    @Override
    public void setTitle(TitleSubtitle title) {
        // The title goes to the left text view and the quantity to the right one.
        this.setLeftText(title);
    }

    @Override
    public void setQuantity(TitleSubtitle quantity) {
        this.setRightText(quantity);
    }

    private void setCenterText(TitleSubtitle text) {
        if (!model.isBundle()) {
            text = new TitleSubtitle(text, (String) null);
        }

        text.applySpan(new RelativeSizeSpan(1.5f), new RelativeSizeSpan(.8f));
        text.applySpan(new StyleSpan(Typeface.BOLD), null);
        rightText.setText(text.getText());
    }

    /**
     * The primary part is enlarged to 1.2 and the secondary part stays at 1.0.
     */
    public static RelativeSizeSpan getSizeSpan(boolean secondary) {
        return new RelativeSizeSpan(secondary ? 1f : 1.2f);
    }

    public void setLeftText(final TitleSubtitle text) {
        // The left text bolds its primary part.
        text.applySpan(getSizeSpan(false), getSizeSpan(true));
        text.applySpan(new StyleSpan(Typeface.BOLD), null);
        leftText.setText(text.getText());
    }

    public void setRightText(final TitleSubtitle text) {
        text.applySpan(getSizeSpan(false), getSizeSpan(true));
        // The right text bolds its secondary part instead, the reverse of the left text's
        // emphasis.
        text.applySpan(null, new StyleSpan(Typeface.BOLD));
        rightText.setText(text.getText());
    }

    /**
     * These CharSequence overloads set the text as given, with no spans added.
     */
    public void setLeftText(final CharSequence text) {
        leftText.setText(text);
    }

    public void setRightText(final CharSequence text) {
        rightText.setText(text);
    }

    @Override
    public void setImage(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
    }

    @Override
    public void setImage(String url) {
        Picasso.with(getContext()).load(url).into(imageView);
    }

    /**
     * Public overload that writes the same price button as the protected String version.
     */
    public void setPrice(final CharSequence price) {
        this.priceButton.setText(price);
    }

    /**
     * Supplies RowView instances to the model-driven adapter and resets each one when it is
     * recycled.
     */
    public static class RowViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, RowView> {
        @Override
        public RowView reset(RowView view) {
            // Restoring default visibility here keeps a recycled row from carrying over a previous
            // item's hidden views.
            view.resetView();
            return view;
        }

        @Override
        protected List<Integer> defineLayouts() {
            // Both row layouts are declared here; getLayout chooses between them per item.
            return Arrays.asList(
                    R.layout.fragment_store_commodity_row,
                    R.layout.fragment_store_commodity_row_no_image
            );
        }

        @Override
        public int getLayout(StoreCommodity item) {
            // The choice comes from the commodity parser held by the Application singleton.
            return Application.getInstance().getStoreCommodityParser().getRowLayout(item);
        }
    }
}
