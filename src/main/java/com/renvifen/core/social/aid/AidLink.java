/*
 * Deep-link action for the aid feature. As an intent it opens the aid inbox marked as surfaced
 * from a deep link. When executed, it ensures the player is logged in to Facebook and then shows a
 * dialog of suggested friends to ask for aid. Pressing send logs analytics and hands the selection
 * to AidInboxManager.requestAid, which runs the Facebook invite and the server call.
 */
package com.renvifen.core.social.aid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.List;
import java.util.Map;

public class AidLink extends LinkAction {

    public AidLink(Action action, Map<String, String> params) {
        super(action, params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("aidInbox.VIEW")
                .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom", AidInboxFragment.SurfacedFrom.DEEPLINK)
                .toIntent();
    }

    @Override
    public void execute(BaseActivity activity) {
        // When not authenticated, the selector appears only after login succeeds; login failure
        // and cancellation do nothing.
        if (FacebookHelper.getInstance().isAuthenticated()) {
            showFriendSelector(activity);
        } else {
            FacebookHelper.getInstance().login(activity, new Authentication.OnAuthenticationSuccessListener() {
                @Override
                public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                    showFriendSelector(activity);
                }
            }, new Authentication.OnAuthenticationFailureListener() {
                @Override
                public void onAuthenticationFailure(String message) {
                }
            }, new Authentication.OnAuthenticationCancelledListener() {
                @Override
                public void onAuthenticationCancelled() {
                }
            });
        }
    }

    private void showFriendSelector(final Activity activity) {
        // Lists the manager's current suggestions. On first use the list may still be empty,
        // because getInstance only starts the fetch.
        ListBodyDialogBuilder<FBContact> builder = new ListBodyDialogBuilder(activity).withList(AidInboxManager.getInstance().getSuggested()).withProvider(new AidSuggestionView.ViewProvider());
        builder.withFooterButton(R.string.send, new ListBodyDialogBuilder.ListBodyDialogOnClickListener<FBContact>() {
            @Override
            public void onClick(View view, ListBodyDialogBuilder.ListBodyDialogInterface<FBContact> dialog) {
                List<FBContact> selected = dialog.getSelected();
                // Counts selected contacts that are WBContact instances as existing players, for
                // the analytics event only. For example, 5 selected with 2 WBContacts logs (5, 2).
                List<FBContact> preexistingUsers = FP.filter(new Predicate<FBContact>() {
                    @Override
                    public boolean apply(FBContact contact) {
                        return contact instanceof WBContact;
                    }}, selected);
                Application.getAnalytics().log(new DiceEvents.AidRequested(selected.size(), preexistingUsers.size()));
                Application.getAnalytics().log(new StandardEvents.Viral("facebook", selected.size(), false, "aid request"));
                // The dialog is dismissed right after the request starts, without waiting for the
                // invite, which completes later through callbacks.
                AidInboxManager.getInstance().requestAid(activity, selected.toArray(new FBContact[selected.size()]));
                dialog.dismiss();
            }
        }).show();
    }
}
