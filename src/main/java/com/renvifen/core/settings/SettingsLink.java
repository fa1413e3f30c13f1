/*
 * Deep-link action that opens the settings screen or starts a connect flow, chosen by the "action"
 * parameter. A missing or unrecognized action opens settings through the same "settings.VIEW"
 * intent that toIntent builds. "guestConnect" starts the default login flow with no completion
 * listener. "facebookConnect" runs the Facebook connect with empty callbacks, tagged as a
 * deep-link context.
 */
package com.renvifen.core.settings;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.login.ConnectContext;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class SettingsLink extends LinkAction {
    public SettingsLink(Action parent, Map<String, String> params) {
        super(parent, params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("settings.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect() {
        return false;
    }

    @Override
    public void execute(final BaseActivity activity) {
        final String action = params.get("action");
        // A missing parameter opens the settings screen.
        if (action == null) {
            activity.startActivity(toIntent());
        } else if (action.equals("guestConnect")) {
            LoginFlow.constructDefaultLoginFlow(activity, null).start();
        } else if (action.equals("facebookConnect")) {
            FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener() {
                @Override
                public void onConnect() {}

                @Override
                public void onCancel() {}
            }, ConnectContext.DEEP_LINK);
        } else {
            activity.startActivity(toIntent());
        }
    }
}
