/*
 * Creates or connects an email account for the login flow. If IdentityController reports a
 * most-used email, the user is asked to confirm it and, on acceptance, EmailConnectHelper connects
 * with that address. Otherwise, on decline, or when the activity cannot show the dialog, the
 * helper asks for an address itself. Both paths set type "email" and whether the user is new on
 * the flow event given to execute, then end the step with onSuccess, or with onFailure when
 * connecting is cancelled; the spinner shown in execute is hidden in each connect callback.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.EmailConnectHelper;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.yahtzee.R;

public class EmailAccountCreationLoginStep extends LoginStep {

    private String mEmail;
    private boolean emailFound;
    private boolean acceptEmail;
    /**
     * Must be set by execute before any connect callback runs, because those callbacks write the
     * result into it.
     */
    private StandardEvents.Registration flowEvent;

    public EmailAccountCreationLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    public void execute(Bundle bundle, StandardEvents.Registration flowEvent) {
        this.flowEvent = flowEvent; //store the flow event for reporting when we finish the login process.
        mLoginFlow.showSpinner();
        mEmail = IdentityController.getInstance().getMostUsedEmailAddress();
        if (mEmail != null) {
            emailFound = true;
            showAccountCreationConfirmationDialog();
        } else {
            promptForEmail();
        }
    }

    private void createAccount() {
        EmailConnectHelper.connect(mLoginFlow.getActivity(), mEmail, new EmailConnectHelper.OnConnectListener() {
            @Override
            public void onConnect(EmailConnectHelper.UserType type) {
                mLoginFlow.hideSpinner();
                if (type == EmailConnectHelper.UserType.NEW_USER) {
                    if (IdentityController.getInstance().getTotalEmailAddresses() > 1) {
                    }
                    // A new user is marked as no longer a guest in analytics and then asked for a
                    // username, prefilled with the stored name.
                    Application.getAnalytics().setProperty(SuperProperties.isGuest, false);

                    flowEvent.type = "email";
                    flowEvent.isNew = true;
                    UserController.promptUsername(mLoginFlow.getActivity(), Application.getContext().getString(R.string.flow_login_prompt_username),
                            Preferences.getInstance().getName(), new UserController.UpdateUsernameListener() {
                        @Override
                        public void onSuccess() {
                            EmailAccountCreationLoginStep.this.onSuccess();
                        }

                        // Cancelling the username prompt still ends the step successfully, since
                        // the account already exists at this point.
                        @Override
                        public void onCancel() {
                            EmailAccountCreationLoginStep.this.onSuccess();
                        }
                    });
                } else {
                    // An existing user skips the username prompt.
                    flowEvent.type = "email";
                    flowEvent.isNew = false;
                    onSuccess();
                }
            }

            @Override
            public void onCancel() {
                mLoginFlow.hideSpinner();
                onFailure();
            }
        });
    }

    private void showAccountCreationConfirmationDialog() {
        Activity activity = mLoginFlow.getActivity();
        // A dialog cannot be shown on a missing or finishing activity, so the flow falls back to
        // the helper's own email prompt.
        if (activity == null || activity.isFinishing()) {
            promptForEmail();
            return;
        }
        // isDestroyed exists only from API 17, hence the version check before calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            promptForEmail();
            return;
        }
        // The found email is substituted into the message's "email" placeholder. The dialog cannot
        // be cancelled, so the user must either accept the address or choose to enter another.
        AlertDialog.Builder dialog = new AlertDialogBuilder(activity)
                .setMessage(Res.phrase(R.string.flow_login_email_prompt_found_email_title).put("email", mEmail).format())
                .setPositiveButton(R.string.flow_login_email_prompt_found_email_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        acceptEmail = true;
                        createAccount();
                    }
                })
                .setNegativeButton(R.string.flow_login_email_prompt_found_email_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                promptForEmail();
                            }
                        })
                .setCancelable(false);
        dialog.show();
    }

    private void promptForEmail() {
        // No address is passed here, so the helper collects one from the user.
        EmailConnectHelper.connect(mLoginFlow.getActivity(), new EmailConnectHelper.OnConnectListener() {
            @Override
            public void onConnect(EmailConnectHelper.UserType type) {
                mLoginFlow.hideSpinner();
                flowEvent.type = "email";
                // isNew is true only when the helper reports a NEW_USER; any other type counts as
                // an existing account.
                flowEvent.isNew = (type == EmailConnectHelper.UserType.NEW_USER);
                onSuccess();
            }

            @Override
            public void onCancel() {
                mLoginFlow.hideSpinner();
                onFailure();
            }
        });
    }
}
