/*
 * Response action whose init keeps nothing from the DTO; run is inherited.
 */
package com.renvifen.core.promo;

public class PromoResponseActionShareImage extends PromoResponseAction {
	@Override
	protected void init(PromoMessage pm, V3PromoResponseDto dto) {
	}
}
