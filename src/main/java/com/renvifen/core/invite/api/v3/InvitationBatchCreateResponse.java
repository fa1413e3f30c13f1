/*
 * Holds the fields of a batch invite reply; all of them are private and have no accessors.
 */
package com.renvifen.core.invite.api.v3;

import com.google.gson.annotations.Expose;

public class InvitationBatchCreateResponse {

    @Expose private String commodityId;
    @Expose private String message;
    @Expose private String inviteCode;
    @Expose private int quantity;
    @Expose private String referral;
}
