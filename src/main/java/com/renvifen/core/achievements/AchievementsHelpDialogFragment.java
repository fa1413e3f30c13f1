/*
 * Dialog fragment that builds an alert from string resources: the achievements title, the help
 * message and an OK button that is given no click listener.
 */
package com.renvifen.core.achievements;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.yahtzee.R;

/**
 * Explains how achievements, their rewards and levels work.
 */
public class AchievementsHelpDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialogBuilder(getActivity())
                .setTitle(R.string.achievements)
                .setMessage(R.string.fragment_achievements_help)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
