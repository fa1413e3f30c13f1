/*
 * Runs the guest sign-in step of a login flow with a spinner shown. Stored credentials are reused
 * if present; otherwise UserController creates a new user. On creation the step marks analytics as
 * guest, tags the registration event and prompts for a username, and either answer to that prompt
 * advances the flow as a success. Failure or cancellation of account creation reports the step as
 * failed, and each branch hides the spinner before handing back to the flow.
 */
package com.renvifen.core.login.steps;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.yahtzee.R;

public class GuestLoginStep extends LoginStep {


	
	public GuestLoginStep(LoginFlow loginFlow) {
		super(loginFlow);
	}

	@Override
	public void execute(Bundle bundle, final StandardEvents.Registration flowEvent) {
		mLoginFlow.showSpinner();
		
		// With stored credentials no account is created and the flow event is left as it was, so
		// the registration is not marked as a new guest.
		if (Preferences.haveCredentials()) {
			mLoginFlow.hideSpinner();
			onSuccess();
		} else {
			UserController.createUser(new UserController.LoginListener() {
				
				@Override
				public void onSuccess(LoginResponse response) {
					mLoginFlow.hideSpinner();
					Application.getAnalytics().setProperty(SuperProperties.isGuest, true);
					if (IdentityController.getInstance().getTotalEmailAddresses() > 0) {
					}
					// These fields are set on the event object the flow passed in, so the caller
					// sees them after the step finishes.
					flowEvent.type = "guest";
					flowEvent.isNew = true;
					UserController.promptUsername(mLoginFlow.getActivity(), Application.getContext().getString(R.string.flow_login_prompt_username), Preferences.getInstance().getName(), new UserController.UpdateUsernameListener() {
						
						@Override
						public void onSuccess() {
							GuestLoginStep.this.onSuccess();
						}
						
						// Dismissing the username prompt still counts as success, since the guest
						// account already exists at this point.
						@Override
						public void onCancel() {
							GuestLoginStep.this.onSuccess();
						}
					});
				}
				
				@Override
				public void onFailure(int statusCode, String message) {
					mLoginFlow.hideSpinner();
					GuestLoginStep.this.onFailure();
				}
				
				// A cancelled account creation is handled exactly like a failure.
				@Override
				public void onCancel() {
					mLoginFlow.hideSpinner();
					GuestLoginStep.this.onFailure();
				}
			});
		}
		
	}

}
