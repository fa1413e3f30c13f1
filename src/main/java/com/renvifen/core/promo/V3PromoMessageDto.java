/*
 * Holds one promo message as public fields: its ordered display steps, the responses those steps
 * can trigger, scheduling and expiry dates, minimum waits, and app inclusion and exclusion lists.
 */
package com.renvifen.core.promo;

import com.google.gson.JsonElement;

import java.util.Date;
import java.util.List;

/**
 * Represents a promotion that may be displayed to a user.
 */
public class V3PromoMessageDto{
    public String messageId;
    public Date sentDate;
    public int promoId;
    public List<V3PromoStepDto> steps;
    public String campaignName;
    public List<V3PromoResponseDto> responses;
    public Date modifiedDate;
    public Date expirationDate;
    public int displayPoint;
    public Date scheduledDate;
    public int minimumWaitOpens;
    public int minimumWaitTurns;
    public int minimumWaitHours;
    public String appInclusionList;
    public String appExclusionList;
    /**
     * Kept as an unparsed Gson JsonElement, so any metadata shape deserializes without a matching
     * class.
     */
    public JsonElement metadata;
}
