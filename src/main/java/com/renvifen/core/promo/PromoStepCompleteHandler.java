/*
 * Callback a promo step calls when it ends, with or without a response key.
 */
package com.renvifen.core.promo;

import android.app.Activity;

public interface PromoStepCompleteHandler {
	void stepComplete(Activity activity);
	void stepComplete(Activity activity, String buttonResponseKey);
}
