/*
 * Base home screen that executes a deep link passed in under EntryActivity.KEY_DEEP_LINK, starts
 * the default login flow when no credentials are stored and manages the Google Play leaderboard
 * menu item. onCreate runs the deep link, then either starts login, with the subclass's onLogin
 * called on completion, or sets up the action bar. onResume runs flows registered for the home
 * resume point. Google Play sign-in events rebuild the options menu so the leaderboard item
 * follows sign-in state.
 */
package com.renvifen.core.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.yahtzee.R;

public abstract class AbstractHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The deep link runs before the credential check, so it executes even when a login flow is
        // about to start.
        if (getIntent().hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            DeepLink.execute(this, getIntent().getStringExtra(EntryActivity.KEY_DEEP_LINK));
        }

        // The action bar is set up only when no login flow was started.
        if (!handleLogin()) {
            setupActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
    }

    /**
     * Returns true when a login flow was started; onLogin runs later from the flow's completion
     * listener, not here.
     */
    protected boolean handleLogin() {
        boolean shouldLogin = false;
        if (!Preferences.haveCredentials()) {
            LoginFlow.constructDefaultLoginFlow(this, new LoginFlow.OnCompleteListener() {
                @Override
                public void onComplete() {
                    onLogin();
                }
            }).start();
            shouldLogin = true;
        }


        return shouldLogin;
    }

    protected void setupActionBar(){}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superValue = super.onCreateOptionsMenu(menu);

        MenuItem googleLeaderboard = menu.findItem(R.id.menu_google_leaderboard);

        if (googleLeaderboard != null) {
            // The item is shown only when both flags are on. The Amazon store hides it again even
            // then, and a signed-in helper swaps its icon. With either flag off, its visibility is
            // left as the menu defines it.
            if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && Settings.getMutableBoolean(R.bool.google_play_client_leaderboard_enabled)) {
                googleLeaderboard.setVisible(true);
                if (Config.STORE == Enums.Store.AmazonMarketplace) {
                    googleLeaderboard.setVisible(false);
                } else if (googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
                    googleLeaderboard.setIcon(R.drawable.gpgs_leaderboards);
                }
            }
        }
        
        return superValue;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Reads the extra from getIntent(), not from the intent argument.
        if (getIntent().hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            DeepLink.execute(this, getIntent().getStringExtra(EntryActivity.KEY_DEEP_LINK));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean superValue = false;
        int id = item.getItemId();

        // The leaderboard item is consumed here; every other item goes to the superclass.
        if (id == R.id.menu_google_leaderboard)  {
            onGoogleLeaderboardSelected();
            superValue = true;
        }
        else
            superValue = super.onOptionsItemSelected(item);

        return superValue;
    }

    protected void onGoogleLeaderboardSelected() {
        // Does nothing when game services are disabled or there is no helper. A signed-in user
        // with a missing or disconnected client also gets nothing. Otherwise, when not signed in,
        // a sign-in starts, whose outcome arrives through the onEvent handlers below.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && googlePlayAuthHelper != null) {
            //If authenticated, display leaderboards
            if (googlePlayAuthHelper.isSignedIn()) {
                GoogleApiClient client = googlePlayAuthHelper.getApiClient();

                if (client != null && client.isConnected()) {
                    Intent gamesIntent = Games.Leaderboards.getLeaderboardIntent(client, getString(R.string.google_play_leaderboard_id));
                    startActivityForResult(gamesIntent, 9003);
                }
            }
            else {
                googlePlayAuthHelper.beginUserInitiatedSignIn();
            }
        }
    }

    /**
     * Refreshes achievements, inventory and content, and calls VanityItemManager.getInstance()
     * without using the result.
     */
    protected void initializeManagers() {
        AchievementManager.getInstance().update(false);
        InventoryManager.update();
        Content.update();
        VanityItemManager.getInstance();
    }

    protected abstract void onLogin();

    @Override
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationSuccessEvent ignored) {
        this.invalidateOptionsMenu();
    }

    @Override
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationFailureEvent ignored) {
        this.invalidateOptionsMenu();
    }

    @Override
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationCancelledEvent ignored) {
        // Cancelling clears both the persisted preference and the in-memory flag before the menu
        // is rebuilt.
        Preferences.set("googlePlayGamesSignedIn", false, true);
        Preferences.getInstance().setIsSignedIntoGooglePlayGames(false);
        this.invalidateOptionsMenu();
    }
}
