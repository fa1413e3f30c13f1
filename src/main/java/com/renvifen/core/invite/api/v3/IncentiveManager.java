/*
 * A single instance, created lazily, that looks up incentives by key and builds the SMS incentive
 * for the current game.
 */
package com.renvifen.core.invite.api.v3;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Duration;

import java.util.ArrayList;
import java.util.List;

public class IncentiveManager {

    private static IncentiveManager ourInstance;

    public static IncentiveManager getInstance(){
        if (null == ourInstance){
            ourInstance = new IncentiveManager();
        }

        return ourInstance;
    }

    private List<Incentive> incentives = new ArrayList<Incentive>();

    private IncentiveManager(){}

    /**
     * Scans the list in order and returns the first incentive whose key equals the argument, or
     * null if none matches. The list starts empty, and each stored incentive must have a non-null
     * key.
     */
    public Incentive getIncentiveForKey(IncentiveKey incentiveKey){
        for (Incentive incentive : incentives){
            if (incentive.getIncentiveKey().equals(incentiveKey)){
                return incentive;
            }
        }

        return null;
    }

    public Incentive getSMSIncentive() {
        Incentive incentive = null;

        // Only the DICE game gets an SMS incentive; any other game gets null. A new Incentive is
        // built on each call.
        if(Config.GAME == Enums.Games.DICE){
            StoreCommodity credit = new StoreCommodity();
            credit.setQuantity(1);
            credit.setCommodityKey(CommodityKey.BonusRolls);

            incentive = new Incentive(new IncentiveKey("DiceBuddiesShazam"), 5, credit);
            incentive.setMaximumReward(5);
            // 1000L*60*60*24 is 86,400,000, the number of milliseconds in one day; the long
            // literal keeps the product in long arithmetic.
            incentive.setMaximumRewardPeriod(new Duration(1000L * 60 * 60 * 24));
        }

        return incentive;
    }
}
