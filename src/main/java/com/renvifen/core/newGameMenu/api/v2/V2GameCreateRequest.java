/*
 * Builds the request body for creating a game on the server. Its fields are marked with @Expose
 * for Gson serialization. The factory methods preset fields for a random match or a tournament
 * entry, and the setters fill in the rest. toAPIRequest then wraps this object in an encrypted
 * POST routed to the games server.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * Creates a new game set on the server.
 */
public class V2GameCreateRequest extends APIRequestWrapper {

    @Expose
    private String opponentName;
    /**
     * The boxed Long stays null unless setOpponentUserId or tournamentGame assigns it.
     */
    @Expose
    private Long opponentUserId;
    @Expose
    private boolean isRandom;
    @Expose
    private boolean allowDuplicate;
    @Expose
    private Enums.StartContext startContext;

    @Expose // used with tournaments
    private String tournamentId;
    @Expose
    private int expectedEntryCost;
    @Expose
    private String expectedEntryCommodityKey;


    public V2GameCreateRequest() {
    }

    public V2GameCreateRequest(String name) {
        opponentName = name;
    }

    /**
     * Only the random flag is set, so the opponent name and opponent id stay null.
     */
    public static V2GameCreateRequest randomGame() {
        V2GameCreateRequest request = new V2GameCreateRequest();
        request.setRandom(true);
        return request;
    }

    /**
     * A null commodity gives a null key, and the opponent id is set to 0 rather than left null.
     */
    public static V2GameCreateRequest tournamentGame(String tournamentId, int entryCost, CommodityKey commodity) {
        V2GameCreateRequest request = new V2GameCreateRequest();
        request.expectedEntryCost = entryCost;
        request.expectedEntryCommodityKey = commodity != null ? commodity.getKey() : null;
        request.tournamentId = tournamentId;
        request.opponentUserId = 0L;
        return request;
    }

    public void setRandom(boolean random) {
        this.isRandom = random;
    }

    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    public void setOpponentUserId(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public void setStartContext(Enums.StartContext startContext) {
        this.startContext = startContext;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The request body is this wrapper object itself.
        APIRequest request = new APIRequest(HttpMethod.POST, "/v2/dice/games/", this);
        request.setServerAffinity(ServerAffinity.GAMES);
        request.setEncrypted(true);
        return request;
    }
}
