package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.yahtzee.R;

/**
 * A strip at the top of the board celebrating five of a kind on the dice: the row's title and
 * what it scores. It closes on its button or by itself.
 */
public class FiveOfAKind extends WinMoment {

    public FiveOfAKind(Activity activity) {
        super(activity, R.layout.achievement_win_moment);
    }

    /**
     * The points shown beside the title.
     */
    protected String getPointsText() {
        return "50";
    }

    @Override
    protected void onDisplay() {
        ((TextView) moment.findViewById(R.id.achievement_unlocked)).setText(DiceGame.ScoreTypes.KIND5.toPrettyString());
        ((TextView) moment.findViewById(R.id.achievement_prize_count)).setText(getPointsText());
        moment.findViewById(R.id.custom_dice_unlocked).setVisibility(View.INVISIBLE);
        moment.findViewById(R.id.vanity_dice_image).setVisibility(View.INVISIBLE);
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        moment.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moment.removeCallbacks(close);
                dismiss();
            }
        });
        moment.postDelayed(close, autoDismissDelay);
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        // A strip 70 dp tall, centered at the top of the parent, as the achievement moment.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.pixelsFromDp(70));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return layoutParams;
    }

    @Override
    protected void onViewCreated() {
    }
}
