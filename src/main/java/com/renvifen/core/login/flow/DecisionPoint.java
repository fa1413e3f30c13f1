/*
 * Pairs an optional step to run when the previous step succeeded with an optional step to run when
 * it failed. LoginFlow checks hasSuccessStep or hasFailureStep before calling the matching execute
 * method, and moves past the point if that step is missing.
 */
package com.renvifen.core.login.flow;

import android.os.Bundle;

import com.renvifen.core.util.analytics.events.StandardEvents;

public class DecisionPoint {
    private LoginStep mSuccessStep;
    private LoginStep mFailureStep;

    private DecisionPoint(LoginStep successStep, LoginStep failureStep){
        mSuccessStep = successStep;
        mFailureStep = failureStep;
    }

    /**
     * Callers must first check hasSuccessStep, since mSuccessStep may be null. The same rule
     * applies to executeFailure and hasFailureStep.
     */
    public void executeSuccess(Bundle params, StandardEvents.Registration flowEvent) {
        mSuccessStep.execute(params, flowEvent);
    }

    public void executeFailure(Bundle params, StandardEvents.Registration flowEvent) {
        mFailureStep.execute(params, flowEvent);
    }

    public boolean hasSuccessStep(){
        return mSuccessStep != null;
    }

    public boolean hasFailureStep(){
        return mFailureStep != null;
    }


    public static class Builder {
        private LoginStep successStep = null;
        private LoginStep failureStep = null;

        public Builder withSuccessStep(LoginStep successStep){
            this.successStep = successStep;
            return this;
        }

        public Builder withFailureStep(LoginStep failureStep){
            this.failureStep = failureStep;
            return this;
        }

        /**
         * Either step, or both, may be left null. A point with neither step is simply skipped by
         * LoginFlow.
         */
        public DecisionPoint build() {
            return new DecisionPoint(successStep, failureStep);
        }
    }

}
