/*
 * Collects the image source for one avatar through chained calls, then set pushes it into the
 * target view through Avatars.setAvatar. Callers start with clear and into, add a source with
 * fromUrl, fromSummary, fromGame, fromSuggestedUser or withUser, and finish with set. The fields
 * persist between calls, so skipping clear carries over the previous avatar's url or drawables. In
 * set, a zero placeholder or failover is filled from the other, and the unknown-user icon stands
 * in when both are zero.
 */
package com.renvifen.core.util;

import android.widget.ImageView;

import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.yahtzee.R;

public class AvatarSetter {
    private static final String TAG = AvatarSetter.class.getCanonicalName();
    /**
     * Drawable shown if loading the url fails; zero means none chosen yet.
     */
    private int failoverId;
    /**
     * Drawable shown while the url loads, or on its own when there is no url.
     */
    private int placeholder;
    private ImageView imageView;
    private String url;

    public AvatarSetter(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Resets every field, including the view, so an into call must follow before set or set
     * throws.
     */
    public AvatarSetter clear() {
        imageView = null;
        failoverId = 0;
        url = null;
        placeholder = 0;

        return this;
    }

    public AvatarSetter fromUrl(String url) {
        this.url = url;

        return this;
    }

    public AvatarSetter into(ImageView imageView) {
        this.imageView = imageView;

        return this;
    }

    public AvatarSetter fromSummary(DiceGameSummary game) {
        long opponentId = game.getOpponentUserId();

        // Tournament games show only the tournament drawable; url stays unset, so set shows the
        // placeholder without a network load.
        if (game.isTournament()) {
            this.placeholder = Avatars.getDefaultAvatarForTournament(game.getTournamentId());

        } else {
            // An opponent id of -1 gets no picture url, so the hashed default avatar is shown
            // directly; -1 maps to index 3 of the default list.
            if (opponentId == -1) {
                this.placeholder = Avatars.getDefaultAvatarForUserId(opponentId);

            } else {
                // Set the failover image to be the default avatar
                this.failoverId = Avatars.getDefaultAvatarForUserId(opponentId);

                String imageUrl = game.getOpponentPictureUrlMedium(Preferences.getInstance().getUserId());
                this.url = imageUrl;
            }
        }

        return this;
    }

    public AvatarSetter fromGame(DiceGame game) {
        final long opponentId = game.getOpponentUserId();

        if (game.isTournament()) {
            this.placeholder = Avatars.getDefaultAvatarForTournament(game.getTournamentId());

        } else {
            if (opponentId == -1) {
                this.placeholder = Avatars.getDefaultAvatarForUserId(opponentId);

            } else {
                // Set the failover image to be the default avatar
                this.failoverId = Avatars.getDefaultAvatarForUserId(opponentId);

                String imageUrl = game.getOpponentPictureUrlMedium(Preferences.getInstance().getUserId());
                this.url = imageUrl;
            }
        }

        return this;
    }

    public AvatarSetter fromSuggestedUser(SuggestedUser user) {
        // Unlike fromSummary, tournaments here set the failover rather than the placeholder; set
        // copies it across, so both end up as the tournament drawable.
        if (user.getType() == SuggestedUser.SuggestedUserType.Tournament) {
            this.failoverId = Avatars.getDefaultAvatarForTournament(user.getTournamentId());
        } else {
            this.failoverId = Avatars.getDefaultAvatarForUserId(user.getId());
            this.url = user.getPictureMedium();
        }

        return this;
    }

    /**
     * Sets only the failover and leaves any url from fromUrl in place; set then copies the
     * failover into the placeholder.
     */
    public AvatarSetter withUser(long userId) {
        failoverId = Avatars.getDefaultAvatarForUserId(userId);

        return this;
    }

    public void set() {
        if (imageView == null) {
            throw new IllegalStateException("ImageView required to set avatar for");
        }

        // Example: fromGame with opponent 10 leaves placeholder 0 and failover DEFAULT_AVATARS[2];
        // the third check copies that into placeholder, so the same drawable shows while loading
        // and on error.
        if (failoverId == 0 && placeholder == 0) {
            failoverId = R.drawable.icon_unknown_user_03;
        }

        if (failoverId == 0 && placeholder != 0) {
            failoverId = placeholder;
        }

        if (placeholder == 0 && failoverId != 0) {
            placeholder = failoverId;
        }

        Avatars.setAvatar(imageView, url, placeholder, failoverId);
    }
}
