package com.renvifen.core.promo;

/**
 * Promo class for the End of Turn entry point
 */
public class PromoMessageEndOfTurn extends PromoMessage {

	/**
	 * Adds no fields of its own, so init has nothing to read.
	 */
	@Override
	protected void init(V3PromoMessageDto dto) {
	}
		
}
