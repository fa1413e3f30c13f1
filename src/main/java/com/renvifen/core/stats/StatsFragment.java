/*
 * Shows one user's stats by handing a user id and level to an embedded StatsView, which fetches
 * and draws them. The id comes from the arguments bundle through onBundle, or from the current
 * user in Preferences when there are no arguments. Setting the id and receiving any achievement
 * event both re-run refresh. The fragment subscribes to the application event bus when its root is
 * created and unsubscribes when the view is destroyed.
 */
package com.renvifen.core.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

public class StatsFragment extends BaseFragment {
    private StatsView statsView;
    private View backButton;

    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_stats, null, false);
        statsView = (StatsView) root.findViewById(R.id.stats_view);

        return root;
    }

    /**
     * With no arguments, the current user is shown and there is nowhere to go back to, so the back
     * button is hidden.
     */
    public void onRootCreated(View root, Bundle savedInstanceState) {

        registerForEvents();

        backButton = root.findViewById(R.id.head_to_head_stats);
        if (getArguments() == null)  {
            setUserId(Preferences.getInstance().getUserId());
            backButton.setVisibility(View.GONE);
        }

    }

    public void onDestroyView(){

        super.onDestroyView();
        unregisterForEvents();

    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // A bundle without a user id falls back to the current user.
        long withUserId = bundle.getLong("key.user_id", Preferences.getInstance().getUserId());
        setUserId(withUserId);
        boolean hideBackButton = bundle.getBoolean("key.hide_back_button", false);

        if (hideBackButton) {
            backButton.setVisibility(View.GONE);
        }
        else {
            // Pops the parent manager's back stack, which returns to the screen that pushed this
            // fragment. StatsTabbedFragment.onViewClicked pushes it under "my_stats".
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();
                }
            });
        }
    }

    public void setUserId(long userId) {
        this.userId = userId;
        refresh();
    }

    /**
     * Each with… method installs a fresh Bundle, so a later call discards keys set by an earlier
     * one.
     */
    public StatsFragment withUserId(long userId) {
        Bundle args = new Bundle();
        args.putLong("key.user_id", userId);
        setArguments(args);
        return this;
    }

    public StatsFragment withHiddenBackButton() {
        Bundle args = new Bundle();
        args.putBoolean("key.hide_back_button", true);
        setArguments(args);
        return this;
    }

    /**
     * Any achievement event re-fetches, so the stats and level reflect it.
     */
    public void onEventMainThread(final AchievementManager.AchievementEvent e) {
        refresh();
    }

    /**
     * Ids of zero or below mean no user is set yet, so nothing is fetched. The level is 0 when no
     * local User exists for the id.
     */
    public void refresh() {
        if (userId > 0) {
            User user = User.get(userId);
            int level = user != null ? user.getLevel() : 0;
            statsView.fetchStatsAndXp(userId, level);
        }
    }

    private void registerForEvents() {
            Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

}
