/*
 * Turns a link action into a game.VIEW intent by copying its GameId parameter into the game.id
 * extra; a missing GameId puts null there.
 */
package com.renvifen.core.game;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class GameLink extends LinkAction
{
    public GameLink(Action action, Map<String, String> params)
    {
        super(action, params);
    }

    @Override
    public Intent toIntent()
    {
        String gameid = params.get("GameId");
        return new Intents.Builder("game.VIEW").add("game.id", gameid).toIntent();
    }
}
