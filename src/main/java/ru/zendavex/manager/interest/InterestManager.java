/*
 * Looks up interest tags that match a typed query through the account service, and parses the tags
 * array into Interest objects. getInterestsList both returns the list and passes it to an optional
 * callback. The query must first be set with setInterestSuggestion; under three characters nothing
 * is fetched and the list comes back empty.
 */
package ru.zendavex.manager.interest;

import android.util.Log;

import com.sirenapp.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Interest.Interest;
import ru.zendavex.data.LPResponse;
import ru.zendavex.manager.IManagerLocationCallback;

public class InterestManager {
    private static final String TAG = "InterestManager";
    /**
     * Starts empty so that a lookup before any setter returns an empty list without a request.
     */
    private String interestSuggestion = "";

    public ArrayList<Interest> getInterestsList(IManagerLocationCallback callback){
        ArrayList<Interest> res = new ArrayList<>();
        LPResponse response;
        try {
            // A null suggestion throws here; the catch below logs it and reports failure through
            // the callback.
            if ( interestSuggestion.length() < 3 ) {
                return res;
            }

            response = LPApplication.getInstance().getAccountService().loadInterest(interestSuggestion);

            JSONObject jsonObject = new JSONObject( response.strServerResponse );
            int errno = jsonObject.optInt( "errno" );

            if (errno != 0) {
                if ( callback != null ) {
                    // Errors reach only the callback; the method still returns the empty list, so
                    // a caller without a callback sees just an empty result.
                    callback.onException( new LPResponse( errno, response.strErr, response.strServerResponse ));
                }
                return res;
            }

            JSONArray jsonArray = jsonObject.optJSONArray("tags");

            if ( jsonArray == null ) {
                if ( callback != null ) {
                    callback.onException( new LPResponse( -1, LPApplication.getInstance().getString(R.string.err_internet_failed), response.strServerResponse ) );
                }
                return res;
            }

            int cnt = jsonArray.length();
            for ( int i = 0; i < cnt; ++i ) {
                // An entry that is not an object makes getJSONObject throw; the catch reports
                // failure, while the returned list keeps the entries parsed so far.
                res.add( new Interest( jsonArray.getJSONObject( i ) ) );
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
        return res;
    }

    public void setInterestSuggestion(String interestSuggestion) {
        this.interestSuggestion = interestSuggestion;
    }
}
