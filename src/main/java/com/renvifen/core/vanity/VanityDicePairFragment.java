/*
 * Pairs two VanityDiceFragments, one for the signed-in user and one for an opponent, with titles
 * in the same order. The opponent id is stored under "key.opponent_id" and restored in onCreate.
 * Saved state is preferred over arguments, and -1 is used when neither holds the id.
 */
package com.renvifen.core.vanity;

import android.os.Bundle;
import android.util.Pair;

import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.FragmentPair;
import com.renvifen.yahtzee.R;

public class VanityDicePairFragment extends FragmentPair {
    private long opponentId;

    @Override
    protected Pair<String, String> getTitles() {
        return new Pair<>(
                Res.capsString(R.string.your_custom_dice, 2),
                Res.capsString(R.string.their_custom_dice, 2)
        );
    }

    @Override
    protected Pair<BaseFragment, BaseFragment> getFragments() {
        // Reads opponentId when called, so onCreate or setOpponentId must run first; otherwise the
        // second list is for user 0.
        return new Pair<BaseFragment, BaseFragment>(
                new VanityDiceFragment().withUserId(Preferences.getInstance().getUserId()),
                new VanityDiceFragment().withUserId(opponentId)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (savedInstanceState != null) {
            opponentId = savedInstanceState.getLong("key.opponent_id", -1l);
        } else if (b != null) {
            opponentId = b.getLong("key.opponent_id", -1l);
        } else {
            opponentId = -1l;
        }
    }

    /**
     * Keeps any existing arguments and returns this for chaining.
     */
    public VanityDicePairFragment withOpponentId(long opponentId) {
        Bundle b;
        if (getArguments() != null) {
            b = getArguments();
        } else {
            b = new Bundle();
        }
        b.putLong("key.opponent_id", opponentId);
        setArguments(b);
        return this;
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // Unlike onCreate, a missing key here yields 0, not -1.
        long newOpponentId = bundle.getLong("key.opponent_id");
        setOpponentId(newOpponentId);
    }

    public void setOpponentId(long opponentId) {
        this.opponentId = opponentId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate restores the id ahead of the arguments.
        outState.putLong("key.opponent_id", opponentId);
    }


}
