/*
 * Declares the hook points where a running flow can take over navigation, and the two calls every
 * flow must answer: one when a screen reaches a hook point and one on back press.
 */
package com.renvifen.core.flow;

import android.app.Activity;

import com.renvifen.core.shared.BaseActivity;

public abstract class Flow
{
    private static final String TAG = Flow.class.getSimpleName();

    public enum InjectionPoint
    {
        SplashActivityGoHome,
        BaseLoginFragmentNavigateToHome,
        UnityGameFragmentOnEndRound,
        UnityGameFragmentOnEndTutorial,
        NewGameMenuActivityOnCreate,
        NewGameMenuFragmentOnRandomButtonPressed,
        HomeActivityOnResume,
        NewGameMenuFragmentOnSinglePlayerButtonPressed,
        NewGameMenuFragmentOnFriendButtonPressed,
        HomeActivityPlusButtonPressed,
        HomeActivityTournamentButtonPressed,
        CancelFacebookInvite,
        ExistingUserLoginSuccess,
        ForceFinishTutorial,
        FirstOpponentSelectionFragmentOnSelection,
        IncentivizedFacebookLoginComplete,
        SinglePlayerControllerGameCreated,
        TournamentFragmentOnCreate,
        TournamentFragmentOnEnterPressed,
    }

    abstract public boolean onBackPressed(BaseActivity activity);

    /**
     * Gets the screen's default action as instead; FlowManager returns this result unchanged, so
     * the flow alone decides whether instead runs and what true or false means.
     */
    abstract public boolean execute(InjectionPoint injectionPoint, Runnable instead, Activity activity);
}
