/*
 * Signs in through a device Google account chosen by the player. execute lists the accounts of
 * type com.google and shows their names in a dialog. Tapping one passes that name on as the e-mail
 * through onSuccess; having no accounts or cancelling the dialog calls onFailure.
 */
package com.renvifen.core.login.steps;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.yahtzee.R;

/**
 * Lets the player choose one of the device's Google accounts to sign in with. It succeeds with the
 * chosen e-mail in a bundle and fails when there is none or the player backs out.
 */
public class GoogleAccountPickerStep extends LoginStep {

    public GoogleAccountPickerStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle params, StandardEvents.Registration flowEvent) {
        Account[] accounts = AccountManager.get(mLoginFlow.getActivity()).getAccountsByType("com.google");
        // With no accounts the step fails at once, without showing a dialog.
        if (accounts.length == 0) {
            onFailure();
            return;
        }
        // Google account names are their e-mail addresses; the array keeps the accounts' order, so
        // the tapped position indexes it directly.
        final String[] emails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            emails[i] = accounts[i].name;
        }
        new AlertDialogBuilder(mLoginFlow.getActivity())
                .setTitle(R.string.email)
                .setItems(emails, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item closes the dialog without cancelling it, so the cancel
                        // listener does not also report a failure.
                        onSuccess(wrapEmailInBundle(emails[which]));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside the dialog cancels it and fails the step.
                        onFailure();
                    }
                })
                .show();
    }
}
