/*
 * Runs the tablet home screen as two panes: a left pane (split_left) for the game list, menus and
 * other screens, which uses the back stack, and a right pane (split_right) for the game or
 * tutorial, which does not. handleIntent routes each incoming intent by its target action.
 * Depending on the action, it swaps a pane or passes the intent to the fragment already shown.
 * swapFragment tags left-pane fragments by canonical class name so that an instance already in the
 * manager is reused, and it shows the up arrow when it pushes to the back stack. The shared
 * homeRoot view moves focus left for left-pane changes and back presses, and right when a game or
 * tutorial is shown.
 */
package com.renvifen.core.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvifen.core.Intents;
import com.renvifen.core.TargetActionToFragmentInstanceFunction;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.invite.InviteTabbedFragment;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.dice.game.tutorial.TutorialFragment;
import com.renvifen.yahtzee.R;

import timber.log.Timber;

public class HomeTabletActivity extends AbstractHomeActivity implements IntentHandler {

    /**
     * Set only in initialSetup; every setFocusLeft call below checks it for null first.
     */
    HomeRoot homeRoot;

    @Override
    protected void initialSetup() {
        homeRoot = (HomeRoot) findViewById(R.id.home_root);
        // The list is added without a back-stack entry, so popping the whole back stack returns to
        // it.
        swapFragment(new GameListFragment(), false);
        // The right pane starts with a GameFragment that has no arguments.
        swapGameFragment(new GameFragment());
    }

    @Override
    protected BaseFragment createFragment() {
        // No single fragment is supplied here; initialSetup fills both panes itself.
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Routing always runs first. Then a deep-link string extra is executed if present;
        // otherwise the intent itself is checked for a deep link.
        handleIntent(intent);
        if (intent.hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            DeepLink.execute(this, intent.getStringExtra(EntryActivity.KEY_DEEP_LINK));
        } else {
            processIntentForDeeplink(intent);
        }
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Stays true unless no target action below matches.
        boolean result = true;
        // Read before any swap, so the checks further down test the fragment that was shown when
        // the intent arrived.
        BaseFragment currentFragment = getCurrentFragment();
        if (Intents.isTargetAction(intent, "home.VIEW")) {
            // An exit request finishes the activity and skips everything else.
            if (intent.getBooleanExtra("home.EXIT", false)) {
                finish();
            } else {
                // Coming back from the tutorial replaces it in the right pane with a fresh,
                // argument-less GameFragment.
                if (intent.getBooleanExtra("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", false)) {
                    swapGameFragment(new GameFragment());
                }
                // Without stored credentials, the default login flow starts instead of showing the
                // list.
                if (!Preferences.haveCredentials()) {
                    (LoginFlow.constructDefaultLoginFlow(this, null)).start();
                } else if (currentFragment instanceof GameListFragment) {
                    currentFragment.onNewIntent(intent);
                } else {
                    // From any other left-pane screen, clear the back stack, show the list, and
                    // run the flows registered for HomeActivityOnResume.
                    popToGameList();
                    FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
                }
            }
        } else if (Intents.isTargetAction(intent, "game.VIEW")) {
            GameFragment gameFragment = getCurrentGameFragment();

            if (homeRoot != null) {
                // Showing a game moves focus to the right pane.
                homeRoot.setFocusLeft(false);
            }
            if (gameFragment != null) {
                boolean isTournament = intent.getBooleanExtra("game.isTournament", false);
                // A new GameFragment built from the intent's extras replaces the current one when
                // the current one is a tutorial or has a different tournament mode. For example, a
                // normal game on screen plus game.isTournament=true means a swap; a matching mode
                // gets the intent forwarded instead.
                if (gameFragment.isTutorial() || gameFragment.isTournament() != isTournament) {
                    swapGameFragment(new GameFragment().withArguments(intent.getExtras()));
                } else {
                    gameFragment.onNewIntent(intent);
                }
            } else {
                // With no right-pane fragment, the game is pushed into the left pane with a
                // back-stack entry.
                swapFragment(new GameFragment().withArguments(intent.getExtras()));
            }
            // Then the left pane is tidied based on the earlier fragment. A new-game menu pops
            // everything, and an invite or placeholder screen pops back to the list. An empty left
            // pane with no back stack and no running flow gets the list.
            if (currentFragment instanceof  NewGameMenuFragment) {
                popToRoot();
            } else if (currentFragment instanceof InviteTabbedFragment || currentFragment instanceof PlaceHolderFragment) {
                popToGameList();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !FlowManager.isFlowRunning() && currentFragment == null) {
                swapFragment(new GameListFragment(), false);
            }
        } else if (Intents.isTargetAction(intent, "tutorial.VIEW")) {
            // The tutorial takes over the right pane without a back-stack entry, and focus moves
            // to it.
            swapGameFragment(new TutorialFragment());
            if (homeRoot != null) {
                homeRoot.setFocusLeft(false);
            }
        } else if (TargetActionToFragmentInstanceFunction.handlesIntent(intent)) {
            BaseFragment fragment = TargetActionToFragmentInstanceFunction.getSharedInstance().evaluate(intent);
            // A fragment of a different class replaces the left pane, while the same class
            // receives the intent instead of being recreated.
            if (currentFragment == null || !currentFragment.getClass().equals(fragment.getClass())) {
                swapFragment(fragment);
            } else {
                currentFragment.onNewIntent(intent);
            }
        } else {
            // Target actions not matched by any branch report false.
            result = false;
        }
        return result;
    }

