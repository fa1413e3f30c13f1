/*
 * Models one achievement and its progress, and gives it a fixed display order. Most fields arrive
 * exposed for JSON mapping. The metric suffix is derived lazily, and the group metadata is
 * attached afterwards through its setter. setProgress and addProgress move the status to a ready
 * state once progress reaches the target. compareTo chains seven comparators so sorted lists show
 * goals, daily items and ready items first. Identity is the numeric id alone: equals and hashCode
 * both use it.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.io.StringUtils;
import com.renvifen.core.achievements.AchievementGroupMetadata;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AchievementWithProgressDto implements Serializable, Comparable {
    private static final String TAG = AchievementWithProgressDto.class.getCanonicalName();
    /**
     * Metric suffixes that hasCoreAction treats as core actions. They are matched against
     * getMetricWithoutPrefix, not the full metric.
     */
    public static final String [] CORE_ACTIONS = new String [] {
        "Tweet","FacebookLike","TwitterFollow","CyderoFacebookLike","CyderoTwitterFollow","FBConnect","RateUs","SharePhoto","SMSInvitesSent","FacebookInvitesSent","HasBoughtCurrency","HasProfilePicture","FacebookFriendsPlayed"
    };

    /**
     * Puts Goal achievements before all other types. Two different non-Goal types compare as
     * equal.
     */
    static final Comparator<AchievementWithProgressDto> TYPE_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            int result = 0;
            if (lhs.getType() != rhs.getType()) {
                if (lhs.getType() == Enums.AchievementType.Goal) {
                    result = -1;
                } else if (rhs.getType() == Enums.AchievementType.Goal) {
                    result = 1;
                }
            }
            return result;
        }
    };
    /**
     * Puts Daily scope first. Any two different non-Daily scopes tie.
     */
    static final Comparator<AchievementWithProgressDto> SCOPE_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            int result = 0;
            if (lhs.getScope() != rhs.getScope()) {
                if (lhs.getScope() == Enums.AchievementScope.Daily) {
                    result = -1;
                } else if (rhs.getScope() == Enums.AchievementScope.Daily) {
                    result = 1;
                }
            }

            return result;
        }
    };
    /**
     * Ranks statuses as ClientMarkedReadyForCompletion, then ReadyForCompletion, then Incomplete,
     * then anything else. For example, Incomplete against ReadyForCompletion gives 1, so the ready
     * item sorts first.
     */
    static final Comparator<AchievementWithProgressDto> STATUS_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            int result = 1;
            if (lhs.getStatus() == rhs.getStatus()) {
                result = 0;
            } else if (lhs.getStatus() == Enums.AchievementStatus.ClientMarkedReadyForCompletion ||
                    (lhs.getStatus() == Enums.AchievementStatus.ReadyForCompletion &&
                            rhs.getStatus() != Enums.AchievementStatus.ClientMarkedReadyForCompletion) ||
                    (lhs.getStatus() == Enums.AchievementStatus.Incomplete &&
                            rhs.getStatus() != Enums.AchievementStatus.ClientMarkedReadyForCompletion &&
                            rhs.getStatus() != Enums.AchievementStatus.ReadyForCompletion)) {
                result = -1;
            }

            return result;
        }
    };
    /**
     * Ascending by the server-supplied order value.
     */
    public static final Comparator<AchievementWithProgressDto> ORDER_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            return lhs.getOrder() - rhs.getOrder();
        }
    };
    /**
     * Achievements that show progress come before those that do not.
     */
    static final Comparator<AchievementWithProgressDto> SHOW_PROGRESS_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            return lhs.isShowProgress() == rhs.isShowProgress() ? 0 : lhs.isShowProgress() ? -1 : 1;
        }
    };
    /**
     * Sorts by the completed fraction, highest first. For example, 3 of 4 (0.75) sorts before 1 of
     * 2 (0.5).
     */
    static final Comparator<AchievementWithProgressDto> PROGRESS_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            float lhsProgressPercentage = (float) lhs.getMetricProgress() / lhs.getMetricQuantity();
            float rhsProgressPercentage = (float) rhs.getMetricProgress() / rhs.getMetricQuantity();
            return lhsProgressPercentage == rhsProgressPercentage ? 0 : lhsProgressPercentage < rhsProgressPercentage ? 1 : -1;
        }
    };
    /**
     * Compares by group sort order, ascending, when both sides have group metadata. Missing
     * metadata is handled by Utils.nullableCompare with false as its last argument.
     */
    public static final Comparator<AchievementWithProgressDto> GROUP_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            AchievementGroupMetadata lhsMetadata = lhs.getGroupMetadata();
            AchievementGroupMetadata rhsMetadata = rhs.getGroupMetadata();
            return Utils.nullableCompare(lhsMetadata, rhsMetadata, new Comparator<AchievementGroupMetadata>() {
                @Override
                public int compare(AchievementGroupMetadata lhs, AchievementGroupMetadata rhs) {
                    return lhs.getGroupSortOrder() - rhs.getGroupSortOrder();
                }
            }, false);
        }
    };
    /**
     * Defaults to true when no value is set otherwise.
     */
    @Expose private boolean showProgress = true;
    @Expose private int id;
    @Expose private Date startDate;
    @Expose private Date endDate;
    @Expose private Enums.Games game;
    @Expose private String title;
    @Expose private Enums.AchievementStatus status;
    @Expose private Enums.AchievementType type;
    @Expose private Enums.AchievementScope scope;
    @Expose private Enums.AchievementRewardType rewardType;
    @Expose private int rewardQuantity;
    @Expose private int rewardCommodityId;
    @Expose private Enums.AchievementTrackingMethod trackingMethod;
    @Expose private String metric;
    @Expose private String internalMetric;
    @Expose private int metricQuantity;
    @Expose private int metricProgress;
    @Expose private int order;
    @Expose private Date validTo;
    @Expose private int coinPrice;
    @Expose private String description;
    @Expose private CommodityKey rewardCommodityKey;
    @Expose private List<AchievementRewardDto> achievementRewards;
    /**
     * Defaults to INCREMENT unless set otherwise.
     */
    @Expose private Enums.AchievementIncrementMode incrementMode = Enums.AchievementIncrementMode.INCREMENT;
    /**
     * Raw JSON text, parsed on demand by getMetadataAs into whatever class the caller asks for.
     */
    @Expose private String metadata;
    /**
     * Transient, so it is not serialized and is rebuilt from metric after deserialization.
     */
    private transient String metricWithoutPrefix;
    /**
     * Not exposed. It stays null until setGroupMetadata is called.
     */
    private AchievementGroupMetadata groupMetadata;

    /**
     * Takes the text after the last dot of metric and caches it. For example, "stats.game.Wins"
     * gives "Wins", and a metric without dots is returned whole.
     */
    public String getMetricWithoutPrefix() {
        if (metricWithoutPrefix == null) {
            String[] pieces = StringUtils.split(metric, '.');
            metricWithoutPrefix = pieces[pieces.length - 1];
        }
        return metricWithoutPrefix;
    }

    public Enums.AchievementStatus getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public Enums.AchievementTrackingMethod getTrackingMethod() {
        return trackingMethod;
    }

    public Enums.AchievementScope getScope() {
        return scope;
    }

    public Enums.AchievementType getType() {
        return type;
    }

    /**
     * For example, with a quantity of 10, progress 9 leaves the status alone and returns false,
     * while progress 10 or more returns true. A Goal then becomes ClientMarkedReadyForCompletion
     * and any other type becomes ReadyForCompletion. Dropping back below the quantity does not
     * restore the earlier status.
     */
    public boolean setProgress(int newProgress) {
        this.metricProgress = newProgress;
        boolean complete = metricProgress >= metricQuantity ? true : false;
        if (complete) this.status = getType() == Enums.AchievementType.Goal ? Enums.AchievementStatus.ClientMarkedReadyForCompletion : Enums.AchievementStatus.ReadyForCompletion;
        return complete;
    }

    /**
     * Adds to the current progress and applies the same completion rule as setProgress. A negative
     * amount lowers progress.
     */
    public boolean addProgress(int progress) {
        return setProgress(this.metricProgress + progress);
    }

    public int getMetricProgress() {
        return metricProgress;
    }

    public int getMetricQuantity() {
        return metricQuantity;
    }

    @Override
    public boolean equals(Object o) {
        // Two achievements are equal when they are the same object or share an id, whatever their
        // other fields hold.
        return super.equals(o) || (o != null && (o instanceof AchievementWithProgressDto) && ((AchievementWithProgressDto)o).getId() == this.getId());
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }

    public String getMetric() {
        return metric;
    }

    public void setStatus(Enums.AchievementStatus status) {
        this.status = status;
    }

    /**
     * True when FP.find returns a match for the metric suffix among CORE_ACTIONS.
     */
    public boolean hasCoreAction() {
        return FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(this.getMetricWithoutPrefix()), CORE_ACTIONS) != null;
    }

    public Enums.AchievementRewardType getRewardType() {
        return rewardType;
    }

    public String getDescription() {
        return description;
    }

    public Date getValidTo() {
        return validTo;
    }

    /**
     * Formats the time left until validTo as whole hours and minutes in UTC. For example,
     * 7,500,000 ms gives 2h and 5m, so "2h 5m". Hours are not capped at 24. A null or past validTo
     * gives "0h 0m".
     */
    public String getRemainingTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("m'm'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = new Date();
        if (validTo == null) {
           d.setTime(0);
        } else {
            d.setTime(Math.max(0, validTo.getTime() - new Date().getTime()));
        }
        return (d.getTime() / 3600000) + "h " + sdf.format(d);
    }

    public Enums.AchievementIncrementMode getIncrementMode() {
        return incrementMode;
    }

    /** @Nullable */
    public <T> T getMetadataAs(Class<T> clazz) {
        return JsonParser.getDeserializingInstance().fromJson(metadata, clazz);
    }

    /**
     * True only for a Commodity reward whose commodity id equals the configured currency's id.
     */
    public boolean awardsCurrency() {
        return rewardType == Enums.AchievementRewardType.Commodity &&
                rewardCommodityId == Config.CURRENCY.getCommodityId();
    }

    /**
     * A null list is returned as a new empty list, so callers can iterate without a null check.
     * Anything added to that empty list is not kept.
     */
    public List<AchievementRewardDto> getAchievementRewards() {
        return achievementRewards != null ? achievementRewards : new ArrayList<AchievementRewardDto>();
    }

    @Override
    public int compareTo(Object another) {
        AchievementWithProgressDto other = (AchievementWithProgressDto) another;
        // The comparators apply in priority order: type, scope, status, group, order,
        // show-progress, then progress fraction.
        return Utils.multiDimensionalCompare(this, other,
                TYPE_COMPARATOR,
                SCOPE_COMPARATOR,
                STATUS_COMPARATOR,
                GROUP_COMPARATOR,
                ORDER_COMPARATOR,
                SHOW_PROGRESS_COMPARATOR,
                PROGRESS_COMPARATOR);
    }

    @Override
    public int hashCode() {
        // Uses the id alone, which matches equals.
        return id;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public AchievementGroupMetadata getGroupMetadata() {
        return groupMetadata;
    }

    public void setGroupMetadata(AchievementGroupMetadata groupMetadata) {
        this.groupMetadata = groupMetadata;
    }

    public CommodityKey getRewardCommodityKey() {
        return rewardCommodityKey;
    }

    /**
     * Achievements that are not seasonal are always active. Seasonal ones are active only strictly
     * between startDate and endDate, so the exact boundary instants count as inactive.
     */
    public boolean isActive() {
        boolean active = true;
        if (isSeasonal()) {
            Date date = new Date();
            if (date.after(this.startDate) && date.before(this.endDate)) {
                active = true;
            } else {
                active = false;
            }
        }
        return active;
    }

    /**
     * Seasonal means both startDate and endDate are set. Only one of them set counts as not
     * seasonal.
     */
    public boolean isSeasonal() {
        return this.startDate != null && this.endDate != null;
    }
}
