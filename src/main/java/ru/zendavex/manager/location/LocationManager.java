/*
 * Fetches place suggestions that match a typed name, filtered by a type code, and parses the geo
 * array into Location objects. getLocationList returns the list and also reports it, or any
 * failure, to an optional callback. setNameSuggestion must first supply at least three characters,
 * or no request is made.
 */
package ru.zendavex.manager.location;

import android.util.Log;

import com.sirenapp.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.location.Location;
import ru.zendavex.manager.IManagerLocationCallback;

public class LocationManager {
    private static final String TAG = "LocationManager";
    /**
     * These type codes go to loadLocation unchanged; the constructor's argument replaces the
     * TYPE_FILTER_ANY default of the field.
     */
    public static final int TYPE_FILTER_CITY = 5;
    public static final int TYPE_FILTER_ANY = 9;

    private String nameSuggestion = "";
    private int filterType = TYPE_FILTER_ANY;

    public LocationManager(int typeFilter) {
        filterType = typeFilter;
    }

    public ArrayList<Location> getLocationList(IManagerLocationCallback callback){
        ArrayList<Location> res = new ArrayList<>();
        LPResponse response;
        try {
            // E.g. a two-letter query returns an empty list without calling the callback, so the
            // caller gets no success or error event.
            if ( nameSuggestion.length() < 3 ) {
                return res;
            }

            response = LPApplication.getInstance().getAccountService().loadLocation(filterType,nameSuggestion);

            JSONObject jsonObject = new JSONObject( response.strServerResponse );
            int errno = jsonObject.optInt( "errno" );

            if (errno != 0) {
                if ( callback != null ) {
                    callback.onException( new LPResponse( errno, response.strErr, response.strServerResponse ));
                }
                return res;
            }

            // A missing geo key is reported with the generic connection error string, while a
            // nonzero errno keeps the server's own message.
            JSONArray jsonArray = jsonObject.optJSONArray("geo");

            if ( jsonArray == null ) {
                if ( callback != null ) {
                    callback.onException( new LPResponse( -1, LPApplication.getInstance().getString(R.string.err_internet_failed), response.strServerResponse ) );
                }
                return res;
            }

            int cnt = jsonArray.length();
            for ( int i = 0; i < cnt; ++i ) {
                res.add( new Location( jsonArray.getJSONObject( i ) ) );
            }

            if ( callback != null ) {
                callback.onFinish( res );
            }
        } catch ( Exception e ) {
            Log.e( TAG, "", e );
            if ( callback != null ) {
                callback.onException( new LPResponse( -1, LPApplication.getInstance().getString(R.string.err_internet_failed), null ) );
            }
        }
        // The returned list is the one handed to onFinish; it is only partly filled if parsing
        // threw midway.
        return res;
    }

    public void setNameSuggestion(String nameSuggestion) {
        this.nameSuggestion = nameSuggestion;
    }
}
