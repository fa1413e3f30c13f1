/*
 * Link action that opens a scratcher in the given activity, using that activity's purchasing
 * manager, the context "DeepLink" and forceDisplay set to false.
 */
package com.renvifen.core.scratchers.link;

import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class ScratchersLink extends LinkAction {

    public ScratchersLink(Action action, Map<String, String> params) {
        super(action, params);
    }

    @Override
    public boolean prefersRedirect() {
        // Reports that this action does not prefer a redirect.
        return false;
    }

    @Override
    public void execute(BaseActivity activity) {
        Scratchers.getAndShow(activity, activity.getPurchasingManager(), "DeepLink", false);
    }


}
