/*
 * Last info page, with the clock icon only; ordinal 3 of 4 hides the right arrow and shows the
 * done button, which dismisses the dialog.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.yahtzee.R;

public class BiggestWinnerInfoFragment4 extends BiggestWinnerInfoFragment {

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        setTitle(R.string.fragment_biggest_winner_info_title_4);
        setIcon1(R.drawable.biggest_winner_icon_clock);
        setIcon2(0);
        setBodyText(R.string.fragment_biggest_winner_info_bodytext_4);
        setOrdinal(3, 4);
    }
}
