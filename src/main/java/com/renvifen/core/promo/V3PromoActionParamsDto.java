/*
 * Carries the parameters of one promo response action as public fields: invite and reward
 * settings, a SKU and redemption code, Android target and tracking URLs, and feature flags.
 */
package com.renvifen.core.promo;

import java.io.Serializable;

public class V3PromoActionParamsDto implements Serializable {
    public int inviteType;
    public int inviteCreditType;
    public String sku;
    public int rewardQuantity;
    public String offerRedemptionCode;
    public int rewardCommodityId;
    public int inviteCount;
    public int playCount;
    public String androidTargetUrl;
    public String androidTrackingUrl;
    public boolean appendDeviceInformation;
    public boolean uploadAddressBookEnabled;
    public boolean tooltipEnabled;
    public int rewardQuantityPerInvite;
}
