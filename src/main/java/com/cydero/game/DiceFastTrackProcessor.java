/*
 * Adds a footer to the fast-track purchase dialog, but only for the UI_PRESENTATION_MULTIPLE
 * layout; other layouts are left untouched. The footer's invite button first makes sure the user
 * is logged in to Facebook. It then shows either a multi-select list of suggested contacts to ask
 * for aid or a dialog saying there are none, and closes the purchase dialog. Its store button
 * opens the store and closes the purchase dialog. Sending an aid request from the selector logs
 * two analytics events and hands the chosen contacts to AidInboxManager.
 */
package com.cydero.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.internal.util.Predicate;
import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.functional.FP;
import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.FastTrackProcessor;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.social.aid.AidSuggestionView;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.List;

public class DiceFastTrackProcessor extends FastTrackProcessor {

    private static final String TAG = DiceFastTrackProcessor.class.getCanonicalName();

    /**
     * Only the dialog builder and layout are used; the intent handler, purchasing manager and IAP
     * context play no part here.
     */
    @Override
    public void process(final ThreePartPopupDialogBuilder dialogBuilder,
                        IntentHandler intentHandler,
                        FastTrack.FastTrackLayout layout,
                        GenericPurchasingManager manager,
                        Enums.IapContext context) {
        switch (layout) {
            case UI_PRESENTATION_MULTIPLE:
                dialogBuilder.setFooterView(getFooterView(dialogBuilder));
                break;
            default:
                break;
        }
    }

    /**
     * Inflates fasttrack_footer without a parent container and wires both of its buttons. The
     * activity comes from the dialog and must also implement OnActivityResultObservable for the
     * Facebook login path to work.
     */
    private <T extends Activity & OnActivityResultObservable> View getFooterView(final ThreePartPopupDialogBuilder dialog) {
        // Unchecked cast: the second bound of T is not verified here, and FacebookHelper.login
        // checks it at run time instead.
        final T activity = (T) dialog.getActivity();
        View root = LayoutInflater.from(activity).inflate(R.layout.fasttrack_footer, null);
        root.findViewById(R.id.inviteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An authenticated user goes straight to the selector. Otherwise the selector
                // opens only after a successful login, and failure or cancellation shows nothing
                // and leaves the purchase dialog open.
                if (FacebookHelper.getInstance().isAuthenticated()) {
                    showFriendSelector();
                } else {
                    FacebookHelper.getInstance().login(activity, new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                            showFriendSelector();
                        }
                    }, new Authentication.OnAuthenticationFailureListener() {
                        @Override
                        public void onAuthenticationFailure(String error) {
                        }
                    }, new Authentication.OnAuthenticationCancelledListener() {
                        @Override
                        public void onAuthenticationCancelled() {
                        }
                    });
                }
            }

            // Called from the click or after login; in both branches it closes the purchase dialog
            // right after the follow-up dialog is shown.
            public void showFriendSelector() {
                List<FBContact> suggested = AidInboxManager.getInstance().getSuggested();
                // An empty suggestion list shows the empty-state dialog instead of an empty
                // selector.
                if (!suggested.isEmpty()) {
                    final ListBodyDialogBuilder<FBContact> multiSelectDialog = new ListBodyDialogBuilder<FBContact>(activity)
                            .withList(suggested)
                            .withProvider(new AidSuggestionView.ViewProvider());
                    CharSequence buttonText = FontViewUtils.capitalizeCharSequence(Res.getString(R.string.ask), 2);
                    multiSelectDialog.withFooterButton(buttonText, new ListBodyDialogBuilder.ListBodyDialogOnClickListener<FBContact>() {
                        @Override
                        public void onClick(View view, ListBodyDialogBuilder.ListBodyDialogInterface<FBContact> dialogInterface) {
                            // Shadows the outer list, so only the contacts the user ticked are
                            // counted and asked.
                            List<FBContact> suggested = dialogInterface.getSelected();
                            DiceEvents.AidRequested event = new DiceEvents.AidRequested();
                            // For example, three ticked contacts of which one is a WBContact give
                            // recipients 3 and existingUsers 1.
                            event.recipients = suggested.size();
                            event.existingUsers = FP.filter(new Predicate<FBContact>() {
                                @Override
                                public boolean apply(FBContact fbContact) {
                                    return fbContact instanceof WBContact;
                                }
                            }, suggested).size();
                            Application.getAnalytics().log(event);
                            Application.getAnalytics().log(new StandardEvents.Viral("facebook", suggested.size(), false, "aid request"));
                            // The presized array lets toArray fill it and return an FBContact[]
                            // rather than an Object[].
                            AidInboxManager.getInstance().requestAid(activity,suggested.toArray(new FBContact[suggested.size()]));
                            // The selector is dismissed only after the request has been sent.
                            dialogInterface.dismiss();
                        }
                    })
                            .show();
                } else {
                    // Empty-state dialog: the button in its body is wired in onBuilt, because the
                    // body view exists only once the dialog is built.
                    new ThreePartPopupDialogBuilder<View>(activity).setBodyView(R.layout.dialog_aid_request_empty_body).registerOnBuiltListener(new ThreePartPopupDialogBuilder.OnThreePartDialogBuiltListener<View>() {
                        @Override
                        public void onBuilt(final ThreePartPopupDialogBuilder.ThreePartDialogInterface<View> dialogInterface) {
                            // The button is looked up by an id from the Facebook SDK's R class, so
                            // the body layout must use that id for its button.
                            View button = dialogInterface.getBodyView().findViewById(com.facebook.android.R.id.button);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    }).show();
                }
                // Runs right after show(), so the purchase dialog closes while the new dialog,
                // hosted by the activity, stays up.
                dialog.getInterface().dismiss();
            }
        });
        root.findViewById(R.id.storeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store through an intent built for the "store.VIEW" action name, then
                // closes the purchase dialog.
                activity.startActivity(new Intents.Builder("store.VIEW").toIntent());
                dialog.getInterface().dismiss();
            }
        });
        return root;
    }
}
