/*
 * Builds the POST that submits one dice turn. The constructor snapshots the game's id, acceptance,
 * bonus-roll and status flags along with the given state. The setters can then override the
 * version, declined and resigned values before toAPIRequest turns everything into an encrypted,
 * high-priority request routed to the games servers.
 */
package com.renvifen.core.game.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;

import java.util.Locale;

public class TurnCreateRequest extends APIRequestWrapper {

    private String gameId;
    @Expose
    private DiceState state;
    @Expose
    private long stateVersion;
    @Expose
    private boolean accepted;
    @Expose
    private boolean declined;
    @Expose
    private boolean resigned;
    @Expose
    private boolean usedBonusRoll;

    public TurnCreateRequest(DiceGame game, DiceState state) {
        this.gameId = game.getGameId();
        this.state = state;
        // A null state sends version 0; callers can replace this through setStateVersion.
        this.stateVersion = state != null ? state.getStateVersion() : 0;
        this.accepted = game.isGameAccepted();
        // declined and resigned come only from status codes 2 and 6 here, so both can't be true at
        // once unless a setter forces it.
        this.declined = game.getStatus() == 2;
        this.resigned = game.getStatus() == 6;
        this.usedBonusRoll = game.isUsedBonusRoll();
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public void setResigned(boolean resigned) {
        this.resigned = resigned;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The wrapper itself is passed as the body, so its exposed fields form the payload.
        APIRequest request = new APIRequest(HttpMethod.POST,
            String.format(Locale.ENGLISH, "/v2/dice/games/%s/turns", gameId), this);

        request.setServerAffinity(ServerAffinity.GAMES);
        request.setRequestMode(RequestMode.HIGH);
        request.setEncrypted(true);
        return request;
    }

}
