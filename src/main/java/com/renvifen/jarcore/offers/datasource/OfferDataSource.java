/*
 * Redeems an offer code with the server and turns the outcome into OfferListener callbacks.
 * redeemOfferCode sends the request asynchronously, and its handler passes the parsed data on
 * success or a message on failure or error. defaultSuccessNotification and toastFailure are
 * separate helpers that credit inventory with a toast, or show a failure toast.
 */
package com.renvifen.jarcore.offers.datasource;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.yahtzee.R;

public class OfferDataSource {

    private static final String TAG = OfferDataSource.class.getCanonicalName();

    public static void redeemOfferCode(final String code, final OfferListener listener) {

        APIRequest apiRequest = new V2OfferPostRequestDto(code).toAPIRequest();

        // The anonymous subclass keeps the generic argument, so the handler can parse the reply as
        // an APIResponse of V2OfferPostResponseDto.
        TypeToken<APIResponse<V2OfferPostResponseDto>> offerResponseDtoContainer
                = new TypeToken<APIResponse<V2OfferPostResponseDto>>() {};

        TypedAsyncHttpResponseHandler<V2OfferPostResponseDto> offerResponseHandler
                = new TypedAsyncHttpResponseHandler<V2OfferPostResponseDto>(offerResponseDtoContainer) {
            @Override
            public void onSuccess(APIResponse<V2OfferPostResponseDto> home) {
                V2OfferPostResponseDto offer = home.getData();
                listener.onOfferRedeemed(offer);
            }

            @Override
            public void onError(Throwable e) {
                // A thrown error gives a fixed text and no server message.
                listener.onOfferFailed("Failed");
            }

            @Override
            public void onFailure(APIResponse<V2OfferPostResponseDto> home) {
                // Uses the server's error message when both the response and its error exist;
                // otherwise a generic text.
                if (home != null && home.getError() != null) {
                    listener.onOfferFailed(home.getError().getMessage());
                } else {
                    listener.onOfferFailed("Redemption failed");
                }
            }
        };

        APIAsyncClient.run(apiRequest, offerResponseHandler);
    }

    public static void defaultSuccessNotification(V2OfferPostResponseDto offer) {
        InventoryLineItem lineItem;
        CharSequence rewardLabel;

        StoreCommodity commodity = offer.getCommodity();
        if (commodity == null) {
            // With no commodity, the amount is added to the currency line item, e.g. 10 held plus
            // amount 5 gives 15, and the label is built from the BonusRolls key for 5.
            lineItem = InventoryManager.getLineItem(Config.CURRENCY.getCommodityKey());
            lineItem.setQuantity(lineItem.getQuantity() + offer.getAmount());

            int amount = offer.getAmount();
            rewardLabel = CommodityKey.BonusRolls.getQuantString(amount);
        } else {
            int amount = offer.getAmount();
            // A commodity with a key uses that key's line item and label; without one it is looked
            // up by id and labelled as the amount, a space and its name.
            if (commodity.getCommodityKey() != null) {
                lineItem = InventoryManager.getLineItem(commodity.getCommodityKey());
                rewardLabel = commodity.getCommodityKey().getQuantString(amount);
            } else {
                lineItem = InventoryManager.getCommodity(commodity.getCommodityId());
                rewardLabel = amount + " " + commodity.getName();
            }
            // Here the quantity added is the commodity's own quantity, while the label uses the
            // offer amount.
            lineItem.setQuantity(lineItem.getQuantity() + commodity.getQuantity());
        }
        // The line item is written back before the change is announced, so anything notified reads
        // the new quantity.
        InventoryManager.setLineItem(lineItem);
        InventoryManager.notifyInventoryChanged();
        SafeToast.showLong(Res.phrase(R.string.flow_offer_you_just_earned).put("reward", rewardLabel).format());
    }

    public static void toastFailure() {
        SafeToast.show(R.string.flow_offer_reward_fail, Toast.LENGTH_LONG);

    }

    public interface OfferListener {
        void onOfferRedeemed(V2OfferPostResponseDto offerResponse);
        void onOfferFailed(String errorMessage);
    }

}
