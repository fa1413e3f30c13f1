/*
 * Describes an invite incentive: a key, a credit commodity, a denominator, and a reward cap within
 * a period. It can be passed between Android components as a Parcelable or serialized.
 * writeToParcel and the Parcel constructor must agree on field order, and CREATOR uses that
 * constructor to rebuild instances. getMaximumInvitesAllowed combines the cap with the SMS invite
 * history for the reward period.
 */
package com.renvifen.core.invite.api.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.invite.contacts.InviteHistory;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Duration;

import java.io.Serializable;

public class Incentive implements Parcelable, Serializable  {

    private static final String TAG = Incentive.class.getCanonicalName();

    public static String STORAGE_KEY = "com.renvifen.core.invite.incentive.key";

    /**
     * Required by the Parcelable contract; Android looks up this static field to recreate single
     * instances and arrays.
     */
    public static Parcelable.Creator<Incentive> CREATOR = new Parcelable.Creator<Incentive>() {

        @Override
        public Incentive createFromParcel(Parcel source) {
            return new Incentive(source);
        }

        @Override
        public Incentive[] newArray(int size) {
            return new Incentive[size];
        }
    };

    public enum IncentiveType {
        SMS, FACEBOOK
    }

    //Key for this Incentive.
    private IncentiveKey incentiveKey;

    /**
     * The number of invites per reward unit. getMaximumInvitesAllowed uses it as both divisor and
     * multiplier, so a value of zero makes that method throw ArithmeticException.
     */
    private int incentiveDenominator;

    private StoreCommodity credit;

    //Maximum amount of reward.
    private int maximumReward;

    //Maximum reward period for this incentive.
    private Duration maximumRewardPeriod;

    /**
     * maximumReward and maximumRewardPeriod stay at 0 and null until their setters run.
     */
    public Incentive(IncentiveKey incentiveKey, int incentiveDenominator, StoreCommodity credit) {
        this.incentiveKey = incentiveKey;
        this.incentiveDenominator = incentiveDenominator;
        this.credit = credit;
    }

    /**
     * Reads in the order writeToParcel writes: key, credit, denominator, maximumReward,
     * maximumRewardPeriod.
     */
    public Incentive(Parcel parcel){
        this.incentiveKey = (IncentiveKey) parcel.readParcelable(IncentiveKey.class.getClassLoader());
        this.credit = (StoreCommodity) parcel.readParcelable(StoreCommodity.class.getClassLoader());
        this.incentiveDenominator = parcel.readInt();
        this.maximumReward = parcel.readInt();
        // readValue pairs with writeValue, which also accepts null, so an unset period survives
        // the round trip.
        this.maximumRewardPeriod = (Duration) parcel.readValue(Duration.class.getClassLoader());
    }

    public IncentiveKey getIncentiveKey() {
        return incentiveKey;
    }

    public void setIncentiveKey(IncentiveKey incentiveKey) {
        this.incentiveKey = incentiveKey;
    }

    public int getIncentiveDenominator() {
        return incentiveDenominator;
    }

    public void setIncentiveDenominator(int incentiveDenominator) {
        this.incentiveDenominator = incentiveDenominator;
    }

    public StoreCommodity getCredit() {
        return credit;
    }

    public void setCredit(StoreCommodity credit) {
        this.credit = credit;
    }

    public int getMaximumReward() {
        return maximumReward;
    }

    public void setMaximumReward(int maximumReward) {
        this.maximumReward = maximumReward;
    }

    public Duration getMaximumRewardPeriod() {
        return maximumRewardPeriod;
    }

    public void setMaximumRewardPeriod(Duration maximumRewardPeriod) {
        this.maximumRewardPeriod = maximumRewardPeriod;
    }

    public IncentiveType getType(){
        // Returns SMS however the incentive was built, so the history lookup below always uses SMS
        // history.
        return IncentiveType.SMS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(incentiveKey, flags);
        dest.writeParcelable(credit, flags);
        dest.writeInt(incentiveDenominator);
        dest.writeInt(maximumReward);
        dest.writeValue(maximumRewardPeriod);
    }

    public int getMaximumInvitesAllowed() {
        // Uses integer math, and only the history count is divided. Example: with maximumReward 5,
        // denominator 5 and 12 invites counted in the period, 12/5 is 2, and (5-2)*5 gives 15.
        return ((getMaximumReward() - InviteHistory.getHistoryForIncentiveType(getType()).getCount(getMaximumRewardPeriod())/getIncentiveDenominator())*getIncentiveDenominator());
    }
}
