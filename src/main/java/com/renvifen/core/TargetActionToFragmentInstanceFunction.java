/*
 * Turns an intent into a newly created fragment by looking up the intent's action string in a
 * static table of factories. The table is built on first use by whichever of evaluate or
 * handlesIntent runs first, and both read it through the same accessor. evaluate gives the new
 * fragment the intent's extras, or an empty Bundle, as its arguments. Any action not in the table
 * gets a GameListFragment with no arguments. handlesIntent answers the same lookup ahead of time,
 * so a caller can tell whether evaluate would fall back, and the shared instance holds no state of
 * its own.
 */
package com.renvifen.core;

import android.content.Intent;
import android.os.Bundle;

import com.cydero.functional.Function;
import com.renvifen.core.achievements.AwardsTabbedFragment;
import com.renvifen.core.biggestwinner.fragments.BiggestWinnerFragment;
import com.renvifen.core.biggestwinner.fragments.leaderboard.BiggestWinnerLeaderboardTabbedFragment;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.help.HelpFragment;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.invite.InviteTabbedFragment;
import com.renvifen.core.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.settings.BlockedUsersFragment;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.stats.StatsTabbedFragment;
import com.renvifen.core.store.fragments.StoreCheckableFragment;
import com.renvifen.core.tournaments.fragments.PostTournamentFragment;
import com.renvifen.core.tournaments.fragments.TournamentInfoFragment;
import com.renvifen.core.tournaments.fragments.TournamentLeaderboardTabbedFragment;
import com.renvifen.core.tournaments.fragments.TournamentsTabbedFragment;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.HashMap;
import java.util.Map;

public class TargetActionToFragmentInstanceFunction implements Function<Intent, BaseFragment> {

    /**
     * Factory behind each table entry; every call builds a new fragment, so no fragment object is
     * handed out twice.
     */
    private static interface BaseFragmentSource {
        BaseFragment newBaseFragmentInstance();
    }

    private static final String TAG = TargetActionToFragmentInstanceFunction.class.getCanonicalName();
    /**
     * Created on the first call to getSharedInstance and kept for the life of the class.
     */
    private static TargetActionToFragmentInstanceFunction sharedInstance = null;
    /**
     * Maps action strings to factories; it stays null until the first lookup builds it and is not
     * rebuilt after that.
     */
    private static Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = null;

    /**
     * Every lookup goes through here, so the table is filled once, on whichever lookup happens
     * first.
     */
    private static Map<String, BaseFragmentSource> getStringBaseFragmentSourceMap() {
        if(stringBaseFragmentSourceMap == null) {
            initializeStringBaseFragmentSourceMap();
        }
        return stringBaseFragmentSourceMap;
    }

    public BaseFragment evaluate(Intent intent) {
        Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = getStringBaseFragmentSourceMap();
        BaseFragment baseFragmentToEvaluate = null;

        // The table is keyed by whatever Intents.getActionForIntent returns, so registered keys
        // such as "chat.VIEW" must match that helper's output exactly.
        String intentActionString = Intents.getActionForIntent(intent);

        // A null or unregistered action takes this branch. An action of "chat.VIEW" runs the
        // ChatFragment factory, while "foo.VIEW" yields a GameListFragment that receives no
        // arguments at all.
        if(!stringBaseFragmentSourceMap.containsKey(intentActionString)) {
            baseFragmentToEvaluate = new GameListFragment();
        } else {
            BaseFragmentSource baseFragmentSource = stringBaseFragmentSourceMap.get(intentActionString);
            baseFragmentToEvaluate = baseFragmentSource.newBaseFragmentInstance();

            // Fragments found in the table always get a non-null arguments Bundle, even when the
            // intent carries no extras.
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            baseFragmentToEvaluate.setArguments(bundle);
        }

        return baseFragmentToEvaluate;
    }

    /**
     * Lazily creates the single shared function; evaluate reads only the static table, so any
     * instance gives the same results.
     */
    public static TargetActionToFragmentInstanceFunction getSharedInstance() {
        if(sharedInstance == null) {
            sharedInstance = new TargetActionToFragmentInstanceFunction();
        }
        return sharedInstance;
    }

    /**
     * Returns false for a null intent or a null action. Otherwise it returns true exactly when the
     * action has a factory, which is the same test evaluate uses to avoid the GameListFragment
     * fallback.
     */
    public static boolean handlesIntent(Intent intent) {
        boolean retVal = false;

        if(intent != null) {
            Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = getStringBaseFragmentSourceMap();
            String intentActionString = Intents.getActionForIntent(intent);
            if(intentActionString != null) {
                retVal = stringBaseFragmentSourceMap.containsKey(intentActionString);
            }
        }

        return retVal;
    }

    /**
     * Assigns a fresh HashMap before any registration, since setForPhoneAndTablet writes straight
     * into the static field. Each key holds one factory, and a later registration under the same
     * action replaces the earlier one.
     */
    private static void initializeStringBaseFragmentSourceMap() {
        stringBaseFragmentSourceMap = new HashMap<String, BaseFragmentSource>();

        setForPhoneAndTablet("tutorial.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TutorialFragment();
            }
        });

        setForPhoneAndTablet("chat.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new ChatFragment();
            }
        });

        setForPhoneAndTablet("newGameMenu.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new NewGameMenuFragment();
            }
        });

        setForPhoneAndTablet("store.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new StoreCheckableFragment();
            }
        });

        setForPhoneAndTablet("invite.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new InviteTabbedFragment();
            }
        });

        setForPhoneAndTablet("achievements.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AwardsTabbedFragment();
            }
        });

        setForPhoneAndTablet("help.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new HelpFragment();
            }
        });

        setForPhoneAndTablet("stats.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new StatsTabbedFragment();
            }
        });

        setForPhoneAndTablet("blockedUsers.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new BlockedUsersFragment();
            }
        });

        setForPhoneAndTablet("postGame.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new PostTournamentFragment();
            }
        });

        setForPhoneAndTablet("tournamentV2Tabbed.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentsTabbedFragment();
            }
        });

        setForPhoneAndTablet("aidInbox.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AidInboxFragment();
            }
        });

        setForPhoneAndTablet("tournamentLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentLeaderboardTabbedFragment();
            }
        });

        setForPhoneAndTablet("tournamentInfo.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentInfoFragment();
            }
        });

        setForPhoneAndTablet("biggestWinnerInfo.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new BiggestWinnerFragment();
            }
        });

        setForPhoneAndTablet("biggestWinnerLeaderboard.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new BiggestWinnerLeaderboardTabbedFragment();
            }
        });

        setForPhoneAndTablet("achievements.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AwardsTabbedFragment();
            }
        });
    }

    /**
     * Puts the factory under the given action string; it writes into the static map directly, so
     * it only works after initializeStringBaseFragmentSourceMap has assigned that map.
     */
    private static void setForPhoneAndTablet(String phoneAction, BaseFragmentSource baseFragmentSource) {
        stringBaseFragmentSourceMap.put(phoneAction, baseFragmentSource);
    }
}
