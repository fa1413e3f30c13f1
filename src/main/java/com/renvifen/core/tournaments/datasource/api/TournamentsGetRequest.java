/*
 * Requests the current game's tournament list, optionally narrowed by filters. Each holder becomes
 * one indexed group of type, subtype and count parameters, and the joined string is handed to
 * APIRequest as its third argument. Without holders the request is the bare path.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TournamentsGetRequest extends APIRequestWrapper {

    private List<TournamentRequestHolder> tournamentRequestHolders = new ArrayList<TournamentRequestHolder>();
    /**
     * Set only by the constructors: false for the no-argument form, true whenever a holder list is
     * supplied, even an empty one.
     */
    private boolean sendParams;

    public TournamentsGetRequest(){
        sendParams = false;
    }

    public TournamentsGetRequest(List<TournamentRequestHolder> requestHolders){
        tournamentRequestHolders = requestHolders;
        sendParams = true;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request;

        if(sendParams){
            StringBuilder sb = new StringBuilder();
            // Index i ties the three values of one holder together; for two holders the string
            // reads filters[0].type=…&filters[0].subtype=…&filters[0].count=…&filters[1]… and ends
            // with a trailing ampersand.
            for (int i=0; i< tournamentRequestHolders.size(); i++){
                TournamentRequestHolder holder = tournamentRequestHolders.get(i);
                sb.append("filters[");
                sb.append(i);
                sb.append("].type=");
                // Both type and subtype must be non-null, since getValue is called on each.
                sb.append(holder.type.getValue());
                sb.append("&filters[");
                sb.append(i);
                sb.append("].subtype=");
                sb.append(holder.subtype.getValue());
                sb.append("&filters[");
                sb.append(i);
                sb.append("].count=");
                sb.append(holder.count);
                sb.append("&");
            }
            // An empty holder list still takes this branch and sends an empty string.
            request = new APIRequest(HttpMethod.GET, String.format(Locale.US,"/v3/tournaments/%s", Config.GAME), sb.toString());
        }else{
            request = new APIRequest(HttpMethod.GET, String.format(Locale.US,"/v3/tournaments/%s", Config.GAME));
        }
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

    /**
     * Carries one filter entry; its private fields are read only by the enclosing class when
     * building the query.
     */
    public static class TournamentRequestHolder{

        private Enums.TournamentType type;
        private Enums.TournamentSubType subtype;
        private int count;

        public TournamentRequestHolder(Enums.TournamentType type, Enums.TournamentSubType subtype, int count){
            this.type = type;
            this.subtype = subtype;
            this.count = count;
        }
    }

}
