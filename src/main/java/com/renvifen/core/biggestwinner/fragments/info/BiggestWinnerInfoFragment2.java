/*
 * Second info page, showing only the forfeits icon; ordinal 1 of 4 shows both arrows and leaves
 * the done button invisible.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.yahtzee.R;

public class BiggestWinnerInfoFragment2 extends BiggestWinnerInfoFragment {

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        setTitle(R.string.fragment_biggest_winner_info_title_2);
        setIcon1(R.drawable.biggest_winner_icon_forfeits);
        setIcon2(0);
        setBodyText(R.string.fragment_biggest_winner_info_bodytext_2);
        setOrdinal(1, 4);
    }
}
