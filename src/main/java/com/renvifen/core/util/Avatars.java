/*
 * Maps users and tournaments to built-in avatar drawables and loads remote avatar pictures into
 * image views. Each convenience setAvatar overload reuses one shared AvatarSetter: it clears it,
 * points it at the view and fills it from its argument. That setter then calls the four-argument
 * setAvatar, which is where images are actually loaded. Because the setter is shared static state,
 * the clear-first chain in each overload keeps one call's url or drawables out of the next.
 */
package com.renvifen.core.util;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.yahtzee.R;

public class Avatars {
    public static final int[] DEFAULT_AVATARS;
    /**
     * Starts with no view; every use supplies one through into.
     */
    private static AvatarSetter sAvatarSetter = new AvatarSetter(null);
    static {
        DEFAULT_AVATARS = new int[]{
                R.drawable.icon_unknown_user_03,
                R.drawable.icon_unknown_user_04,
                R.drawable.icon_unknown_user_05,
                R.drawable.icon_unknown_user_06
        };
    }

    /**
     * Spreads users over the four default drawables by id modulo the list length; the cast applies
     * to userId before the modulo, so the long is narrowed to int first.
     */
    public static int getDefaultAvatarForUserId(long userId) {
        int i = (int) userId % DEFAULT_AVATARS.length;
        // Java's remainder keeps the sign of the dividend, so negative results are shifted up: -1
        // % 4 is -1, plus 4 gives index 3.
        if (i < 0) {
            i += DEFAULT_AVATARS.length;
        }
        return DEFAULT_AVATARS[i];
    }

    /**
     * @param suggestedUser SuggestedUser to get picture URL and/or default avatar from
     */
    public static void setAvatar(ImageView userPicture, SuggestedUser suggestedUser) {
        sAvatarSetter.clear().into(userPicture).fromSuggestedUser(suggestedUser).set();
    }

    public static void setAvatar(ImageView imageView, String uri) {
        sAvatarSetter.clear().into(imageView).fromUrl(uri).set();
    }

    public static void setAvatar(ImageView imageView, String uri, long userId) {
        sAvatarSetter.clear().into(imageView).fromUrl(uri).withUser(userId).set();
    }

    public static void setAvatar(ImageView imageView, String uri, int placeholder, int failoverResource) {
        // With no url only the placeholder is shown, and the failover is not used.
        if (uri == null || uri.isEmpty()) {
            imageView.setImageResource(placeholder);
        } else {
            // Picasso shows the placeholder during the load and swaps in the failover drawable if
            // the load fails.
            Picasso.with(imageView.getContext())
                    .load(uri)
                    .placeholder(placeholder)
                    .error(failoverResource)
                    .into(imageView);
        }
    }

    public static void setAvatar(ImageView userPicture, DiceGameSummary game, long myUserId) {
        sAvatarSetter.clear().into(userPicture).fromSummary(game).set();
    }

    public static void setAvatar(ImageView userPicture, DiceGame game, long myUserId) {
        sAvatarSetter.clear().into(userPicture).fromGame(game).set();
    }

    public static int getDefaultAvatarForTournament(String id) {
        TournamentDto dto = Tournaments.getDto(id);
        // A tournament id with no dto falls back to the regular drawable, as does any non-premium
        // type.
        return (dto != null && dto.getType() == Enums.TournamentType.PREMIUM) ? R.drawable.avatar_tournament_premium : R.drawable.avatar_tournament_regular;
    }

}
