/*
 * Player offered for a rematch, exposing the display name, medium picture URL and id through
 * WBContact, plus a status subtitle from getExtra. The currentGames map, keyed by game id with
 * whether it is the user's turn, chooses the subtitle. A null or empty map asks to start a new
 * game, one entry shows your turn or their turn, and more entries show a pluralized game count.
 * Equality and hash use the id and the name field, not displayName.
 */
package com.renvifen.core.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.yahtzee.R;

import java.util.HashMap;
import java.util.Map;

public class RematchCandidate implements WBContact {
	private String displayName;
	private long id;
	private String name;
	private String pictureUrlMedium;
    private Map<String, Boolean> currentGames = new HashMap<String, Boolean>();

    @Override
    public String getName() {
        return displayName;
    }

    public String getExtra() {
        // null is handled here because setCurrentGames can replace the default empty map with
        // null.
        if (currentGames == null || currentGames.size() == 0) {
            return Application.getContext().getString(R.string.start_a_new_game);
        } else if (currentGames.size() == 1) {
            String gameId = currentGames.keySet().iterator().next();
            boolean myTurn = currentGames.get(gameId);
            String state = Res.getString(myTurn ? R.string.your_turn : R.string.their_turn);
            return Res.phrase(R.string.currently_playing_player).put("state", state).format().toString();
        } else {
            return Res.phrase(R.string.currently_playing_int_games).put("games", Res.pluralPhrase(R.plurals.x_game, currentGames.size()).format()).format().toString();
        }
    }

	@Override
	public String getPictureUrl() {
		return pictureUrlMedium;
	}

	@Override
	public long getRenviFenId() {
		return id;
	}

	public void setCurrentGames(Map<String, Boolean> currentGames) {
        this.currentGames = currentGames;
    }


	@Override
	public boolean equals(Object another) {
		if (this == another) {
			return true;
		}
		if (another == null || getClass() != another.getClass()) {
			return false;
		}

		RematchCandidate that = (RematchCandidate) another;
		// Null-safe name comparison: two candidates with the same id and both names null are
		// equal.
		return ((id == that.id) && !(name != null ? !name.equals(that.name) : that.name != null));
	}

	@Override
	public int hashCode() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

}
