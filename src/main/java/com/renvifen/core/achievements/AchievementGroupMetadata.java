/*
 * Describes the groups that achievements are sorted into for display. Each AchievementGroup
 * constant carries an icon resource plus a group name and top and bottom labels, and turns them
 * into a header icon drawable. The labels are resolved through Res.getString when the enum is
 * first loaded, so Res must be able to return strings by then. AchievementGroupMetadata holds an
 * achievement's group and sort order, and it reports the unknown group when none is set.
 */
package com.renvifen.core.achievements;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renvifen.core.Res;
import com.renvifen.core.invite.widgets.AchievementCenterArcDrawable;
import com.renvifen.core.invite.widgets.AchievementCenterDrawable;
import com.renvifen.core.invite.widgets.AchievementCircleDrawable;
import com.renvifen.yahtzee.R;

public class AchievementGroupMetadata {

    /**
     * Declaration order matters: AchievementsAdapterFactory compares groups with compareTo, so
     * DailyAchievement sorts first, then Claim, with unknown last.
     */
    public enum AchievementGroup {
        DailyAchievement(R.drawable.achievements_icon_daily_goal, R.string.fragment_achievement_achivement_group_daily, R.string.fragment_achievement_achivement_group_icon_daily_top, R.string.fragment_achievement_achivement_group_icon_daily_bottom),
        Claim(0, R.string.fragment_achievement_achivement_group_ready_to_claim, 0, 0),
        BasicMastery(R.drawable.achievements_icon_basic_mastery, R.string.fragment_achievement_achivement_group_basic_mastery, R.string.fragment_achievement_achivement_group_icon_basic_mastery_top, R.string.fragment_achievement_achivement_group_icon_basic_mastery_bottom),
        AtLeastXPoints(R.drawable.achievements_icon_total_score, R.string.fragment_achievement_achivement_group_total_score, R.string.fragment_achievement_achivement_group_icon_total_score_top, R.string.fragment_achievement_achivement_group_icon_total_score_bottom),
        Winning(R.drawable.achievements_icon_winner, R.string.fragment_achievement_achivement_group_winner, R.string.fragment_achievement_achivement_group_icon_winner_top, 0),
        ThreeKind(R.drawable.achievements_icon_3_of_a_kind, R.string.fragment_achievement_achivement_group_3_of_a_kind, R.string.fragment_achievement_achivement_group_icon_3ofakind_top, 0),
        FourKind(R.drawable.achievements_icon_4_of_a_kind, R.string.fragment_achievement_achivement_group_4_of_a_kind, R.string.fragment_achievement_achivement_group_icon_4ofakind_top, 0),
        UpperSection(R.drawable.achievements_icon_upper_section, R.string.fragment_achievement_achivement_group_upper_section, R.string.fragment_achievement_achivement_group_icon_upper_section_top, R.string.fragment_achievement_achivement_group_icon_upper_section_bottom),
        LowerSection(R.drawable.achievements_icon_lower_section, R.string.fragment_achievement_achivement_group_lower_section, R.string.fragment_achievement_achivement_group_icon_lower_section_top, R.string.fragment_achievement_achivement_group_icon_lower_section_bottom),
        TrickPlay(R.drawable.achievements_icon_trick_play, R.string.fragment_achievement_achivement_group_trick_play, R.string.fragment_achievement_achivement_group_icon_trick_play_top, R.string.fragment_achievement_achivement_group_icon_trick_play_bottom),
        ExactlyXPoints(R.drawable.achievements_icon_precise_score, R.string.fragment_achievement_achivement_group_precise_score, R.string.fragment_achievement_achivement_group_icon_precise_score_top, R.string.fragment_achievement_achivement_group_icon_precise_score_bottom),
        Tournament(R.drawable.achievements_icon_tourney, R.string.fragment_achievement_achivement_group_tournament, R.string.fragment_achievement_achivement_group_icon_tournament_top, 0),
        unknown(0, "", "", "");

        private int resId;
        private String groupName;
        private String topText;
        private String bottomText;

        /**
         * A zero top or bottom id means that label is absent, so it becomes an empty string
         * instead of a resource lookup. For Winning, bottomId is 0, so its bottomText is empty.
         */
        private AchievementGroup(int resId, int stringId, int topId, int bottomId) {
            this(resId, Res.getString(stringId), topId != 0 ? Res.getString(topId) : "", bottomId != 0 ? Res.getString(bottomId) : "");
        }

        /**
         * Used directly only by unknown, which has no resources to resolve; passing strings keeps
         * every label non-null.
         */
        private AchievementGroup(int resId, String groupName, String topText, String bottomText) {
            this.resId = resId;
            this.groupName = groupName;
            this.topText = topText;
            this.bottomText = bottomText;
        }

        public String getGroupName() {
            return groupName;
        }

        /**
         * Picks the icon class by group. Most groups use AchievementCircleDrawable with both
         * labels, Winning uses AchievementCenterArcDrawable with only its top label, and the two
         * section groups use AchievementCenterDrawable with both labels. Each call builds a new
         * drawable.
         */
        public Drawable getDrawable(Context context) {
            Drawable drawable;
            switch(this) {
                case ThreeKind:
                case FourKind:
                case BasicMastery:
                case Tournament:
                case TrickPlay:
                case ExactlyXPoints:
                case AtLeastXPoints:
                case DailyAchievement:
                    drawable = new AchievementCircleDrawable(context, resId).withTopText(topText).withBottomText(bottomText);
                    break;
                case Winning:
                    drawable = new AchievementCenterArcDrawable(context, resId).withText(topText);
                    break;
                case UpperSection:
                case LowerSection:
                    drawable = new AchievementCenterDrawable(context, resId).withTopText(topText).withBottomText(bottomText);
                    break;
                default:
                    // Only Claim and unknown reach this branch; both have resource id 0, so they
                    // get a null drawable and callers must handle that.
                    drawable = (resId != 0) ? context.getResources().getDrawable(resId) : null;
            }

            return drawable;
        }
    }

    public static String TAG = AchievementGroupMetadata.class.getCanonicalName();

    private AchievementGroup achievementGroup;
    private int groupSortOrder;

    public AchievementGroupMetadata() {}

    /**
     * Never returns null: a missing group maps to unknown, which has empty labels and no icon.
     */
    public AchievementGroup getGroup() {
        return (achievementGroup != null) ? achievementGroup : AchievementGroup.unknown;
    }

    public int getGroupSortOrder() {
        return groupSortOrder;
    }
}
