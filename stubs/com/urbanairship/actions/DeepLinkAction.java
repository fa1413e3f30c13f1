// Stand-in for Urban Airship's DeepLinkAction: opens its value, a URI, with an ACTION_VIEW intent.
package com.urbanairship.actions;

import android.content.Intent;
import android.net.Uri;

import com.urbanairship.UAirship;

public class DeepLinkAction extends Action {
    @Override
    public ActionResult perform(String actionName, ActionArguments arguments) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(arguments.getValue())))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UAirship.getApplicationContext().startActivity(intent);
            return ActionResult.newEmptyResult();
        } catch (RuntimeException e) {
            return ActionResult.newErrorResult(e);
        }
    }
}
