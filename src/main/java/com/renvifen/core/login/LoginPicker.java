/*
 * Presents four sign-in buttons and runs a separate LoginFlow for whichever one is tapped.
 * setParentFlow takes the Activity and the analytics event from an enclosing flow and builds the
 * four sub-flows. Each button click restarts its own sub-flow from the first decision point. When
 * a sub-flow ends with stored credentials, it reports to the LoginStepListener given through
 * setStepListener. So both setParentFlow and setStepListener have to be called before the user can
 * tap a button and finish a flow.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvifen.core.login.flow.DecisionPoint;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.login.steps.AccountMatchingLoginStep;
import com.renvifen.core.login.steps.EmailAccountCreationLoginStep;
import com.renvifen.core.login.steps.FacebookLoginStep;
import com.renvifen.core.login.steps.GoogleAccountPickerStep;
import com.renvifen.core.login.steps.GoogleLoginStep;
import com.renvifen.core.login.steps.GuestLoginStep;
import com.renvifen.yahtzee.R;

public class LoginPicker extends LinearLayout {
    public static String TAG = LoginPicker.class.getCanonicalName();

    /**
     * Taken from the parent flow in setParentFlow and passed to every sub-flow that createFlows
     * builds.
     */
    private Activity activity;
    private View googleView;
    private View facebookView;
    private View emailView;
    private View skipView;

    /**
     * Called by all four sub-flows when they finish with credentials stored.
     */
    private LoginStep.LoginStepListener stepListener;

    private LoginFlow googleLoginFlow;
    private LoginFlow facebookLoginFlow;
    private LoginFlow emailLoginFlow;
    private LoginFlow skipLoginFlow;

    public LoginPicker(Context context) {
        super(context);
    }

    public LoginPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The Activity has to be assigned before createFlows runs, because each sub-flow is
     * constructed with it.
     */
    public void setParentFlow(LoginFlow flow){
        activity = flow.getActivity();
        createFlows(flow);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the button lookups, click wiring and Play Services check
        // are skipped.
        if(!isInEditMode()){
            setViews();
            setViewListeners();
            // Any result other than 0 (ConnectionResult.SUCCESS) means Play Services can't be used
            // on this device, so the Google button is removed from the layout.
            if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) != 0) {
                googleView.setVisibility(View.GONE);
            }
        }
    }

    private void setViews(){
        googleView = findViewById(R.id.googleButton);
        facebookView = findViewById(R.id.facebookButton);
        emailView = findViewById(R.id.emailButton);
        skipView = findViewById(R.id.skipButton);
    }

    /**
     * Each handler calls restart, which sets the flow's index back to 0 and runs it without
     * checking for stored credentials. Tapping a button a second time therefore runs that flow
     * again from the start.
     */
    public void setViewListeners(){
        googleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleLoginFlow.restart();
            }
        });
        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLoginFlow.restart();
            }
        });
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailLoginFlow.restart();
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               skipLoginFlow.restart();
            }
        });
    }

    /**
     * Every sub-flow overrides onFlowSuccess so that success goes only to stepListener, replacing
     * LoginFlow's default analytics logging and home navigation. Failure keeps the empty default,
     * so a flow that ends without credentials reports nothing.
     */
    public void createFlows(final LoginFlow parentFlow){
        // google
        googleLoginFlow = new LoginFlow(activity){
            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        // Example trace: restart runs AccountMatchingLoginStep at point 0. On success, point 1 has
        // no success step and is skipped, so GoogleLoginStep runs. On failure,
        // GoogleAccountPickerStep runs at point 1, and its success then leads to GoogleLoginStep.
        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new AccountMatchingLoginStep(googleLoginFlow))
                .build());

        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withFailureStep(new GoogleAccountPickerStep(googleLoginFlow))
                .build());

        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new GoogleLoginStep(googleLoginFlow))
                .build());

        // The parent's event object itself is shared, not a copy, so each sub-flow logs to the
        // same Registration instance the parent holds.
        googleLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        // facebook
        facebookLoginFlow = new LoginFlow(activity){
            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        facebookLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new FacebookLoginStep(facebookLoginFlow))
                .build());

        facebookLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        // email
        emailLoginFlow = new LoginFlow(activity){
            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        emailLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new EmailAccountCreationLoginStep(emailLoginFlow))
                .build());

        emailLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        // skip
        skipLoginFlow = new LoginFlow(activity) {
            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        skipLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new GuestLoginStep(skipLoginFlow))
                .build());

        skipLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());
    }

    public void setStepListener(LoginStep.LoginStepListener stepListener){
        this.stepListener = stepListener;
    }
}
