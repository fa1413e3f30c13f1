/*
 * Shows a one-time bonus roll dialog in one of two variants, info or used. The static show methods
 * check a per-variant seen flag in Preferences. If the flag is unset, they create the fragment,
 * store the variant in its arguments through ofType, and show it. onCreate reads the variant back
 * from the arguments, defaulting to info; onCreateView marks the flag as seen and inflates the
 * matching layout; onViewCreated wires the close, store and help buttons.
 */
package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.helpshift.Helpshift;
import com.renvifen.core.Intents;
import com.renvifen.core.help.HShift;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

public class FirstBonusRollDialog extends DialogFragment {
    /**
     * Fragment manager tag passed to show.
     */
    public static final String TAG = FirstBonusRollDialog.class.getName() + "-tag";
    private BonusRollDialogType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);

        // Reading the type from the arguments lets it survive the fragment being recreated; a
        // dialog built without ofType shows the info variant.
        if (getArguments() != null) {
            type = (BonusRollDialogType) getArguments().getSerializable("type");
        } else {
            type = BonusRollDialogType.BonusRollInfo;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The seen flag is set as soon as the view is built, not when the dialog closes, so the
        // static show methods skip this variant from then on even if it is closed at once.
        switch (type) {
            case BonusRollUsed:
                Preferences.getInstance().setSeenBonusRollUsed();
                view = inflater.inflate(R.layout.dialog_bonus_roll_used, null);
                break;
            default:
                Preferences.getInstance().setSeenBonusRollInfo();
                view = inflater.inflate(R.layout.dialog_bonus_roll_info, null);
                break;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both layouts must contain help and closeButton views, because they are used without null
        // checks; moreBonusRolls is optional.
        ImageButton help = (ImageButton) view.findViewById(R.id.help);

        Button moreRolls = (Button) view.findViewById(R.id.moreBonusRolls);
        Button closeButton = (Button) view.findViewById(R.id.closeButton);

        if (moreRolls != null) {
            // With in-app purchases disabled, the store button is hidden but still takes up its
            // space in the layout.
            if (IAP.isEnabled()) {
                moreRolls.setOnClickListener(getMoreRollsListener());
            } else {
                moreRolls.setVisibility(View.INVISIBLE);
            }
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        help.setOnClickListener(getHelpClickListener());
    }

    /**
     * The used variant opens the Helpshift FAQs; the info variant's help button instead expands or
     * collapses the long description in place.
     */
    private View.OnClickListener getHelpClickListener() {
        View.OnClickListener listener;
        switch (type) {
            case BonusRollUsed:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Helpshift.showFAQs(getActivity(), HShift.getConfig());
                    }
                };
                break;
            default:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleInfo();
                    }
                };
                break;
        }
        return listener;
    }

    /**
     * Switches between VISIBLE and GONE so the layout collapses when hidden; does nothing if the
     * view or the description is missing.
     */
    private void toggleInfo() {
        View longDescription = null;
        if (getView() != null) {
            longDescription = getView().findViewById(R.id.longDescription);
        }

        if (longDescription != null) {
            if (longDescription.getVisibility() == View.VISIBLE) {
                longDescription.setVisibility(View.GONE);
            } else {
                longDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps any existing arguments and adds the type, then returns this so it can be chained right
     * after construction, as showDialogOfType does.
     */
    public FirstBonusRollDialog ofType(BonusRollDialogType type) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("type", type);
        setArguments(args);
        return this;
    }

    public View.OnClickListener getMoreRollsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intents.Builder b = new Intents.Builder("store.VIEW");
                dismiss();
                getActivity().startActivity(b.toIntent());
            }
        };
    }

    enum BonusRollDialogType {
        BonusRollInfo,
        BonusRollUsed
    }

    public static void showBonusRollInfoDialog(Activity activity) {
        if (!Preferences.getInstance().hasSeenBonusRollInfo()) {
            showDialogOfType(activity, BonusRollDialogType.BonusRollInfo);
        }
    }

    public static void showBonusRollUsedDialog(Activity activity) {
        if (!Preferences.getInstance().hasSeenBonusRollUsed()) {
            showDialogOfType(activity, BonusRollDialogType.BonusRollUsed);
        }
    }

    private static void showDialogOfType(Activity activity, BonusRollDialogType type) {
        FirstBonusRollDialog d = new FirstBonusRollDialog().ofType(type);
        d.show(activity.getFragmentManager(), TAG);
    }
}
