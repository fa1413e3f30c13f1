/*
 * Shows the new game menu: one row for each NewGameMenuEntryView.Type found in the layout. A tap
 * on a row leads to tournament entry, friend invites, random matchmaking, local play or a username
 * search panel, and the choice is logged to analytics. The rows slide in once the activity is
 * created and slide aside to reveal the search panel, which back press reverses. The fragment is
 * itself the LoadGameListener for random and username games, so onGame and onFailure receive those
 * results. Most launch paths finish the activity unless Config reports a large tablet.
 */
package com.renvifen.core.newGameMenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class NewGameMenuFragment extends BaseFragment implements LoadGameListener {

    /**
     * Holds the rows found in the layout, in enum order. onCreateView fills it and all three slide
     * animations read it, hidden rows included.
     */
    List<View> actionViews = new ArrayList<View>();

    private View searchContainer;
    private EditText searchField;
    private Button searchStart;
    /**
     * True from showSearch until hideSearch, so back press closes the panel instead of leaving the
     * screen.
     */
    private boolean searchShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_new_game_menu, container, false);


        // A Type whose id is missing from this layout is skipped, so it gets no row, no listener
        // and no animation.
        for (final NewGameMenuEntryView.Type type : NewGameMenuEntryView.Type.values()) {
            NewGameMenuEntryView view = (NewGameMenuEntryView) root.findViewById(type.getResId());
            if (view != null) {
                actionViews.add(view);
                view.setType(type);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NewGameMenuFragment.this.onClick(type);
                    }
                });

                // The local row stays hidden unless the local_play_enabled resource is true, and
                // the tournament row stays hidden while tournaments are disabled.
                if (type == NewGameMenuEntryView.Type.local && !getResources().getBoolean(R.bool.local_play_enabled)) {
                    view.setVisibility(View.GONE);
                } else if (type == NewGameMenuEntryView.Type.tournament && !Tournaments.tournamentsEnabled()) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // swallow touches so they don't reach views underneath
        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Runs after the rows are set up; it needs searchContainer and its children to be in the
        // inflated layout.
        setupSearch(root);

        return root;
    }

    private void setupSearch(View root) {
        searchContainer = root.findViewById(R.id.searchContainer);
        searchField = (EditText) searchContainer.findViewById(R.id.usernameSearch);
        // The search field uses the default font family's normal-weight, normal-width, non-italic
        // face.
        Font f = Fontain.getFontManager().getDefaultFontFamily().getFont(Weight.NORMAL.value, Width.NORMAL.value, false);
        searchField.setTypeface(f.getTypeFace());

        searchStart = (Button) searchContainer.findViewById(R.id.searchButton);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action goes through the same path as tapping the search
                // button; other actions are left to the system.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    searchStart.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        searchStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startNewGame(true, searchField);
            }
        });
    }

    /**
     * Each type runs its action and then logs an analytics outcome; friends is logged as "rematch"
     * and random as "smart_match".
     */
    private void onClick(NewGameMenuEntryView.Type type) {
        String outcome = null;
        switch (type) {
            case tournament:
                outcome = "tournament";
                enterTournament();
                break;
            case friends:
                outcome = "rematch";
                showFriends();
                break;
            case random:
                outcome = "smart_match";
                createRandomGame();
                break;
            case local:
                outcome = "local";
                startLocalGame();
                break;
            case search:
                outcome = "user_name";
                showSearch();
                break;
        }
        Application.getAnalytics().log(new DiceEvents.NewGameScreen(outcome));
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.NEW_GAME_MENU));
    }

    /**
     * Rows slide 600dp right with a 50ms stagger, e.g. five rows start at 0, 50, 100, 150 and
     * 200ms, while the search panel slides in from -600dp to 0. Focus and the soft keyboard move
     * to the search field.
     */
    private void showSearch() {
        List<Animator> mIn = new ArrayList<Animator>();
        int delay = 0;
        for (View v : actionViews) {
            Animator slide = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, new float[]{0, Utils.pixelsFromDp(600)});
            slide.setInterpolator(new AccelerateInterpolator());
            slide.setStartDelay(delay);
            delay += 50;
            mIn.add(slide);
        }
        AnimatorSet in = new AnimatorSet();
        in.playTogether(mIn);
        Animator out = ObjectAnimator.ofFloat(searchContainer, View.TRANSLATION_X, new float[]{Utils.pixelsFromDp(-600), 0});
        out.setInterpolator(new DecelerateInterpolator());
        AnimatorSet start = new AnimatorSet();
        start.playTogether(in, out);
        start.start();

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchField.requestFocus();
        inputManager.showSoftInput(searchField, 0);
        searchShowing = true;
    }

    /**
     * Plays the showSearch motion in reverse: rows return from 600dp to 0 with the same stagger,
     * the panel slides back out to -600dp, and the keyboard closes.
     */
    private void hideSearch() {
        List<Animator> mIn = new ArrayList<Animator>();
        int delay = 0;
        for (View v : actionViews) {
            Animator slide = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, new float[]{Utils.pixelsFromDp(600), 0});
            slide.setInterpolator(new DecelerateInterpolator());
            slide.setStartDelay(delay);
            delay += 50;
            mIn.add(slide);
        }
        AnimatorSet in = new AnimatorSet();
        in.playTogether(mIn);
        Animator out = ObjectAnimator.ofFloat(searchContainer, View.TRANSLATION_X, new float[]{0, Utils.pixelsFromDp(-600)});
        out.setInterpolator(new AccelerateInterpolator());
        AnimatorSet start = new AnimatorSet();
        start.playTogether(out, in);
        start.start();

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchShowing = false;
    }

    /**
     * The entry slide starts at 50ms and adds 50ms per row, and it runs on every activity
     * creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Animator> mIn = new ArrayList<Animator>();
        int delay = 50;
        for (final View v : actionViews) {
            // Parks each row at -1000dp so it stays off screen during its start delay, before the
            // animator takes it from -600dp.
            v.setTranslationX(Utils.pixelsFromDp(-1000));
            Animator slide = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, new float[]{Utils.pixelsFromDp(-600), 0});
            slide.setInterpolator(new DecelerateInterpolator());
            slide.setStartDelay(delay);
            delay += 50;
            mIn.add(slide);
        }
        AnimatorSet in = new AnimatorSet();
        in.playTogether(mIn);
        in.start();
    }

    /**
     * With a current daily tournament the player enters it directly; otherwise the tabbed
     * tournament list opens.
     */
    protected void enterTournament() {
        TournamentDto tournamentDto = Tournaments.getCurrentTournament(Enums.TournamentType.DAILY);
        if (tournamentDto == null) {
            //... there is no current tournament, open list view
            startActivity(new Intents.Builder("tournamentV2Tabbed.VIEW").toIntent());
            // The null check covers a fragment already detached from its activity.
            if (getActivity() != null && !com.renvifen.core.util.Config.isLargeTablet()) {
                getActivity().finish();
            }
        } else {
            Tournaments.enterTournament(tournamentDto.getId(), (BaseActivity) getActivity(), Enums.StartContext.TournamentNewGameMenu);
        }
    }

    /**
     * The local game id comes back from GameManager right away, so the game opens at once, with no
     * listener.
     */
    protected void startLocalGame() {
        String gameId = GameManager.createLocalGame();
        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
        gameIntent.add("game.id", gameId);
        gameIntent.add("game.isLocal", true);
        startActivity(gameIntent.toIntent());
        // Called right after startActivity so the slide animation applies to this transition.
        getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        if (!com.renvifen.core.util.Config.isLargeTablet()) {
            getActivity().finish();
        }
    }

    /**
     * Random and username games both arrive here and open as non-local, non-tournament games.
     */
    @Override
    public void onGame(String gameId) {
        onGameCreated(gameId, false);
    }

    /**
     * Each failure reason gets its own message: a dialog for an unknown username, toasts for the
     * other cases, and a generic load error for any other reason.
     */
    @Override
    public void onFailure(FailureReason reason) {
        this.hideSpinner();
        if (reason.extra == GameNotCreatedReason.USER_NOT_FOUND) {
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(R.string.error_username_not_found)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (reason.extra == GameNotCreatedReason.DOESNT_HAVE_GAME) {
            // The game name from Config fills the "title" slot of the message.
            SafeToast.showShort(Res.phrase(R.string.flow_create_game_x_lacks_game).put("title", com.renvifen.core.util.Config.GAME_NAME).format());
        } else if (reason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
            SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
        } else {
            SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
        }

    }

    private void onGameCreated(String gameId, boolean isLocal) {
        onGameCreated(gameId, isLocal, false);
    }

    /**
     * The game id, the local flag and the tournament flag are all put into the game.VIEW intent.
     */
    private void onGameCreated(String gameId, boolean isLocal, boolean isTournament) {
        // Results can arrive after the fragment has lost its activity; in that case nothing is
        // opened.
        if (getActivity() == null) {
            return;
        }
        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
        gameIntent.add("game.id", gameId);
        gameIntent.add("game.isLocal", isLocal);
        gameIntent.add("game.isTournament", isTournament);
        startActivity(gameIntent.toIntent());
        if (getActivity() != null && !Config.isLargeTablet()) {
            getActivity().finish();
        }
    }

    /**
     * Returning true consumes the back press only while the search panel is open.
     */
    @Override
    public boolean onBackPressed() {
        if (searchShowing) {
            hideSearch();
            return true;
        }
        return false;
    }

    private void createRandomGame() {
        GameManager.createRandomGame(this);
    }

    /**
     * Opens the invite screen in its new-game context; off large tablets the menu activity is
     * finished and then animated out.
     */
    private void showFriends() {
        Intents.Builder contactList = new Intents.Builder("invite.VIEW");
        contactList.add("invite.type", 3);
        contactList.add("inviteContext", InviteContext.NewGame);
        contactList.add("return.action", 1);

        startActivity(contactList.toIntent());
        if (!com.renvifen.core.util.Config.isLargeTablet()) {
            try {
                // If getCheckedActivity throws FragmentException, both finish and the transition
                // are skipped.
                Activity activity = getCheckedActivity();
                activity.finish();
                activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            } catch (BaseFragment.FragmentException e) {
            }
        }
    }

    private void startNewGame(final boolean forceDuplicate, EditText input) {
        startNewGame(forceDuplicate, input.getText(), input.getWindowToken());
    }

    /**
     * A username that is null or that UserValidator rejects gets an error dialog; a valid one
     * hides the keyboard and asks the player to confirm.
     */
    private void startNewGame(final boolean forceDuplicate, final CharSequence username, final IBinder windowToken) {
        if ((username != null) && (UserValidator.isValidUsername(username.toString()))) {
            InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(windowToken, 0);
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(Res.phrase(R.string.fragment_ngm_start_confirm).put("name", username).format())
                    .setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    NewGameMenuFragment.this.showSpinner();
                    // The spinner is shown first, and the fragment receives the result as the
                    // listener; onFailure hides the spinner.
                    GameManager.createGame(username.toString(), Enums.StartContext.Username, NewGameMenuFragment.this);
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(R.string.error_invalid_username)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


}
