/*
 * Cancel response with no parameters; its run returns false, as inherited.
 */
package com.renvifen.core.promo;

public class PromoResponseActionCancel extends PromoResponseAction {

	@Override
	protected void init(PromoMessage promoMessage, V3PromoResponseDto dto) {
	}
	
}
