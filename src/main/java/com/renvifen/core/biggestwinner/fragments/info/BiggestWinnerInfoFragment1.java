/*
 * First info page, with both icons set to 0 so they stay empty; ordinal 0 of 4 hides the left
 * arrow and the done button.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.yahtzee.R;

public class BiggestWinnerInfoFragment1 extends BiggestWinnerInfoFragment {

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        setTitle(R.string.fragment_biggest_winner_info_title_1);
        setIcon1(0);
        setIcon2(0);
        setBodyText(R.string.fragment_biggest_winner_info_bodytext_1);
        setOrdinal(0, 4);
    }
}
