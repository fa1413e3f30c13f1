/*
 * Link action that resolves to the invite screen through the invite.VIEW intent; the pieces map is
 * passed to LinkAction and is not read here.
 */
package com.renvifen.core.invite;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

@SuppressWarnings("unused")
public class InviteLink extends LinkAction {
    public InviteLink(Action parent, Map<String, String> pieces) {
        super(parent, pieces);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("invite.VIEW").toIntent();
    }
}
