/*
 * Base for the app's fragments that records the current fragment class in Crashlytics and funnels
 * arguments and new intents into one onBundle callback. The final onViewCreated runs onRootCreated
 * first and then, if arguments exist, onBundle with onCreate set to true. onNewIntent calls
 * onBundle with the intent's extras, onCreate false and the intent action, but only when
 * handlesIntent accepts the intent. Helpers for spinners, analytics logging, launching activities
 * and getting the host as a BaseActivity all check whether an activity is attached.
 */
package com.renvifen.core.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.crashlytics.android.Crashlytics;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.widgets.Tabbed;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getCanonicalName();

    /**
     * Thrown by getCheckedActivity when there is no attached activity or it is not a BaseActivity;
     * callers catch it and skip their action.
     */
    public static class FragmentException extends Exception {
    }

    /**
     * Key of the Crashlytics value naming the fragment class most recently created or resumed.
     */
    private final String CRASHLYTICS_FRAGMENT_KEY = "current_fragment";

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString(CRASHLYTICS_FRAGMENT_KEY, getClass().getCanonicalName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written again on resume because another fragment's onCreate or onResume may have
        // replaced the value while this one was in the background.
        Crashlytics.setString(CRASHLYTICS_FRAGMENT_KEY, getClass().getCanonicalName());
    }

    /**
     * Fragment has no such callback, so this runs only when the host forwards an intent; getExtras
     * can be null, and onBundle then receives null.
     */
    public void onNewIntent(Intent intent) {
        if (handlesIntent(intent)) {
            onBundle(intent.getExtras(), false, intent.getAction());
        }
    }

    /**
     * Default accepts every intent; override to ignore intents this fragment should not react to.
     */
    protected boolean handlesIntent(Intent intent) {
        return true;
    }

    /**
     * Returns whether the fragment consumed the back press; the default of false does not consume
     * it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRootCreated(view, savedInstanceState);
        if (getArguments() != null) {
            onBundle(getArguments(), true, null);
        }
    }

    @Override
    abstract public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onRootCreated(View root, Bundle savedInstanceState) {
        // callback for subclasses
    }

    protected void onBundle(Bundle bundle, boolean onCreate, String action) {
        // callback for subclasses
    }

    @Override
    public void startActivity(Intent intent) {
        // When there is no activity and the fragment is not added, neither branch runs and the
        // intent is not started.
        Activity activity = getActivity();

        // launch through the activity when we have one, otherwise fall back to the fragment if it is added
        if (activity != null) {
            getActivity().startActivity(intent);
        } else if (isAdded()) {
            super.startActivity(intent);
        }
    }

    public BaseActivity getCheckedActivity() throws FragmentException {
        Activity activity = getActivity();
        // The instanceof test is false for null, so the null check only makes the two failure
        // cases explicit.
        if (activity == null || !(activity instanceof BaseActivity)) {
            throw new FragmentException();
        }
        return (BaseActivity) activity;
    }

    /**
     * Spinner overloads that take an activity do nothing while the fragment is detached.
     */
    protected void showSpinner() {
        if (getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity());
        }
    }

    protected void showSpinner(final String customText) {
        if (getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity(), customText);
        }
    }

    protected void showSpinner(int stringId) {
        // The string is resolved through the application context, so the lookup works while
        // detached, though the overload it calls then shows nothing.
        showSpinner(Application.getContext().getString(stringId));
    }

    /**
     * Static because hiding goes through SpinnerHelper alone and needs no activity.
     */
    public static void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    protected void log(Event event) {
        Application.getAnalytics().log(event);
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        final Animation a;

        // on large tablets, keep this fragment fully visible while a tabbed parent is being removed
        Fragment parentFragment = getParentFragment();
        // All four conditions must hold: large tablet, an exit animation, a parent being removed,
        // and that parent being Tabbed.
        if (Config.isLargeTablet() && !enter && parentFragment != null && parentFragment.isRemoving() && parentFragment instanceof Tabbed) {
            // Alpha goes from 1 to 1, so for 500 ms the fragment stays fully opaque instead of
            // running the default exit animation.
            a = new AlphaAnimation(1, 1);
            a.setDuration(500);
        } else {
            a = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return a;
    }

    /**
     * Returns this so arguments can be set in the same expression that creates the fragment;
     * Android rejects setArguments once the fragment's state has been saved.
     */
    public BaseFragment withArguments(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

}
