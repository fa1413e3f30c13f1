/*
 * Looks up the device's identities through IdentityController and keeps those that are Google
 * identities with at least one user. It finishes the login step with a bundle holding an email:
 * directly when exactly one identity matches, or after the user picks one from a dialog list when
 * several match. No match, a failed lookup, the "another account" button and cancelling the dialog
 * all end the step through onFailure. The identifiedIdentities list is shared state: execute fills
 * it, showAccountPicker reads it, and the AccountListAdapter renders the same list instance it is
 * given.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class AccountMatchingLoginStep extends LoginStep {


    /**
     * Stays empty from execute's clear until the identify callback arrives, so anything reading it
     * earlier sees no matches.
     */
    public final List<IdentityPostResponse.IdentifiedIdentity> identifiedIdentities = new ArrayList<>();
    private boolean emailFound = false;
    private int emailsFound = 0;

    public AccountMatchingLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }


    public void execute(Bundle params, StandardEvents.Registration flowParams) {
        mLoginFlow.showSpinner();
        // Cleared before each lookup so a repeated execute does not add to identities left from an
        // earlier run.
        identifiedIdentities.clear();

        IdentityController.getInstance().identify(new IdentityController.IdentityListener() {
            @Override
            public void onSuccess(IdentityPostResponse response) {
                mLoginFlow.hideSpinner();
                for (IdentityPostResponse.IdentifiedIdentity i : response.getIdentities()) {
                    // Only Google identities with a non-empty user list are kept. For example, of
                    // three identities where one has null users, one has an empty user list and
                    // one is Google with two users, only the last is kept.
                    if (i.getUsers() != null && i.getUsers().size() > 0 && IdentityController.getInstance().isGoogleIdentity(i)) {
                        identifiedIdentities.add(i);
                    }
                }

                if (identifiedIdentities.size() > 0) {
                    emailFound = true;
                    emailsFound = identifiedIdentities.size();
                    // One match skips the picker and succeeds with its email; two or more open the
                    // dialog so the user chooses.
                    if (identifiedIdentities.size() == 1) {
                        String email = identifiedIdentities.get(0).getEmail();
                        AccountMatchingLoginStep.this.onSuccess(wrapEmailInBundle(email));
                    } else showAccountPicker(mLoginFlow.getActivity());
                } else {
                    AccountMatchingLoginStep.this.onFailure();
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // The spinner is hidden on the failure path too, so a failed lookup does not leave
                // it on screen.
                mLoginFlow.hideSpinner();
                AccountMatchingLoginStep.this.onFailure();

            }
        });
    }


    public void showAccountPicker(Activity activity) {
        // With no identities the step fails at once instead of showing an empty picker.
        if (identifiedIdentities != null && identifiedIdentities.size() >= 1) {
            AlertDialog.Builder accountPickerDialogBuilder;
            // The bare dialog theme is applied only on API 11 and above; older devices get the
            // builder's default constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                accountPickerDialogBuilder = new AlertDialogBuilder(mLoginFlow.getActivity(),
                        R.style.Theme_Dialog_Bare);
            else accountPickerDialogBuilder = new AlertDialogBuilder(mLoginFlow.getActivity());

            View dialogLayout = mLoginFlow.getActivity().getLayoutInflater()
                    .inflate(R.layout.dialog_account_picker, null);
            accountPickerDialogBuilder.setView(dialogLayout);
            accountPickerDialogBuilder.setNegativeButton(R.string.another_account, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onFailure();
                }
            });
            accountPickerDialogBuilder.setCustomTitle(mLoginFlow.getActivity().getLayoutInflater().inflate(R.layout.dialog_account_picker_title, null));
            accountPickerDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onFailure();
                }
            });
            // The list is looked up on the shown dialog, because the dialog's content views exist
            // only once it has been shown.
            final AlertDialog accountPickerDialog = accountPickerDialogBuilder.show();
            ListView accountList = (ListView) accountPickerDialog
                    .findViewById(R.id.account_list);
            accountList.setAdapter(new AccountListAdapter(identifiedIdentities));
            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Dismissing does not fire the cancel listener, so picking a row leads only to
                    // onSuccess and never also to onFailure.
                    accountPickerDialog.dismiss();
                    // The adapter item is the IdentifiedIdentity at that row, cast to
                    // IdentityPostResponse.Identity to read its email.
                    String email = ((IdentityPostResponse.Identity)parent.getAdapter().getItem(position)).getEmail();
                    onSuccess(wrapEmailInBundle(email));
                }
            });
        } else {
            onFailure();
        }
    }


    /**
     * Adapts a list of identities to the picker rows. It keeps the caller's list rather than a
     * copy, so its count and rows follow that list, and each item id is simply its position.
     */
    public static class AccountListAdapter extends BaseAdapter {

        private final List<IdentityPostResponse.IdentifiedIdentity> mIdentities;

        public AccountListAdapter(List<IdentityPostResponse.IdentifiedIdentity> identities) {
            mIdentities = identities;
        }

        public int getCount() {
            return mIdentities.size();
        }

        public Object getItem(int position) {
            return mIdentities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is passed in, and inflates and tags a
         * new one otherwise. Each row shows the first user's medium picture and name plus the
         * identity's email, which relies on every identity having at least one user, as execute's
         * filter ensures.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            View view = convertView;
            if (view == null) {
                view = View.inflate(Application.getContext(),
                        R.layout.dialog_account_picker_list_row, null);
                holder = new ViewHolder();
                holder.profileImage = (ImageView) view
                        .findViewById(R.id.profile_picture);
                holder.displayName = (TextView) view
                        .findViewById(R.id.display_name);
                holder.emailAddress = (TextView) view
                        .findViewById(R.id.user_email);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Avatars.setAvatar(holder.profileImage, mIdentities.get(position).getUsers().get(0)
                    .getPictureUrlMedium());
            holder.displayName.setText(
                    mIdentities.get(position).getUsers().get(0).getName()
            );

            holder.emailAddress.setText(mIdentities.get(position).getEmail());
            return view;
        }

        static class ViewHolder {
            public ImageView profileImage;
            public TextView displayName;
            public TextView emailAddress;

        }
    }
}
