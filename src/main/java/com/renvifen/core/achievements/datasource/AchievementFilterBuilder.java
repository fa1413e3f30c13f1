/*
 * Builds a filter over achievement lists by chaining setters. Every criterion left null is ignored
 * and every one set must match. The response overload first narrows the nested scope-to-type map
 * by scope and then by type. It flattens what remains into one list and passes it to the list
 * overload, which applies all criteria to each item in turn. Both overloads return a new list and
 * never modify their input.
 */
package com.renvifen.core.achievements.datasource;

import com.android.internal.util.Predicate;
import com.renvifen.core.api.enums.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementFilterBuilder {
    private static final String TAG = AchievementFilterBuilder.class.getCanonicalName();

    private Enums.AchievementStatus status;
    private Enums.AchievementTrackingMethod trackingMethod;
    private String metricWithoutPrefix;
    private Enums.AchievementRewardType rewardType;
    private Enums.AchievementType type;
    private Enums.AchievementScope scope;
    /**
     * Extra test applied after all field comparisons. An achievement is kept only when apply
     * returns true.
     */
    private Predicate<AchievementWithProgressDto> predicate;

    public AchievementFilterBuilder setType(Enums.AchievementType type) {
        this.type = type;
        return this;
    }

    public AchievementFilterBuilder setScope(Enums.AchievementScope scope) {
        this.scope = scope;
        return this;
    }

    public AchievementFilterBuilder setStatus(Enums.AchievementStatus status) {
        this.status = status;
        return this;
    }

    public AchievementFilterBuilder setPredicate(Predicate<AchievementWithProgressDto> predicate) {
        this.predicate = predicate;
        return this;
    }

    public ArrayList<AchievementWithProgressDto> filter(V4AchievementResponseDto responseDto) {
        ArrayList<AchievementWithProgressDto> foundSet = new ArrayList<AchievementWithProgressDto>();

        // A null response or an empty achievement map gives an empty list rather than null.
        if (responseDto != null && !responseDto.getAchievements().isEmpty()) {
            HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> scoped = new HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>>();
            // With a scope set, only that scope's type map is used, and a scope missing from the
            // response leaves nothing to search. With no scope, the response's own map is read
            // directly without copying.
            if (scope != null) {
                HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> map = responseDto.getAchievements().get(scope);
                if (map != null) scoped.put(scope, map);
            } else {
                scoped = responseDto.getAchievements();
            }

            List<AchievementWithProgressDto> typed = new ArrayList<AchievementWithProgressDto>();
            // With a type set, that type's list is collected from every remaining scope. For
            // example, scope Daily with type Goal yields only the Daily map's Goal list, while
            // type Goal alone gathers Goal lists from all scopes.
            if (type != null) {
                for(HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> set : scoped.values()) {
                    if (set != null && set.containsKey(type)) {
                        typed.addAll(set.get(type));
                    }
                }
            } else {
                for(HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> set : scoped.values()) {
                    for(List<AchievementWithProgressDto> list : set.values()) {
                        typed.addAll(list);
                    }
                }
            }

            // The scope and type are checked again per item here, together with the remaining
            // criteria and the predicate.
            foundSet = filter(typed);
        }

        return foundSet;
    }

    public ArrayList<AchievementWithProgressDto> filter(List<AchievementWithProgressDto> input) {
        ArrayList<AchievementWithProgressDto> results = new ArrayList<AchievementWithProgressDto>();
        for (AchievementWithProgressDto achievement : input) {
            // Criteria are combined with AND: the first non-null criterion that fails skips the
            // achievement. The metric is compared using its suffix after the last dot.
            if ((status != null && achievement.getStatus() != status) ||
                    (trackingMethod  != null && achievement.getTrackingMethod() != trackingMethod) ||
                    (metricWithoutPrefix != null && !metricWithoutPrefix.equals(achievement.getMetricWithoutPrefix())) ||
                    (rewardType != null && achievement.getRewardType() != rewardType) ||
                    (type != null && achievement.getType() != type) ||
                    (scope != null && achievement.getScope() != scope) ||
                    (predicate != null && !predicate.apply(achievement))) continue;
            results.add(achievement);
        }

        return results;
    }
}
