/*
 * Concrete home screen: after login it either sends players who have not finished the tutorial to
 * the tutorial, or attaches a GameListFragment to the root view, passing along the activity's
 * extras.
 */
package com.renvifen.core.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.renvifen.core.Intents;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

public class HomeActivity extends AbstractHomeActivity
{
    @Override
    protected void setupActionBar()
    {
        if(getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs on every create, even while a login flow started by the superclass is still open;
        // onLogin calls it again after login.
        initializeManagers();
    }

    @Override
    protected void onLogin()
    {
        // An unfinished tutorial starts the tutorial screen and finishes this activity, so the
        // game list is never attached.
        if(!Preferences.getInstance().isFinishedTutorial())
        {
            Intents.Builder intentBuilder = new Intents.Builder("tutorial.VIEW");
            startActivity(intentBuilder.toIntent());
            finish();
        }
        else if(!isFinishingOrDestroyed())
        {
            initializeManagers();

            Fragment gameListFragment = createFragment();
            Bundle gameListFragmentArgs = getIntent().getExtras();

            // The activity's extras become the fragment's arguments, with an empty Bundle when
            // there are none, so the arguments are never null.
            gameListFragmentArgs = gameListFragmentArgs == null ? new Bundle() : gameListFragmentArgs;
            gameListFragment.setArguments(gameListFragmentArgs);
            // Zero animation resources make the replacement appear without a transition.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0,0).replace(R.id.root, gameListFragment).commit();
        }
    }

    @Override
    protected BaseFragment createFragment()
    {
        return new GameListFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean showMenu = super.onCreateOptionsMenu(menu);
        if(showMenu)
        {
            // The game list menu item is hidden here, but only when the superclass reports the
            // menu should be shown.
            menu.findItem(R.id.menu_game_list).setVisible(false);
        }
        return showMenu;
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity directly.
        finish();
    }
}
