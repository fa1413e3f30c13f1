/*
 * Receives the inbox response's message list, which Gson fills by field name.
 */
package com.renvifen.core.promo.datasource;

import com.renvifen.core.promo.V3PromoMessageDto;

import java.util.List;

public class V3PromosGetResponseDto {
    private static final String TAG = V3PromosGetResponseDto.class.getCanonicalName();
    public List<V3PromoMessageDto> promoMessages;
}
