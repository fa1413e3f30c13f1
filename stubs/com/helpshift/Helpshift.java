// Stand-in for the Helpshift SDK (support desk): keeps the install settings and the user's identity and
// shows help on a local screen (HelpActivity); nothing is fetched or sent.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;

public class Helpshift {
    static String domain, userId, name, email;

    public static void install(Application application, String apiKey, String domain, String appId, HashMap config) {
        Helpshift.domain = domain;
    }

    public static void setUserIdentifier(String userId) {
        Helpshift.userId = userId;
    }

    public static void setNameAndEmail(String name, String email) {
        Helpshift.name = name;
        Helpshift.email = email;
    }

    public static void showFAQs(Activity activity, HashMap config) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    public static void showSingleFAQ(Activity activity, String publishId, HashMap config) {
        activity.startActivity(new Intent(activity, HelpActivity.class).putExtra(HelpActivity.EXTRA_FAQ, publishId));
    }
}
