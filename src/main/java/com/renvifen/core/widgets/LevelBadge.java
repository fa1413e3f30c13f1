/*
 * Text view that shows a level through its background badge. It chooses one drawable for each
 * level from 1 to 21 and the level 1 drawable for any other value.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.fontain.views.FontTextView;
import com.renvifen.yahtzee.R;

public class LevelBadge extends FontTextView {

    /**
     * This value is not a case in the switch, so a tournament value of -1 gets the default level 1
     * badge.
     */
    public static int LEVEL_TOURNAMENT = -1;
    private int level;
    public LevelBadge(Context context) {
        super(context);
    }
    public LevelBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public LevelBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLevel(int level) {
        // The background is replaced on every call, even when the level is unchanged. The text is
        // left as it was.
        this.level = level;
        setBackgroundResource(getBackgroundResourceFromLevel(level));
    }

    /**
     * Maps each level straight to its numbered badge, for example 7 to level_badge_07. A 0, a
     * negative such as -1, or anything above 21 falls to the default.
     */
    private int getBackgroundResourceFromLevel(int level) {
        switch (level) {
            case 1:
                return R.drawable.level_badge_01;
            case 2:
                return R.drawable.level_badge_02;
            case 3:
                return R.drawable.level_badge_03;
            case 4:
                return R.drawable.level_badge_04;
            case 5:
                return R.drawable.level_badge_05;
            case 6:
                return R.drawable.level_badge_06;
            case 7:
                return R.drawable.level_badge_07;
            case 8:
                return R.drawable.level_badge_08;
            case 9:
                return R.drawable.level_badge_09;
            case 10:
                return R.drawable.level_badge_10;
            case 11:
                return R.drawable.level_badge_11;
            case 12:
                return R.drawable.level_badge_12;
            case 13:
                return R.drawable.level_badge_13;
            case 14:
                return R.drawable.level_badge_14;
            case 15:
                return R.drawable.level_badge_15;
            case 16:
                return R.drawable.level_badge_16;
            case 17:
                return R.drawable.level_badge_17;
            case 18:
                return R.drawable.level_badge_18;
            case 19:
                return R.drawable.level_badge_19;
            case 20:
                return R.drawable.level_badge_20;
            case 21:
                return R.drawable.level_badge_21;
            // This is the same drawable as level 1, so an out-of-range level looks like level 1.
            default:
                return R.drawable.level_badge_01;

        }
    }
}
