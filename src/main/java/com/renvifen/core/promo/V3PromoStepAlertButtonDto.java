/*
 * Pairs an alert button's label with the response key it triggers.
 */
package com.renvifen.core.promo;

public class V3PromoStepAlertButtonDto {
    public String text;
    public String responseKey;
}
