/*
 * Base class for purchasing backends. Subclasses supply initialize, destroy, restorePurchases and
 * onPurchaseCredited, and this class handles analytics, the IAP context mask and crediting on the
 * game server. purchase calls onPurchase, which stores a pending Payment analytics event. Later,
 * submitReceipt sends the store receipt to the server; the response handler updates inventory,
 * sends local broadcasts and calls onPurchaseCredited, then logs the pending event as success or
 * failure and clears it. These steps share the context bitmask and the pending event as instance
 * state.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;
import com.renvifen.core.purchasing.vendor.StorePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.List;

import timber.log.Timber;

public abstract class GenericPurchasingManager
{
    private static final String TAG = GenericPurchasingManager.class.getCanonicalName();

    protected OnInitializedListener onInitializedListener;

    /**
     * Bitmask of IapContext values; it starts at the value of NONE and here only grows through
     * setContext.
     */
    private int context = Enums.IapContext.NONE.getValue();
    /**
     * Pending payment event, created by onPurchase and cleared once it is logged.
     */
    private StandardEvents.Payment event;


    public interface OnInitializedListener
    {
        void onInitialized(GenericPurchasingManager gpm);
    }

    abstract public void initialize(Activity context, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener iapListener);
    abstract public void destroy();
    abstract public void restorePurchases();
    abstract protected void onPurchaseCredited(String rawReceipt, List<StoreCommodity> purchases);

    /**
     * Any denomination other than Dollar gets a new CyderoPurchasingManager, and Dollar gets the
     * default store manager; each call returns a new instance.
     */
    public static GenericPurchasingManager getDefaultPurchasingManagerForCommodity(StoreCommodity commodity)
    {
        if (!commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar))
        {
            return new CyderoPurchasingManager();
        }
        else {
            return getDefaultPurchasingManager();
        }
    }

    public static GenericPurchasingManager getDefaultPurchasingManager()
    {
        return new StorePurchasingManager();
    }

    protected void onPurchase(StoreCommodity storeItem) {
        event = new StandardEvents.Payment();
        // Scales the price by 100, and the int cast truncates toward zero, so a price of 1.5 gives
        // 150.
        event.amountUs = (int) (100.0F * storeItem.getPrice());
        event.storeSku = storeItem.getIapSku();
        event.gameSku = storeItem.getIapSku();
        // The Payment event and the PurchaseInitiated log both use the source of the IapContext
        // that fromValue maps the current mask to.
        event.context = Enums.IapContext.fromValue(context).getSource();
        Application.getAnalytics().log(new DiceEvents.PurchaseInitiated(Enums.IapContext.fromValue(context)
                .getSource()));
    }

    /**
     * In this class, purchase only starts the pending analytics event through onPurchase.
     */
    public void purchase(StoreCommodity storeItem) {
        onPurchase(storeItem);
    }

    public void setContext(Enums.IapContext iapContext) {
        // ORs rather than assigns, so repeated calls keep earlier bits; nothing here clears them.
        this.context |= iapContext.getValue();
    }

    public int getContext() {
        return context;
    }

    public void submitReceipt(Enums.Store store, String receipt, String signature, String storeUserId) {
        // Uses the instance mask; the five-argument form lets a caller send a different mask,
        // which the failure handler checks for RESTORE_PURCHASE.
        submitReceipt(store, receipt, signature, storeUserId, context);
    }

    public void submitReceipt(Enums.Store store, String receipt, String signature, String storeUserId, int context) {

        V3PurchaseCreateRequest purchaseRequest = new V3PurchaseCreateRequest(store, receipt, signature, storeUserId);
        purchaseRequest.setContext(context);

        // Submit to game server
        APIAsyncClient.run(purchaseRequest.toAPIRequest(), getV3PurchaseListener(purchaseRequest));
    }

    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> getV3PurchaseListener(final V3PurchaseCreateRequest request) {
		// The TypeToken keeps the generic type, so the handler can parse the body as
		// APIResponse<V3PurchaseCreateResponse>.
		return new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(new TypeToken<APIResponse<V3PurchaseCreateResponse>>(){})
        {
            @Override
            public void onFailure(APIResponse<V3PurchaseCreateResponse> errorResponse)
            {
                // Error code 15001 with data is handled as a receipt the server already credited,
                // so the returned purchases still go to onPurchaseCredited. The already-credited
                // error is shown first only when the request's context does not match the
                // RESTORE_PURCHASE mask. The failure is logged in both cases.
                if (errorResponse != null && errorResponse.getError() != null && errorResponse.getError().getCode() == 15001 && errorResponse.getData() != null)
                {
                    if (Enums.IapContext.RESTORE_PURCHASE.matchesMask(request.getContext())) {
                        Timber.d("Not restoring purchase");
                        onPurchaseCredited(request.getStoreReceiptData(), errorResponse.getData().getPurchases());
                    } else {
                        GenericPurchasingManager.this.onError(R.string.flow_purchasing_error_already_credited);
                        onPurchaseCredited(request.getStoreReceiptData(), errorResponse.getData().getPurchases());
                    }
                    logPurchaseAnalyticsFailure(errorResponse.getErrorMessage());
                }
                else
                {
                    // Any other failure, including a null response, shows the crediting error and
                    // reports an inventory change error through onError.
                    GenericPurchasingManager.this.onError(R.string.flow_purchasing_error_crediting);
                    logPurchaseAnalyticsFailure("Unknown error received from game server");
                }
            }

            @Override
            public void onSuccess(int statusCode, APIResponse<V3PurchaseCreateResponse> response)
            {
                if (response != null)
                {
                    V3PurchaseCreateResponse purchaseResponse = response.getData();
                    if (purchaseResponse != null)
                    {
                        // Broadcasts go out before inventory is updated. Each returned line item
                        // and gift is then written to InventoryManager, and one change
                        // notification follows before the subclass hook runs.
                        fireCommodityPurchasedBroadcast(purchaseResponse.getPurchases());

                        for (InventoryLineItem lineItem : purchaseResponse.getInventory())
                        {
                            InventoryManager.setLineItem(lineItem);
                        }

                        for (InventoryLineItem gift : purchaseResponse.getGifts())
                        {
                            InventoryManager.setGift(gift);
                        }

                        InventoryManager.notifyInventoryChanged();
                        onPurchaseCredited(request.getStoreReceiptData(), purchaseResponse.getPurchases());
                        logPurchaseAnalyticsSuccess();
                        // Returns so the success path does not fall through to the failure
                        // handling below.
                        return;
                    }
                }

                // A null response or null data goes through onFailure, which logs and clears the
                // pending event; the next call then logs a second, new failure event with this
                // message.
                this.onFailure(response);
                logPurchaseAnalyticsFailure("Got null purchase validation response from server");
            }
        };
    }

    /**
     * Sends one local broadcast per purchase, carrying its category key and commodity key, to
     * receivers registered with LocalBroadcastManager in this app.
     */
    private void fireCommodityPurchasedBroadcast(List<StoreCommodity> purchases) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
        for (StoreCommodity purchase : purchases)
        {
            Intent intent = new Intent("com.renvifen.core.purchasing.action.commoditypurchased");

            intent.putExtra("com.renvifen.core.purchasing.commoditycategory", purchase.getCategoryKey().getKey());
            intent.putExtra("com.renvifen.core.purchasing.action.commoditykey", purchase.getCommodityKey().getKey());

            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void onError(String string)
    {
        SafeToast.show(string, Toast.LENGTH_LONG);
        // Shows the message as a long toast and tells InventoryManager that the change failed.
        InventoryManager.notifyInventoryChangeError();
    }

    protected void onError(int resId)
    {
        onError(Application.getContext().getString(resId));
    }

    protected void logPurchaseAnalyticsSuccess()
    {
        // A blank Payment is used when no purchase was started on this instance, for example when
        // a receipt is submitted without purchase being called first.
        if (event == null)
        {
            event = new StandardEvents.Payment();
        }

        event.success = true;
        Application.getAnalytics().log(event);
        // Cleared after logging so the next purchase starts a new event and this one is not logged
        // twice.
        event = null;
    }

    protected void logPurchaseAnalyticsFailure(String error)
    {
        if (event == null)
        {
            event = new StandardEvents.Payment();
        }

        event.success = false;
        event.error = error;
        Application.getAnalytics().log(event);
        event = null;
    }
}
