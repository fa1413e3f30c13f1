package com.renvifen.core.push.urbanairship;

import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionResult;
import com.urbanairship.actions.DeepLinkAction;

public class AirshipDeeplinkAction extends DeepLinkAction {

    @Override
    public ActionResult perform(String name, ActionArguments args) {
        final String uri = String.format("com.renvifen.dice.airship://deeplink/%s", (String) args.getValue());

        return Airship.openDeepLink(uri);
    }
}
