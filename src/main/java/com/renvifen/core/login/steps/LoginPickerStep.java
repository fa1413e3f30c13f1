/*
 * Shows a full-screen dialog holding an inflated LoginPicker that is tied to the parent flow and
 * reports back through a step listener. When the picker signals success the dialog is dismissed
 * and the step succeeds. A cancel of the dialog passes the original params on to onFailure.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.renvifen.core.login.LoginPicker;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.yahtzee.R;

public class LoginPickerStep extends LoginStep {
	public static String TAG = LoginPickerStep.class.getCanonicalName();

	public LoginPickerStep(LoginFlow loginFlow) {
		super(loginFlow);
	}

	@Override
	public void execute(final Bundle params, final StandardEvents.Registration flowEvent) {
		Activity activity = mLoginFlow.getActivity();
		
		// The layout's root view must be a LoginPicker or this cast throws; the null parent is
		// used because the view goes into a dialog.
		LoginPicker picker = (LoginPicker) LayoutInflater.from(activity).inflate(R.layout.login_picker_step, null);
		picker.setParentFlow(mLoginFlow);
		
		final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Bare_Full);
		// Because setCancelable(false) is set below, the back key does not trigger this; it runs
		// only when cancel() is called on the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				onFailure(params);
			}
		});
		dialog.setContentView(picker);
		picker.setStepListener(new LoginStep.LoginStepListener(){
			@Override
			public void onSuccess() {
				// dismiss can throw IllegalArgumentException when the dialog's window is no longer
				// attached; catching it lets onSuccess below still run.
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
				LoginPickerStep.this.onSuccess();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
}
