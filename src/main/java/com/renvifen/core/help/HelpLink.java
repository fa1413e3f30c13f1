/*
 * Deep-link action whose toIntent builds a "help.VIEW" intent with no extras; its action and
 * params are only passed to the parent.
 */
package com.renvifen.core.help;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class HelpLink extends LinkAction
{
    public HelpLink(Action action, Map<String,String> params)
    {
        super(action, params);
    }

    @Override
    public Intent toIntent()
    {
        return new Intents.Builder("help.VIEW").toIntent();
    }
}
