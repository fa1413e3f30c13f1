/*
 * Carries one tournament as returned by the API, with its timing, entry options, prize lists,
 * leaderboard ids and the player's standings, and derives display and state values from them. The
 * time checks read the device clock at each call, so isEnterable, isExpired and
 * getNextEnterableTournament's choice can change for the same object. Entry cost is chosen against
 * InventoryManager quantities, and getCostString turns that choice into text.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.StringUtils;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TournamentDto implements Serializable {

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private Date start;

    @Expose
    private Date end;

    @Expose
    private Date lastEntry;

    @Expose
    private List<TournamentCommodity> entryCommodities;

    @Expose
    private Enums.TournamentType type;

    @Expose
    private boolean hasFreeEntry;

    @Expose
    private StandingsDto standings;

    @Expose
    private String iconUrl;

    @Expose
    private int promoId;

    @Expose
    private boolean isReentry;

    @Expose
    private String leaderboardId;

    @Expose
    private String buddiesLeaderboardId;

    @Expose
    private Enums.TournamentSubType subType;

    @Expose
    private List<TournamentCommodity> grandPrizes;

    @Expose
    private List<TournamentCommodity> placePrizes;

    @Expose
    private List<TournamentCommodity> honorableMentionPrizes;

    @Expose
    private int placeRank;

    @Expose
    private int honorableMentionRank;

    /**
     * Cache filled on the first getGrandPrizeStrings call. Being transient, it is dropped by Java
     * serialization and rebuilt afterwards.
     */
    private transient List<String> grandPrizeStrings;
    /**
     * Not exposed to the API. TournamentManager.update sets it to the fetch time, and isFinalized
     * reads it.
     */
    private Date lastUpdated;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    public Enums.TournamentType getType() {
        return type;
    }

    public StandingsDto getStandings() {
        return standings;
    }

    public boolean isReentry() {
        return isReentry;
    }

    public boolean hasFreeEntry() {
        return hasFreeEntry;
    }

    public int getPromoId() {
        return promoId;
    }

    public boolean isExpired() {
        return new Date().after(end);
    }

    public Date getLastEntry() {
        return lastEntry;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<TournamentCommodity> getGrandPrizes() {
        return grandPrizes;
    }

    public List<TournamentCommodity> getPlacePrizes() {
        return placePrizes;
    }

    public List<TournamentCommodity> getHonorableMentionPrizes() {
        return honorableMentionPrizes;
    }

    public List<String> getGrandPrizeStrings() {
        if (grandPrizeStrings == null) {
            grandPrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, grandPrizes);
        }
        return grandPrizeStrings;
    }

    /**
     * No strings falls back to the general prize text. One string is shown alone, two are joined
     * as "A & B", and three or more show the first followed by the tournament_prize_and_more text.
     */
    public String getPrizeDescription() {
        final List<String> grandPrizeStrings = getGrandPrizeStrings();
        return grandPrizeStrings.isEmpty() ? Res.getString(R.string.tournament_prize_general) :
                grandPrizeStrings.size() == 1 ? grandPrizeStrings.get(0) :
                        grandPrizeStrings.size() == 2 ? StringUtils.join(grandPrizeStrings, " & ") :
                                grandPrizeStrings.get(0) + Res.getString(R.string.tournament_prize_and_more);
    }

    public Enums.TournamentSubType getSubType() {
        return subType;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getBuddiesLeaderboardId() {
        return buddiesLeaderboardId;
    }

    /**
     * With no lastEntry the tournament is always enterable. Otherwise now must fall strictly
     * between start and lastEntry.
     */
    public boolean isEnterable() {
        Date now = new Date();
        return lastEntry == null || (now.before(lastEntry) && now.after(start));
    }

    /**
     * Returns the first entry option the player can afford, but null when that option is hidden,
     * which getCostString shows as free. If nothing is affordable, the variable named hidden holds
     * the fallback: the first non-hidden option. Example: with [50 gems, 1 hidden ticket] and a
     * player holding 10 gems and 1 ticket, gems are kept as fallback, then the affordable hidden
     * ticket returns null. Free entry or no entry options also give null.
     */
    public TournamentCommodity getMyEntryCost() {
        if (entryCommodities != null && !entryCommodities.isEmpty() && !hasFreeEntry) {
            TournamentCommodity hidden = null;
            for (TournamentCommodity commodity : entryCommodities) {
                if (InventoryManager.getQuantity(commodity.getKey()) >= commodity.getQuantity()) {
                    if (commodity.isHidden()) {
                        return null;
                    } else {
                        return commodity;
                    }
                } else if (hidden == null && !commodity.isHidden()) {
                    hidden = commodity;
                }
            }
            return hidden;
        }
        return null;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * True only when the last local fetch came after the end date, that is, the data was refreshed
     * once the tournament had closed.
     */
    public boolean isFinalized() {
        return lastUpdated != null && lastUpdated.after(end);
    }

    public String getCostString() {
        String result;
        TournamentCommodity cost = getMyEntryCost();
        if (cost == null || cost.getQuantity() == 0) {
            result = Res.getString(R.string.free);
        } else {
            result = cost.getKey().getQuantString(cost.getQuantity());
        }
        return result;
    }

    public int getPlaceRank() {
        return placeRank;
    }

    public int getHonorableMentionRank() {
        return honorableMentionRank;
    }

    public final static Function<TournamentDto, Enums.TournamentSubType> TOURNAMENT_DTO_TOURNAMENT_SUB_TYPE_FUNCTION = new Function<TournamentDto, Enums.TournamentSubType>() {
        @Override
        public Enums.TournamentSubType evaluate(TournamentDto tournamentDto) {
            return tournamentDto.getSubType();
        }
    };

}
