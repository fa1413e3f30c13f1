/*
 * Runs an ordered list of DecisionPoints, using an index as a cursor. Each step reports back
 * through onSuccess or onFailure, and the flow then picks the next point's matching step. When the
 * list is used up, onComplete decides the outcome by whether credentials are stored in
 * Preferences, not by how the last step ended. The default success path logs analytics, posts a
 * LoginCompleteEvent and then either calls the listener or navigates. Subclasses can override
 * onFlowSuccess and onFlowFailure.
 */
package com.renvifen.core.login.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.AutologinLoginStep;
import com.renvifen.core.login.steps.FacebookLoginStep;
import com.renvifen.core.login.steps.LoginPickerStep;
import com.renvifen.core.push.PushController;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class LoginFlow {
    private StandardEvents.Registration event = new StandardEvents.Registration();
    private Activity mActivity;
    private OnCompleteListener mCompleteListener;

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.mCompleteListener = onCompleteListener;
    }

    /**
     * Decision points are visited in insertion order. currentDecisionPointIndex always points at
     * the next point to consider.
     */
    private List<DecisionPoint> mDecisionPoints = new ArrayList<DecisionPoint>();
    private int currentDecisionPointIndex = 0;
    private boolean isLoginFlowRunning = false;

    public LoginFlow(Activity activity) {
        this.mActivity = activity;
    }

    public void addDecisionPoint(DecisionPoint dp) {
        mDecisionPoints.add(dp);
    }

    /**
     * The running flag ignores repeated starts until onComplete clears it. If credentials are
     * already stored, the flow completes at once without running any step.
     */
    public void start() {
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            if (Preferences.haveCredentials()) {
                onComplete();
            } else {
                proceed();
            }
        }
    }

    /**
     * Works like start but skips the stored-credentials shortcut, so the steps always run.
     */
    public void forceStart() {
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            proceed();
        }
    }

    public void proceed() {
        proceedSuccess(null);
    }

    public void onSuccess(Bundle params) {
        proceedSuccess(params);
    }

    public void onFailure(Bundle params) {
        proceedFailure(params);
    }

    /**
     * Finds the first point from the cursor onward that has a success step. Points without one are
     * skipped recursively, and once the list is exhausted the flow completes.
     */
    private void proceedSuccess(Bundle params) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            if(mDecisionPoints.get(currentDecisionPointIndex).hasSuccessStep()) {
                DecisionPoint dp = mDecisionPoints.get(currentDecisionPointIndex);
                // The cursor advances before the step executes. A step that calls onSuccess or
                // onFailure synchronously therefore lands on the next point rather than re-running
                // this one.
                ++currentDecisionPointIndex;
                dp.executeSuccess(params, event);
            }else{
                ++currentDecisionPointIndex;
                proceedSuccess(params);
            }
        } else {
            onComplete();
        }
    }

    /**
     * Same search as proceedSuccess, but for failure steps.
     */
    private void proceedFailure(Bundle params) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            if(mDecisionPoints.get(currentDecisionPointIndex).hasFailureStep()) {
                DecisionPoint dp = mDecisionPoints.get(currentDecisionPointIndex);
                ++currentDecisionPointIndex;
                dp.executeFailure(params, event);
            }else{
                ++currentDecisionPointIndex;
                proceedSuccess(params);
            }
        } else {
            onComplete();
        }
    }


    /**
     * Trace: with no credentials, start runs AutologinLoginStep. If that succeeds, point 1 has no
     * success step, so the flow completes. If it fails, LoginPickerStep runs.
     */
    public static LoginFlow constructDefaultLoginFlow(Activity activity, OnCompleteListener completeListener) {
        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(completeListener);
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(new AutologinLoginStep(flow)).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(new LoginPickerStep(flow)).build());
        return flow;
    }

    public static LoginFlow constructFacebookLoginFlow(Activity activity, OnCompleteListener completeListener) {
        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(completeListener);

        FacebookLoginStep facebookLoginStep = new FacebookLoginStep(flow);

        DecisionPoint facebookDecisionPoint = new DecisionPoint.Builder().withSuccessStep(facebookLoginStep).build();
        flow.addDecisionPoint(facebookDecisionPoint);
        return flow;
    }

    public void showSpinner() {
        SpinnerHelper.showSpinner(mActivity);
    }

    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    /**
     * Clears the running flag so that start can be used again. The outcome is chosen only by
     * Preferences.haveCredentials().
     */
    private void onComplete() {
        hideSpinner();
        isLoginFlowRunning = false;
        if (Preferences.haveCredentials()) {
            onFlowSuccess();
        } else {
            onFlowFailure();
        }
    }

    /**
     * Copies the stored user id, name and email into the analytics super properties and the event,
     * logs the event, and posts the session and access tokens on the event bus before handing off.
     */
    protected void onFlowSuccess() {
        Preferences prefs = Preferences.getInstance();
        Application.getAnalytics().setProperty(SuperProperties.userId, prefs.getUserId());
        Application.getAnalytics().setProperty(SuperProperties.userName, prefs.getName());
        Application.getAnalytics().setProperty(SuperProperties.email, prefs.getEmail());
        event.email = prefs.getEmail();
        Application.getAnalytics().log(event);
        Application.getEventBus().post(new LoginService.LoginCompleteEvent(prefs.getSessionToken(), prefs.getUserId(), prefs.getAccessToken()));
        // A listener replaces the built-in navigation entirely, so push startup and the
        // tutorial/home choice only happen when no listener is set.
        if (mCompleteListener != null) {
            mCompleteListener.onComplete();
        } else {
            navigateToHome();
        }
    }

    protected void onFlowFailure() {
    }

    private void navigateToHome() {
        PushController.start();

        final Runnable navigateHome = new Runnable() {
            @Override
            public void run() {
                Intents.Builder home = new Intents.Builder("home.VIEW");
                Intent homeIntent = home.toIntent();
                mActivity.startActivity(homeIntent);
            }
        };


        // Users who have not finished the tutorial go to it instead of home. The home Runnable is
        // only run inline here.
        if (!Preferences.getInstance().isFinishedTutorial()) {
            Intents.Builder tutorial = new Intents.Builder("tutorial.VIEW");
            mActivity.startActivity(tutorial.toIntent());
        } else {
            navigateHome.run();
        }
    }


    /**
     * The dialog is shown only while the Activity exists and is not finishing. Try again restarts
     * from the first point, and Cancel finishes the Activity.
     */
    public void onAbort(String abortMessage) {
        hideSpinner();
        if (mActivity != null && !mActivity.isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialogBuilder(mActivity);
            builder.setMessage(abortMessage);
            builder.setPositiveButton(R.string.try_again_excl, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    restart();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Unlike start and forceStart, this neither checks nor sets the running flag, and it doesn't
     * look at stored credentials.
     */
    public void restart(){
        currentDecisionPointIndex = 0;
        proceed();
    }

    public StandardEvents.Registration getAnalyticsEvent() {
        return event;
    }

    /**
     * Replaces the event object by reference. LoginPicker uses this so its sub-flows write to the
     * parent's event.
     */
    public void setAnalyticsEvent(StandardEvents.Registration event) {
        this.event = event;
    }

    public Activity getActivity(){
        return mActivity;
    }

    public interface OnCompleteListener {
        public void onComplete();
    }
}
