/*
 * Carries one invitation POST for the current game on the v3 invites path, with USERS affinity.
 * The first constructor takes an explicit user id and leaves the request unincentivized. The
 * second reads the id from Preferences and marks the request incentivized with the given
 * incentive's key. The other fields start at false or null and are set through the setters before
 * toAPIRequest is called.
 */
package com.renvifen.core.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvitationCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/invites/%s/";

    @Expose private long userId;
    @Expose private boolean isAddressBook;
    @Expose private Enums.Medium medium;
    @Expose private List<Invitee> invitees;
    @Expose private boolean isIncentivized;
    /**
     * Set only by the incentive constructor; no accessor exposes it.
     */
    @Expose private IncentiveKey incentiveKey;
    @Expose private String name;

    public InvitationCreateRequest(long userId, List<Invitee> invitees) {
        this.invitees = invitees;
        this.userId = userId;
    }

    /**
     * The incentive must not be null, since its key is read straight away. medium, name and
     * isAddressBook keep their defaults.
     */
    public InvitationCreateRequest(List<Invitee> invitees, Incentive incentive) {
        userId = Preferences.getInstance().getUserId();
        this.invitees = invitees;
        isIncentivized = true;
        incentiveKey = incentive.getIncentiveKey();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAddressBook() {
        return isAddressBook;
    }

    public void setAddressBook(boolean addressBook) {
        isAddressBook = addressBook;
    }

    public Enums.Medium getMedium() {
        return medium;
    }

    public void setMedium(Enums.Medium medium) {
        this.medium = medium;
    }

    public List<Invitee> getInvitees() {
        return invitees;
    }

    /**
     * Accepts only an ArrayList, while the getter and the constructors use List.
     */
    public void setInvitees(ArrayList<Invitee> invitees) {
        this.invitees = invitees;
    }

    public boolean isIncentivized() {
        return isIncentivized;
    }

    public void setIncentivized(boolean incentivized) {
        isIncentivized = incentivized;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