    private void swapFragment(BaseFragment newFragment) {
        // This overload always pushes a back-stack entry.
        swapFragment(newFragment, true);
    }

    private void swapFragment(Fragment newFragment, boolean addToBackStack) {
        dismissKeyboard();
        // A null fragment is only logged; no transaction is made and focus is unchanged.
        if (newFragment == null) {
            Timber.e("swapFragment newFragment == null ");
            return;
        }
        if (homeRoot != null) {
            homeRoot.setFocusLeft(true);
        }
        // If a fragment with this class's tag is already in the manager, that instance is used in
        // place of newFragment, so newFragment's arguments are dropped.
        String tag = newFragment.getClass().getCanonicalName();
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);

        Fragment newGameMenuFragment = getSupportFragmentManager()
                .findFragmentByTag(NewGameMenuFragment.class.getCanonicalName());
        // An open new-game menu is removed with a fade-out in its own transaction, committed
        // before the swap below.
        if (newGameMenuFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, R.animator.fade_out)
                    .remove(newGameMenuFragment)
                    .commitAllowingStateLoss();
        }

        //noinspection ConstantConditions
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The new-game menu is added on top of the left pane, leaving the fragment beneath in
        // place. Every other class replaces the pane with slide animations.
        if (newFragment.getClass() == NewGameMenuFragment.class) {
            ft.setCustomAnimations(R.animator.fade_in, 0, 0, R.animator.fade_out);
            ft.add(R.id.split_left, existingFragment != null ? existingFragment : newFragment, tag);
        } else {
            ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out, R.anim.fragment_pop_in, R.anim.fragment_pop_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.split_left, existingFragment != null ? existingFragment : newFragment, tag);
        }
        if (addToBackStack) {
            // The entry is named by the tag, and the up arrow is shown because there is now
            // something to pop.
            ft.addToBackStack(tag);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ft.commitAllowingStateLoss();
    }

    /** Pops to Game List as fragment root (press up button from game) */
    private void popToGameList() {
        popToRoot();
        // After the pop, anything other than the list is replaced by a list without a back-stack
        // entry, and the up arrow is hidden.
        if (!(getCurrentFragment() instanceof GameListFragment)) {
            swapFragment(new GameListFragment(), false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /** Pops to fragment root (home button) */
    private void popToRoot() {
        dismissKeyboard();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only fragments added
        // without one.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void swapGameFragment(BaseFragment newFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The right pane never uses the back stack. Commits allow state loss, so a swap after
        // state is saved can be lost on restore.
        ft.replace(R.id.split_right, newFragment, newFragment.getClass().getCanonicalName());
        // No transition animation is used, and focus is left unchanged.
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, this press pops the last one, so the up arrow is hidden first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        super.onBackPressed();
        if (homeRoot != null) {
            // After any back press, focus returns to the left pane.
            homeRoot.setFocusLeft(true);
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        /* Intentionally does nothing */
    }

    private BaseFragment getCurrentFragment() {
        // The cast assumes the left pane holds a BaseFragment; the result is null when the pane is
        // empty.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.split_left);
    }

    public GameFragment getCurrentGameFragment() {
        // The result is null when the right pane is empty.
        return (GameFragment) getSupportFragmentManager().findFragmentById(R.id.split_right);
    }

    @Override
    protected void onLogin() {
        // Managers are initialized before the list is shown.
        initializeManagers();
        BaseFragment newFragment = new GameListFragment();
        String tag = newFragment.getClass().getCanonicalName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No enter or exit animation is set, only pop animations, and no back-stack entry is made,
        // so the list becomes the left-pane root.
        ft.setCustomAnimations(0, 0, R.anim.fragment_pop_in, R.anim.fragment_pop_out);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.split_left, newFragment, tag);
        ft.commitAllowingStateLoss();
        // Users who have not finished the tutorial are sent a tutorial.VIEW intent.
        if (!Preferences.getInstance().isFinishedTutorial()) {
            Intents.Builder tutorial = new Intents.Builder("tutorial.VIEW");
            startActivity(tutorial.toIntent());
        }
    }

}
