/*
 * Turns a dispatched link carrying UserName and UserId params into a new-game action. A
 * random-game action asks GameManager for a matchmade game and opens it once created. Any other
 * action, given a positive id and a name, shows the default create-game prompt for that user.
 * prefersRedirect and toIntent give the dispatcher the new game menu screen instead when either
 * parameter is missing or invalid.
 */
package com.renvifen.core.newGameMenu;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.GameCreatePrompt;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.yahtzee.R;

import java.util.Map;

public class NewGameLink extends LinkAction {

	private String userName;
	/**
	 * Stays 0 when UserId is absent or not a number, since Long.parseLong throws
	 * NumberFormatException for null and for text such as "abc".
	 */
	private long userId;
	
	public NewGameLink(Action action, Map<String, String> params) {
		super(action, params);
		userName = params.get("UserName");
		try {
			userId = Long.parseLong(params.get("UserId"));
		} catch(NumberFormatException e) {}
	}

	@Override
	public Intent toIntent() {
		return new Intents.Builder("newGameMenu.VIEW").toIntent();
	}

	@Override
	public boolean prefersRedirect() {
		// Example: UserName "ann" with UserId "abc" leaves userId at 0, so this returns true.
		return userId <= 0 || userName == null;
	}

	@Override
	public void execute(BaseActivity activity) {
		// The random-game action ignores the user params entirely.
		if (action == Action.createRandomGame) {
			executeRandom(activity);
		} else if (userId > 0 && userName != null) {
			GameCreatePrompt.getDefaultCreatePrompt(activity, userId, userName, Enums.StartContext.DeepLink).show();		
		}
	}

	private boolean executeRandom(final Activity activity) {
		GameManager.createRandomGame(new LoadGameListener(){
			@Override
			public void onGame(String gameId) {
				Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
				gameIntent.add("game.id", gameId);
				activity.startActivity(gameIntent.toIntent());
			}
			
			@Override
			public void onFailure(FailureReason reason) {
				if (reason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
					SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
				}
			}
		});
		// Returns true before the game exists; the outcome arrives later through the listener.
		return true;
	}
}
