/*
 * Supplies the row views for the achievements list. Every achievement uses the single
 * achievements_item layout, and each recycled row is handed the listener given at construction.
 */
package com.renvifen.core.achievements;

import android.view.ViewGroup;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class AchievementListViewProvider extends ModelDrivenPopulatableProvider<AchievementWithProgressDto, AchievementsItemView> {

    /**
     * The same listener object is attached to every row this provider populates.
     */
    AchievementsItemView.OnItemUpdateListener onItemUpdateListener;

    public AchievementListViewProvider(AchievementsItemView.OnItemUpdateListener itemUpdateListener) {
        super();
        onItemUpdateListener = itemUpdateListener;
    }

    protected List<Integer> defineLayouts() {
        return Arrays.asList(R.layout.achievements_item);
    }

    @Override
    public int getLayout(AchievementWithProgressDto model) {
        return R.layout.achievements_item;
    }

    @Override
    protected void onPostRecycle(AchievementsItemView itemView, ViewGroup container, AchievementWithProgressDto model) {
        super.onPostRecycle(itemView, container, model);
        itemView.setOnItemUpdateListener(onItemUpdateListener);
    }
}
