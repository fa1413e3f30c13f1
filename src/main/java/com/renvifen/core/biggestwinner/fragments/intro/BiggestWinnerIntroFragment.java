/*
 * Full-screen intro dialog with two buttons. Skip only dismisses the dialog. Tell-more dismisses
 * it and then opens the info pager dialog under its TAG through the same fragment manager.
 */
package com.renvifen.core.biggestwinner.fragments.intro;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.biggestwinner.fragments.info.BiggestWinnerInfoTabbedFragment;
import com.renvifen.yahtzee.R;

public class BiggestWinnerIntroFragment extends DialogFragment {
    private Button skip;
    private Button tellMore;
    /**
     * Tag for showing this dialog.
     */
    public static final String TAG = BiggestWinnerIntroFragment.class.getName() + "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biggest_winner_intro, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The buttons are looked up in onViewCreated, after the layout from onCreateView exists.
        skip = (Button) view.findViewById(R.id.skip);
        tellMore = (Button) view.findViewById(R.id.tellMore);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tellMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro is closed before the info pager opens, so only one of the two dialogs
                // stays up.
                dismiss();
                new BiggestWinnerInfoTabbedFragment().show(getFragmentManager(), BiggestWinnerInfoTabbedFragment.TAG);
            }
        });
    }
}
