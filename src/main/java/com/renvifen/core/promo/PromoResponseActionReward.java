/*
 * Redeems an offer code as a promo response. init copies the redemption code from the DTO. run
 * starts the redemption through OfferDataSource, shows a spinner and returns at once. Later the
 * success or failure callback hides the spinner, shows the outcome and tells PromoController the
 * response is complete.
 */
package com.renvifen.core.promo;

import android.app.Activity;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.jarcore.offers.datasource.OfferDataSource;
import com.renvifen.jarcore.offers.datasource.V2OfferPostResponseDto;

public class PromoResponseActionReward extends PromoResponseAction {
	@SuppressWarnings("unused")
	private static final String TAG = PromoResponseActionReward.class.getCanonicalName();
	private String offerRedemptionCode;

	@Override
	protected void init(PromoMessage pm, V3PromoResponseDto dto) throws ExceptionPromo {
		this.offerRedemptionCode = dto.actionParams.offerRedemptionCode;
	}

	@Override
	public boolean run(final Activity activity) throws ExceptionPromo {
		// The activity is cast to BaseActivity here and in both callbacks, so run needs a
		// BaseActivity.
		OfferDataSource.redeemOfferCode(offerRedemptionCode, new OfferDataSource.OfferListener() {
			@Override
			public void onOfferRedeemed(V2OfferPostResponseDto offer) {

				((BaseActivity) activity).hideSpinner();
				OfferDataSource.defaultSuccessNotification(offer);
				PromoController.responseComplete(activity);
			}

			@Override
			public void onOfferFailed(String why) {
				((BaseActivity) activity).hideSpinner();
				OfferDataSource.toastFailure();
				PromoController.responseComplete(activity);
			}
		});
		((BaseActivity) activity).showSpinner("Redeeming...");

		// indicate that we started a transaction
		return true;
	}

}
