/*
 * Shows one rich push message from the inbox in a full-screen dialog and deletes it from the inbox
 * once it is closed. The message id is kept in the fragment arguments so it survives recreation;
 * onCreateView reads it back and onViewCreated loads the message into the web view. Every action
 * run from the page, through the web view client or the JavaScript bridge, first dismisses the
 * dialog. The dismissal deletes the message unless the activity is being recreated for a
 * configuration change.
 */
package com.renvifen.core.push.urbanairship;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.urbanairship.UAirship;
import com.urbanairship.js.UAJavascriptInterface;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.widget.RichPushMessageWebView;
import com.urbanairship.widget.UAWebViewClient;
import com.renvifen.yahtzee.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AirshipDialog extends DialogFragment {
    /**
     * Argument key under which setMessageId stores the id and onCreateView reads it back.
     */
    private static final String KEY_MESSAGE_ID = "key.message.id";

    RichPushMessageWebView webView;
    private String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires setMessageId to have been called before show, since getArguments() returns null
        // when no arguments were set.
        messageId = getArguments().getString(KEY_MESSAGE_ID);
        return inflater.inflate(R.layout.fragment_urbanairship_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (RichPushMessageWebView) view.findViewById(R.id.webView);
        // Looked up by id each time the view is created, so a recreated dialog reloads the same
        // message from the inbox.
        RichPushMessage message = UAirship.shared().getRichPushManager().getRichPushInbox().getMessage(messageId);
        // Both JavaScript interface factories return the subclass below, so action calls from page
        // script also dismiss the dialog; runActions and runBasicActions cover actions started
        // through the client.
        webView.setWebViewClient(new UAWebViewClient() {

            @Override
            protected UAJavascriptInterface createNewJavascriptInterface(WebView webView, RichPushMessage message) {
                return new StraddleUAJavascriptInterface(webView, message);
            }

            @Override
            protected UAJavascriptInterface createNewJavascriptInterface(WebView webView) {
                return new StraddleUAJavascriptInterface(webView);
            }

            @Override
            protected void runActions(Map<String, List<String>> actionValues, RichPushMessage message) {
                // Dismisses first, then lets the SDK run the actions as usual.
                onAction();
                super.runActions(actionValues, message);
            }

            @Override
            protected void runBasicActions(Map<String, List<String>> actionValues, RichPushMessage message) {
                onAction();
                super.runBasicActions(actionValues, message);
            }
        });
        webView.loadRichPushMessage(message);
    }

    private void onAction() {
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns this so a new dialog can be set up and shown in one chain, as Airship.onMoment does;
     * it replaces any existing arguments.
     */
    public AirshipDialog setMessageId(String messageId) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE_ID, messageId);
        setArguments(args);
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removing the message on dismiss keeps a later moment from showing it again. A dialog
        // dismissed because its screen is being recreated (as on rotation) was not closed by the
        // user, so its message stays for the recreated dialog.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            Set<String> messageIds = new HashSet<>();
            messageIds.add(messageId);
            UAirship.shared().getRichPushManager().getRichPushInbox().deleteMessages(messageIds);
        }

        super.onDismiss(dialog);
    }

    /**
     * Uses the class name as the tag, the same one Airship.onMoment looks up to tell whether a
     * dialog is already showing.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, AirshipDialog.class.getCanonicalName());
    }

    private class StraddleUAJavascriptInterface extends UAJavascriptInterface {
        /**
         * Creates a UA Javascript interface.
         *
         * @param webView     The associated web view.
         * @param richPushMessage The RichPushMessage associated with the web view.
         */
        public StraddleUAJavascriptInterface(WebView webView, RichPushMessage richPushMessage) {
            super(webView, richPushMessage);
        }

        public StraddleUAJavascriptInterface(WebView webView) {
            super(webView);
        }

        /**
         * Runs for action calls from page JavaScript; the dialog is dismissed before the action
         * itself runs.
         */
        @Override
        @JavascriptInterface
        public void actionCall(String actionName, String encodedArguments, String callbackKey) {
            onAction();
            super.actionCall(actionName, encodedArguments, callbackKey);
        }
    }
}
