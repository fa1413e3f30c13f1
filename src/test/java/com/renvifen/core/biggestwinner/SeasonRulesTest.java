/*
 * Unit tests that parse season data in the server's JSON form with the app's deserializing parser
 * and check the values the models derive from it. at(wins) wraps the two-tier SEASON, Bronze at 5
 * wins and Silver at 15, in a SeasonAndProgress with the given win count. prizes() flattens a
 * prize list into a string sorted by key, so lists compare regardless of order.
 */
package com.renvifen.core.biggestwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.inventory.api.CommodityKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/** The season rules the header, the tier list and the end-of-game view show, read from the server's form. */
@RunWith(RobolectricTestRunner.class)
public class SeasonRulesTest {
    /**
     * Kept separate so the result test can reuse the same tier as TierAchieved.
     */
    private static final String BRONZE = "{Threshold:5,TierLevel:1,TierName:'Bronze',Prizes:[{CommodityKey:'BonusRoll',Quantity:2}]}";
    private static final String SEASON = "{SeasonId:'s',StartDate:'/Date(1000)/',EndDate:'/Date(2000)/',Tiers:[" + BRONZE
            + ",{Threshold:15,TierLevel:2,TierName:'Silver',Prizes:[{CommodityKey:'BonusRoll',Quantity:3},{CommodityKey:'Stars',Quantity:10}]}]}";

    private static SeasonAndProgress at(int wins) {
        return JsonParser.getDeserializingInstance().fromJson("{Season:" + SEASON + ",SeasonProgress:" + wins + "}", SeasonAndProgress.class);
    }

    /**
     * The TreeMap orders keys, and a repeated key would keep only its last quantity, so any
     * summing must already be done by the model. For example, BonusRoll 5 and Stars 10 give
     * "{BonusRoll=5, Stars=10}".
     */
    private static String prizes(List<Prize> prizes) {
        TreeMap<String, Integer> byKey = new TreeMap<>();
        for (Prize prize : prizes) {
            byKey.put(prize.getCommodityKey().toString(), prize.getQuantity());
        }
        return byKey.toString();
    }

    @Test
    public void tiersAndProgressFollowTheThresholds() {
        SeasonAndProgress start = at(2);
        assertNull(start.getLastPassedTier());
        assertEquals("Bronze", start.getNextTier().getTierName());
        // With 2 of Bronze's 5 wins the progress is 2 / 5 = 0.4, and 5 - 2 = 3 wins remain.
        assertEquals(0.4f, start.getTierProgressNormalized(), 0.001f);
        assertEquals(3, start.getWinsToNextTier());
        assertEquals(2, start.getLockedTiers().size());
        assertTrue(start.getPrizesEarned().isEmpty());

        // Reaching a threshold passes the tier; progress then counts from it toward the next.
        SeasonAndProgress bronze = at(5);
        assertEquals("Bronze", bronze.getLastPassedTier().getTierName());
        // At exactly 5 the count toward Silver restarts: (5 - 5) / (15 - 5) = 0, with 15 - 5 = 10
        // wins to go.
        assertEquals(0f, bronze.getTierProgressNormalized(), 0.001f);
        assertEquals(10, bronze.getWinsToNextTier());
        // At 9 wins the progress is (9 - 5) / (15 - 5) = 0.4.
        assertEquals(0.4f, at(9).getTierProgressNormalized(), 0.001f);

        // Past the last tier: nothing left to reach, and every tier's prizes are added up by commodity.
        SeasonAndProgress done = at(20);
        assertEquals("Silver", done.getLastPassedTier().getTierName());
        assertNull(done.getNextTier());
        assertEquals(1f, done.getTierProgressNormalized(), 0.001f);
        assertEquals(0, done.getWinsToNextTier());
        assertTrue(done.getLockedTiers().isEmpty());
        // BonusRoll sums 2 from Bronze and 3 from Silver; Stars comes only from Silver.
        assertEquals("{BonusRoll=5, Stars=10}", prizes(done.getPrizesEarned()));

        // A game counts in the season from its first to its last moment.
        assertTrue(done.getSeason().occurredDuringSeason(new Date(1000)));
        assertTrue(done.getSeason().occurredDuringSeason(new Date(2000)));
        assertFalse(done.getSeason().occurredDuringSeason(new Date(2001)));
        assertFalse(done.getSeason().occurredDuringSeason(null));
    }

    @Test
    public void aResultAddsTheRankPrizeToTheTierPrize() {
        SeasonResultSummary result = JsonParser.getDeserializingInstance().fromJson("{SeasonId:'s',EndDate:'/Date(2000)/',TierAchieved:" + BRONZE
                + ",RankPrize:{RankMethod:1,RankThreshold:10,Prizes:[{CommodityKey:'BonusRoll',Quantity:4}]}}", SeasonResultSummary.class);
        // The Bronze tier's 2 bonus rolls plus the rank prize's 4 make 6.
        assertEquals("{BonusRoll=6}", prizes(result.getTotalPrizes()));
        // With RankMethod 1 the threshold is formatted as a percentage; with RankMethod 0, below,
        // it is formatted as a grouped count.
        assertEquals("10%", result.getRankPrize().getRankThresholdFormatted());
        SeasonResultSummary placed = JsonParser.getDeserializingInstance().fromJson(
                "{SeasonId:'s',RankPrize:{RankMethod:0,RankThreshold:1000,Prizes:[{CommodityKey:'Stars',Quantity:50}]}}", SeasonResultSummary.class);
        assertEquals("1,000", placed.getRankPrize().getRankThresholdFormatted());
        // With no TierAchieved, the total holds only the rank prize.
        assertEquals("{Stars=50}", prizes(placed.getTotalPrizes()));
        assertEquals(CommodityKey.Stars, placed.getTotalPrizes().get(0).getCommodityKey());
    }
}
