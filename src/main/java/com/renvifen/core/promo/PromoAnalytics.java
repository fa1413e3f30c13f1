/*
 * Builds a promo analytics event from a message, a step and the chosen response: the response's
 * action name, the promo id as text, and the step's display-type name, which stays unset when
 * converting the display type throws ExceptionPromo.
 */
package com.renvifen.core.promo;

import com.renvifen.core.util.analytics.events.StandardEvents;

public class PromoAnalytics {

	public static StandardEvents.Promo getAnalyticsEvent( PromoMessage promo, PromoStep step, PromoResponseAction response ) {
		StandardEvents.Promo event = new StandardEvents.Promo();
		event.action = response.getIosActionName();
		event.promoId = String.valueOf( promo.getPromoId() );
		try {
			event.type = PromoStep.DisplayType.fromValue( step.displayType ).getIosName();
		} catch( ExceptionPromo e ) {
			// Intentionally Blank
		}
		return event;
	}
}
