/*
 * Turns purchasing outcomes into short toasts: a notice when purchasing is unsupported, custom or
 * generic success messages, and error and cancel messages.
 */
package com.renvifen.core.purchasing;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.purchasing.api.CommodityStringParser;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.yahtzee.R;

import java.util.List;

public class DefaultPurchasingListener extends GenericPurchasingListener
{
    private static final String TAG = DefaultPurchasingListener.class.getCanonicalName();

    @Override
    public void onPurchasingSupported(boolean supported)
    {
        if (!supported)
        {
            SafeToast.show(R.string.flow_purchasing_not_supported, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(List<StoreCommodity> purchases)
    {
        // Tracks whether any purchase carried its own message, so the generic success toast
        // appears only when none did, including for an empty list.
        boolean customToastShown = false;
        for (StoreCommodity purchase : purchases)
        {

            String toast = Application.getContext().getString(R.string.flow_purchasing_success);

            CommodityPurchaseMessageMetaData meta = purchase.getMetadataAs(CommodityPurchaseMessageMetaData.class);
            String messageKey = meta.getMessage();
            // A message key is expanded first by the application's string processor and then by a
            // CommodityStringParser bound to this purchase, giving one toast per purchase that has
            // a key.
            if (messageKey != null)
            {
                String message = Application.getInstance().getStringProcessor().process(messageKey);
                toast = new CommodityStringParser(purchase).process(message);
                SafeToast.show(toast, Toast.LENGTH_SHORT);
                customToastShown = true;
            }
        } if(!customToastShown) {
            SafeToast.show(R.string.flow_purchasing_success, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onError()
    {
        Toast.makeText(Application.getContext(), R.string.flow_purchasing_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(final int responseCode, final String debugMessage)
    {
        // Shows the debug message text directly; responseCode is not used.
        Toast.makeText(Application.getContext(), debugMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel()
    {
        Toast.makeText(Application.getContext(), R.string.flow_purchasing_canceled, Toast.LENGTH_SHORT).show();
    }
}
