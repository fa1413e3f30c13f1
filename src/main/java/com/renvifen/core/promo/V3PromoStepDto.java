/*
 * Describes one named promo step: display type, content, sound, modal text and an optional alert.
 */
package com.renvifen.core.promo;

import java.util.Map;

public class V3PromoStepDto{
    public String name;
    public int displayType;
    public String contentImageUrl;
    public String contentUrl;
    public String soundFileName;
    public Map<String, String> modalText;
    public V3PromoStepAlertDto alert;
}
