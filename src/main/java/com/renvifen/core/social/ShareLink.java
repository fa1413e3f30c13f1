/*
 * Link action built from an action and a parameter map, both passed unchanged to LinkAction.
 */
package com.renvifen.core.social;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class ShareLink extends LinkAction {
    public ShareLink(Action action, Map<String, String> params) {
        super(action, params);
    }
    @Override
    public void execute(BaseActivity activity) {
    }
}
