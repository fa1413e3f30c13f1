/*
 * Maps the first path segment of a deep link to the LinkAction subclass that handles it, and
 * builds that handler by reflection. DeepLink calls fromString on the segment, then newLinkAction
 * with the whole Uri. The new handler receives this constant and the link's query parameters as a
 * map.
 */
package com.renvifen.core.util.dispatch;

import android.net.Uri;

import com.renvifen.core.achievements.AchievementsLink;
import com.renvifen.core.game.GameLink;
import com.renvifen.core.help.HelpLink;
import com.renvifen.core.invite.InviteLink;
import com.renvifen.core.newGameMenu.NewGameLink;
import com.renvifen.core.purchasing.StoreLink;
import com.renvifen.core.scratchers.link.ScratchersLink;
import com.renvifen.core.settings.SettingsLink;
import com.renvifen.core.social.ShareLink;
import com.renvifen.core.social.aid.AidLink;
import com.renvifen.core.stats.StatsLink;
import com.renvifen.core.tournaments.TournamentLandingLink;
import com.renvifen.core.tournaments.TournamentLink;
import com.renvifen.core.vanity.VanityDiceLink;
import com.renvifen.dice.tutorial.TutorialLink;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Action(Class clazz)
 *
 * name = the first path segment of the deep link
 * clazz = the LinkAction that handles this action
 */
public enum Action   {
    tournament(com.renvifen.core.tournaments.TournamentLink.class),
    tournamentLanding(com.renvifen.core.tournaments.TournamentLandingLink.class),
    /**
     * Constants may share a handler class, as store and purchase do; the handler gets the constant
     * itself to tell them apart.
     */
    store(StoreLink.class),
    purchase(StoreLink.class),
    game(GameLink.class),
    createGame(NewGameLink.class),
    createRandomGame(NewGameLink.class),
    invite(InviteLink.class),
    share(ShareLink.class),
    settings(SettingsLink.class),
    redirect(RedirectLink.class),
    safari(RedirectLink.class),
    tutorial(TutorialLink.class),
    close(CloseLink.class),
    help(HelpLink.class),
    aidsuggestions(AidLink.class),
    stats(StatsLink.class),
    scratchers(ScratchersLink.class),
    achievements(AchievementsLink.class),
    vanityDice(VanityDiceLink.class)
    ;
    private Class<? extends LinkAction> clazz;

    private Action(Class<? extends LinkAction> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends LinkAction> getClazz() {
        return clazz;
    }

    /**
     * Each handler class needs a public (Action, Map) constructor, because getConstructor sees
     * only public ones; otherwise NoSuchMethodException is thrown, and an exception thrown inside
     * the constructor arrives as InvocationTargetException.
     */
    public LinkAction newLinkAction(Uri uri) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<? extends LinkAction> clazz = getClazz();

        final Constructor<? extends LinkAction> constructor = clazz.getConstructor(Action.class, Map.class);
        return constructor.newInstance(this, getParams(uri));
    }

    private Map<String,String> getParams(Uri uri) {

        Map<String,String> params = new HashMap<String, String>();
        // A fresh map per call; getQueryParameter returns the first decoded value, so a repeated
        // key keeps only its first value.
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        return params;
    }

  public static Action fromString(String value) {
    // Hyphens cannot appear in constant names, so only "tournament-landing" is translated; any
    // other text must match a constant name exactly, or valueOf throws, e.g. "Store" fails.
    return "tournament-landing".equals(value) ? tournamentLanding : Action.valueOf(value);
  }
}
