/*
 * Response that opens the store screen through a deep link for one sku, read from the response
 * parameters at init; run returns whatever DeepLink.execute reports.
 */
package com.renvifen.core.promo;

import android.app.Activity;

import com.cydero.io.StringUtils;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.dispatch.DeepLink;

public class PromoResponseActionIapSale extends PromoResponseAction {
	
	private static final String TAG = PromoResponseActionIapSale.class.getCanonicalName();
	
	private String sku;

	@Override
	protected void init(PromoMessage promoMessage, V3PromoResponseDto dto) {
		// dto.actionParams must be non-null here, or init throws NullPointerException.
		this.sku = dto.actionParams.sku;
	}

	/**
	 * Launch the Store Screen
	 */
	@Override
	public boolean run(Activity activity) throws ExceptionPromo {
		// Example: sku "coins_100" gives "<scheme>://store?Sku=coins_100&Context=256", the value
		// of PROMO_SALE.
		String uri = Config.BUNDLE_URL_SCHEME + "://store?" + StringUtils.join(new String[] {
				"Sku=" + this.sku,
				"Context=" + Enums.IapContext.PROMO_SALE.getValue(),
		}, "&");
		return DeepLink.execute(activity, uri);
	}
}
