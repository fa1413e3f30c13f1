/*
 * Tracks whether the game servers are in maintenance and reports network state. The shared
 * connectivityListener receives the outcomes of API calls. A maintenance status code, or three
 * accumulated server or thrown errors, triggers a request to the maintenance status endpoint, and
 * its JSON answer decides the maintenance flag. setMaintenance acts only when the flag changes: it
 * shows a toast on entering maintenance, resets the error count on leaving it, and sends a local
 * broadcast with the new flag either way.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.ExtendedHttpStatus;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.yahtzee.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connectivity {

    /**
     * Counts 5xx failures and thrown errors. This class resets it only when maintenance switches
     * from on to off, so after three errors while maintenance is already off, each further error
     * re-checks the endpoint.
     */
    public static int errorCount = 0;
    private static boolean maintenance = false;
    private static String maintenanceMessage = "";
    /**
     * Time the servers are expected back, parsed from the endpoint's response and shown in the
     * toast.
     */
    private static Date maintenanceUpDate;

	public static boolean isConnected() {
        // Reads the active network from the system connectivity service; no active network counts
        // as disconnected.
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return ( info != null && info.isConnected());
    }

    /*
    * Returns the subtype name for mobile connections, otherwise the type name,
    * or null when not connected.
    */
    public static String getConnectionType() {
        String rtnString = null;

        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if( info != null && info.isConnected()){
            if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                rtnString = info.getSubtypeName();
            } else {
                rtnString = info.getTypeName();
            }
        }
        return rtnString;
    }

    public static void checkMaintenanceEndpoint(){
        // The URL comes from a string resource formatted with the game's lower-case name, so each
        // game polls its own status document.
        String endpoint = Application.getContext().getString(R.string.maintenance_mode_url_x, Config.GAME.toLowerString());
        // A null JSONObject body makes this a plain GET with no payload.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                endpoint,
                (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj == null){
                            setMaintenance(false);
                            return;
                        }
                        try {
                            // Maintenance is set only when Status is exactly Down and the
                            // Platforms array lists Android; every other response, a parse error
                            // or a failed request clears it.
                            if ("Down".equals(obj.getString("Status"))){
                                JSONArray platforms = obj.getJSONArray("Platforms");
                                for ( int i = 0; i < platforms.length(); i++ ){
                                    if ("Android".equals(platforms.getString(i))){
                                        // Message and up date are stored before
                                        // setMaintenance(true) because the toast built there reads
                                        // them.
                                        maintenanceMessage = obj.optString("Message");
                                        maintenanceUpDate = JsonParser.dateFromJSON(obj.optString("UpDate"));
                                        setMaintenance(true);
                                        return;
                                    }
                                }
                            }
                            setMaintenance(false);
                        } catch (JSONException e) {
                            setMaintenance(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setMaintenance(false);
                    }
                });



        // The request is queued asynchronously, so the maintenance flag changes later, inside the
        // callbacks.
        APIAsyncClient.getHttpClient().enqueue(request);
    }

    public static void setMaintenance(boolean value ){
        // Repeated calls with the same value do nothing, so the toast and broadcast fire once per
        // change.
        if ( value != maintenance ){
            maintenance = value;

            if ( maintenance ){
                Toast.makeText(Application.getContext(), maintenanceMessage + ", up again at " + maintenanceUpDate.toString(), Toast.LENGTH_LONG).show();
            } else {
                errorCount = 0;
            }

            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
            // Receivers registered with LocalBroadcastManager for this action get the new flag
            // under an extra with the same key.
            Intent bIntent = new Intent("com.renvifen.core.util.Connectivity.MAINTENANCE_MODE");
            bIntent.putExtra("com.renvifen.core.util.Connectivity.MAINTENANCE_MODE", maintenance);
            mLocalBroadcastManager.sendBroadcast(bIntent);
        }
    }



    public static OnCompleteListener connectivityListener = new OnCompleteListener() {
        @Override
        public void onSuccess() {
            setMaintenance(false);
        }

        @Override
        public void onFailure(int statusCode) {
            // The dedicated maintenance code fetches the endpoint instead of counting as an error;
            // other codes of 500 or more add to the count, and any lower failing code clears the
            // maintenance flag.
            if ( statusCode == ExtendedHttpStatus.MAINTENANCE_MODE.getStatusCode() ){
                checkMaintenanceEndpoint();
            } else if ( statusCode >= 500 ){
                errorCount++;
            } else {
                setMaintenance(false);
            }

            // Example: three 500 responses in a row raise errorCount to 3, and the third one
            // triggers the endpoint check.
            if ( errorCount >= 3 ) {
                checkMaintenanceEndpoint();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Thrown errors count the same as 5xx responses toward the threshold of three.
            errorCount++;
            if ( errorCount >= 3 ) {
                checkMaintenanceEndpoint();
            }
        }
    };

}
