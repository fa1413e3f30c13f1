/*
 * Base for handlers built by Action.newLinkAction, holding the action and its query parameters. By
 * default it prefers a redirect, so DeepLink.execute uses toIntent, which opens the home view, and
 * execute does nothing.
 */
package com.renvifen.core.util.dispatch;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;

import java.util.Map;

abstract public class LinkAction {


    public static final String PAGE_INDEX = "pageIndex";
    final protected Action action;
    final protected Map<String,String> params;

    public LinkAction(Action action, Map<String, String> params) {
        this.action = action;
        this.params = params;
    }

    public Intent toIntent() {
        return new Intents.Builder("home.VIEW").toIntent();
    }

    public void execute(BaseActivity from) {

    }

    public boolean prefersRedirect() {
        return true;
    }


}
