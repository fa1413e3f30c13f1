/*
 * Base class for the steps a LoginFlow runs. execute is called by a DecisionPoint. The step then
 * reports its result with onSuccess or onFailure, each of which runs teardown and then hands
 * control back to the owning flow so it can pick the next point.
 */
package com.renvifen.core.login.flow;

import android.os.Bundle;

import com.renvifen.core.util.analytics.events.StandardEvents;

public abstract class LoginStep {
    protected LoginFlow mLoginFlow;

    public abstract void execute(Bundle params, StandardEvents.Registration flowEvent);

    // interface used by the LoginPicker to identify a step completion
    public interface LoginStepListener {
        public void onSuccess();
    }

    public LoginStep(LoginFlow flow) {
        mLoginFlow = flow;
    }

    protected void onSuccess() {
        onSuccess(null);
    }

    /**
     * teardown runs before the flow is told about the result, because the flow may immediately
     * execute the next step.
     */
    protected void onSuccess(Bundle params) {
        teardown();
        mLoginFlow.onSuccess(params);
    }

    protected void onFailure() {
        onFailure(null);
    }

    protected void onFailure(Bundle params) {
        teardown();
        mLoginFlow.onFailure(params);
    }

    /**
     * Builds a result Bundle holding the email under the key "email", for passing to onSuccess or
     * onFailure.
     */
    protected static Bundle wrapEmailInBundle(String email) {
        Bundle b = new Bundle();
        b.putString("email", email);
        return b;
    }

    protected void teardown() {
    }
}
