/*
 * Third info page, the only one that fills both icons; ordinal 2 of 4 shows both arrows and leaves
 * the done button invisible.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.yahtzee.R;

public class BiggestWinnerInfoFragment3 extends BiggestWinnerInfoFragment {

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        setTitle(R.string.fragment_biggest_winner_info_title_3);
        setIcon1(R.drawable.biggest_winner_blue_dice);
        setIcon2(R.drawable.biggest_winner_banner_xp);
        setBodyText(R.string.fragment_biggest_winner_info_bodytext_3);
        setOrdinal(2, 4);
    }
}
