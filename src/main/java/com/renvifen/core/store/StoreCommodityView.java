/*
 * Abstract row view for one StoreCommodity. Subclasses supply the concrete widgets through
 * abstract setters, and setModel maps the model onto them: banners, quantity, title, price, the
 * asynchronously loaded image, the purchase button state and the preview action. The preview
 * action is set only if setStoreFragment was called before setModel, because it needs the
 * fragment's activity and its bundle dialog.
 */
package com.renvifen.core.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.ShadowedLinearLayout;

import timber.log.Timber;

public abstract class StoreCommodityView extends ShadowedLinearLayout implements Populatable<StoreCommodity> {
    /**
     * Passed to setPurchaseButtonState; subclasses decide how each value is shown.
     */
    public enum PurchaseButtonState {
        DEFAULT, DISABLED, INVISIBLE, HIGHLIGHTED
    }

    /**
     * Layout id stored for subclasses; this class only gets and sets it.
     */
    protected int layout;
    /**
     * The commodity currently bound to this view. The image callback compares against it to drop
     * stale loads.
     */
    protected StoreCommodity model;
    private StoreFragment storeFragment;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public StoreCommodityView(Context context) {
        super(context);
    }

    public StoreCommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public StoreCommodityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract View getPurchaseButton();

    public abstract void setSaleBanner(boolean visible);

    public abstract void setTextBanner(boolean visible, CharSequence text);

    public abstract void setDiscountBanner(boolean visible, CharSequence text);

    public abstract void setPurchaseButtonState(PurchaseButtonState state);

    public abstract void setImage(String urlString);

    public abstract void setImage(Drawable drawable);

    public abstract void setTitle(TitleSubtitle model);

    public abstract void setQuantity(TitleSubtitle model);

    protected abstract void setPrice(String price);

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    @Override
    public void setModel(final StoreCommodity model) {
        this.model = model;

        // model must be non-null; every step below dereferences it.
        setSaleBanner(this.model.isOnSale());
        // The text banner is shown only when banner text exists.
        setTextBanner(this.model.getBannerText() != null, this.model.getBannerText());
        // Example: an increase of 0 hides the discount banner, while any positive increase shows
        // it with getIncreaseText.
        setDiscountBanner(this.model.getIncrease() > 0, this.model.getIncreaseText());


        setQuantity(this.model.getQuantityText());
        this.setTitle(this.model.getTitle());
        this.setPrice(model.getPurchaseButtonText());

        // The drawable may arrive after a recycled view has been rebound to another commodity. In
        // that case this.model no longer equals the captured model, and the image is discarded
        // instead of overwriting the newer row.
        model.getDrawable(new StoreCommodity.CommodityImageListener() {
            public void onDrawableLoaded(Drawable drawable) {
                if (StoreCommodityView.this.model == model) {
                    StoreCommodityView.this.setImage(drawable);
                }
            }
        });

        this.setPurchaseButtonState(this.model.getPurchaseButtonState());

        try {
            // Without a fragment this whole block is skipped, and setPreviewButtonAction is not
            // called.
            if (storeFragment != null) {
                View.OnClickListener previewButtonAction = this.model.getPreviewButtonAction(storeFragment.getCheckedActivity());
                // A bundle with no preview action of its own falls back to opening the bundle
                // dialog on the fragment.
                if (previewButtonAction == null && this.model.isBundle()) {
                    previewButtonAction = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reads this.model when the click happens, so the dialog shows
                            // whatever commodity is bound at that moment.
                            storeFragment.displayBundleDialog(StoreCommodityView.this.model);

                        }
                    };
                }
                this.setPreviewButtonAction(previewButtonAction);
            }
        } catch (BaseFragment.FragmentException e) {
            // Reached when the fragment's checked activity can't be obtained; the preview action
            // is then left unset.
            Timber.e(e, "TEXT");
        }
    }

    public abstract void setPreviewButtonAction(OnClickListener model);

    public void setStoreFragment(StoreFragment storeFragment) {
        this.storeFragment = storeFragment;
    }
}
