/*
 * Maps a response key to an action and the next step's name.
 */
package com.renvifen.core.promo;

import java.io.Serializable;

public class V3PromoResponseDto implements Serializable {
    public String responseKey;
    public int actionType;
    public V3PromoActionParamsDto actionParams;
    public String nextStep;
}
