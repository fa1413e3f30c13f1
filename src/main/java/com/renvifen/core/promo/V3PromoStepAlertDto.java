/*
 * Describes an alert with a title, message and any number of buttons.
 */
package com.renvifen.core.promo;

import java.util.List;

public class V3PromoStepAlertDto {
    public String title;
    public String message;
    public List<V3PromoStepAlertButtonDto> buttons;
}
