/*
 * Builds the grouped list adapter for the achievements screen. Each achievement is assigned an
 * AchievementGroup, and groups are ordered by the enum's declaration order. Items within a group
 * are ordered by the achievement's own compareTo, and each group is headed by a divider row
 * showing the group name. Rows come from AchievementListViewProvider, which passes the update
 * listener on to every row.
 */
package com.renvifen.core.achievements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.achievements.AchievementGroupMetadata.AchievementGroup;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums.AchievementScope;
import com.renvifen.core.api.enums.Enums.AchievementStatus;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class AchievementsAdapterFactory {
    public static ModelDrivenBaseAdapter newInstance(BaseActivity context,
                                                     List<? extends AchievementWithProgressDto> content,
                                                     AchievementsItemView.OnItemUpdateListener onItemUpdateListener) {
        final ModelDrivenViewProvider<? super AchievementWithProgressDto, ? extends AchievementsItemView> viewProvider =
                new AchievementListViewProvider(onItemUpdateListener);
        return new GroupableAdapter<>(context, content, viewProvider, getGroupComparator(), getGroupProvider());
    }

    private static ModelDrivenViewProvider<AchievementGroup, View> getGroupProvider() {
        return new ModelDrivenViewProviderImpl<AchievementGroup, View>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Arrays.asList(R.layout.contact_alphabet_divider_center);
            }

            @Override
            public int getLayout(AchievementGroup achievementGroup) {
                return R.layout.contact_alphabet_divider_center;
            }

            @Override
            protected void onPostRecycle(View view, ViewGroup parent, AchievementGroup achievementGroup) {
                // Header rows reuse the centered divider layout and only set its headerText; for
                // unknown that text is empty.
                TextView headerText = (TextView) view.findViewById(R.id.headerText);
                headerText.setText(achievementGroup.getGroupName());
            }
        };
    }

    private static GroupComparator<AchievementWithProgressDto, AchievementGroup> getGroupComparator() {
        return new GroupComparatorImpl<AchievementWithProgressDto, AchievementGroup> () {
            @Override
            public AchievementGroup getGroup(AchievementWithProgressDto achievementWithProgressDto) {
                // Precedence is status, then scope, then metadata. A daily achievement that is
                // ready for completion lands in Claim, not DailyAchievement, and one whose
                // metadata lookup returns null lands in unknown.
                AchievementGroup groupResult;

                if(achievementWithProgressDto.getStatus() == AchievementStatus.ReadyForCompletion) {
                    groupResult = AchievementGroup.Claim;
                } else if(achievementWithProgressDto.getScope() == AchievementScope.Daily) {
                    groupResult = AchievementGroup.DailyAchievement;
                } else {
                    AchievementGroupMetadata metadata = achievementWithProgressDto.getMetadataAs(AchievementGroupMetadata.class);
                    groupResult = (metadata != null) ? metadata.getGroup() : AchievementGroup.unknown;
                }

                return groupResult;
            }

            @Override
            protected int groupCompare(AchievementGroup lhs, AchievementGroup rhs) {
                // Uses enum ordinal order, so headers appear as DailyAchievement, Claim,
                // BasicMastery and so on down to unknown; reordering the constants reorders the
                // screen.
                return lhs.compareTo(rhs);
            }

            @Override
            protected int itemCompare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
                // Within a group, order is whatever AchievementWithProgressDto.compareTo defines.
                return lhs.compareTo(rhs);
            }
        };
    }
}
