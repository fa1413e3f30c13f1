/*
 * Shows one store commodity as a checkable row whose Checkable contract is forwarded to an inner
 * check box. It fills in only the price, quantity, image, sale banner and discount banner. Child
 * views are looked up in onFinishInflate, so every setter relies on inflation having finished.
 * Title, text banner, purchase button state and preview action are ignored, and getPurchaseButton
 * returns null; buying goes through the fragment's Buy button instead.
 */
package com.renvifen.core.store.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.store.StoreCommodityView;
import com.renvifen.yahtzee.R;

public class CheckableView extends StoreCommodityView implements Checkable {

    Checkable checkable;
    TextView quantity;
    ImageView image;
    TextView price;

    private TextView discountBanner;
    private ImageView saleBanner;

    public CheckableView(Context context) {
        super(context);
    }

    public CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The checkBox view must implement Checkable, or this cast throws.
        this.checkable = (Checkable) super.findViewById(R.id.checkBox);
        this.quantity = (TextView) super.findViewById(R.id.quantity);
        this.image = (ImageView) super.findViewById(R.id.imageView);
        this.price = (TextView) super.findViewById(R.id.price);
        this.discountBanner = (TextView) super.findViewById(R.id.discountBanner);
        this.saleBanner = (ImageView) super.findViewById(R.id.saleBanner);
    }

    @Override
    public void setChecked(boolean checked) {
        // Forwarding lets anything that checks rows through the Checkable interface drive the
        // inner check box.
        checkable.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkable.isChecked();
    }

    @Override
    public void toggle() {
        checkable.toggle();
    }

    @Override
    protected void setPrice(String price) {
        this.price.setText(price);
    }

    @Override
    public void setSaleBanner(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
        this.saleBanner.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setDiscountBanner(boolean visible, CharSequence text) {
        // The text is set even when the banner is hidden.
        this.discountBanner.setText(text);
        this.discountBanner.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setTextBanner(boolean visible, CharSequence text) {
        // NO-OP
    }

    @Override
    public void setTitle(TitleSubtitle title) {
        // NO-OP
    }

    @Override
    public void setQuantity(TitleSubtitle quantity) {
        // set top text
        if (!model.isBundle() && CommodityKey.BonusRolls.equals(model.getCommodityKey())) {
            this.quantity.setText(quantity.applySpan(new RelativeSizeSpan(1.4f), null).getText(1));

        } else {
            this.quantity.setText(quantity.applySpan(new RelativeSizeSpan(1.4f), null).getText(2));
        }
    }

    @Override
    public void setImage(String url) {
        // Picasso loads the image asynchronously and fills the ImageView when it arrives.
        Picasso.with(getContext()).load(url).into(image);
    }

    @Override
    public void setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    @Override
    public View getPurchaseButton() {
        return null;  // this view has no purchase button
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState state) {
        // NO-OP
    }

    @Override
    public void setPreviewButtonAction(OnClickListener action) {
        // NO-OP
    }

}
