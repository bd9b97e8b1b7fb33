/*
 * Builds people-search requests from filter fields and pages through the results, turning each
 * returned record into an OtherUser. The filters come either from per-login SharedPreferences plus
 * the user's meet block, or from a slash-separated custom string; initSearchPreferences picks
 * between them, and both constructors run it. searchUsers sends one page in one of two modes,
 * interest tags or the full filter search, advances page and updates the more flag. nextPage and
 * isNext use page and that flag to stop. Public fields let callers change filters between calls,
 * and initSearchPreferences can be rerun to reload them.
 */
package ru.zendavex.manager.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sirenapp.app.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.manager.ILoadingManager;
import ru.zendavex.manager.IManagerUsersCallback;

public class SearchManager implements ILoadingManager {
    private static final String TAG = "SearchManager";
    /**
     * MODE_SEARCH sends the full filter set; MODE_USER_INTERESTS sends only the page and tag
     * names.
     */
    public static final int MODE_SEARCH = 1;
    public static final int MODE_USER_INTERESTS = 2;
    /**
     * isNext stops once page reaches 200, i.e. after pages 0 to 199 have been requested.
     */
    public static final int MAX_PAGE = 200;

    public static final int MIN_AGE_OFFSET = -3;
    public static final int MAX_AGE_OFFSET = 3;

    /**
     * Boxed; searchUsers guards it with the SearchManager instance lock.
     */
    public Integer page = 0;
    /**
     * Sex sought; 3 holds only until initSearchPreferences or custom params replace it.
     */
    public int spol = 3;
    public int startAge = 18;
    public int endAge = 70;
    public boolean online = false;
    public boolean showNearMe = false;
    public boolean showWorldwide = false;
    public int purpose = 0;
    public int country = 0;
    public int region = 0;
    public int city = 0;
    public int foto = 1;
    public int newFaces = 0;
    public int elite = 0;
    /**
     * Set by a preferences reload when any of the eight tracked filters changed; the custom-params
     * path leaves it untouched.
     */
    public boolean isSearchSettingsUpdated = false;
    private int campaign = 0;
    protected int mode = MODE_SEARCH;
    protected String interest;
    /**
     * When this is non-null, initSearchPreferences parses it instead of reading preferences.
     */
    private String customSearchParams = null;
    /**
     * Server more flag; 1 allows another page, and an empty page forces it to 0.
     */
    private int hasMore = 1;

    /**
     * The preference keys use its login and the defaults come from its profile; when it is null,
     * searchUsers reports null at once.
     */
    private final User mUser;

    public SearchManager(User user, String customSearchParams) {
        mUser = user;
        this.customSearchParams = customSearchParams;
        initSearchPreferences();
    }

    public SearchManager(User user) {
        mUser = user;
        initSearchPreferences();
    }

    public void searchUsers(IManagerUsersCallback callback, String... optionalParams) {
        // The network call also runs inside the lock, so a second caller waits until the first
        // page has been fetched and parsed.
        synchronized (this) {
            LPResponse response;
            if (mUser== null) {
                callback.onFinish(null);
                return;
            }

            ArrayList<NameValuePair> params = new ArrayList<>();
            if (mode == MODE_USER_INTERESTS) {
                // With no interest set, the request goes out with no parameters and page does not
                // advance.
                if (interest != null) {
                    params.add(new BasicNameValuePair("p", String.valueOf(page)));
                    params.add(new BasicNameValuePair("tag_names", interest));
                    page++;
                    online = false; // search users with interest
                }
                response = LPApplication.getInstance().getAccountService().loadPeopleOther(params);
            } else {
                params.add(new BasicNameValuePair("p", String.valueOf(page)));
                // pol is the searcher's own sexId; spol is the sex sought.
                params.add(new BasicNameValuePair("pol", String.valueOf(mUser.sexId)));
                params.add(new BasicNameValuePair("spol", String.valueOf(spol)));
                // page advances before the request, so a failed call still moves the next request
                // on to the following page number.
                page++;

                params.add(new BasicNameValuePair("bage", String.valueOf(startAge)));
                params.add(new BasicNameValuePair("tage", String.valueOf(endAge)));
                // A worldwide search omits all location keys and gmap; otherwise 0 and -1 both go
                // out as 0, e.g. city -1 sends city=0.
                if (!showWorldwide) {
                    if (country != 0 && country != -1) {
                        params.add(new BasicNameValuePair("country", String.valueOf(country)));
                    } else {
                        params.add(new BasicNameValuePair("country", String.valueOf(0)));
                    }
                    if (region != 0 && region != -1) {
                        params.add(new BasicNameValuePair("region", String.valueOf(region)));
                    } else {
                        params.add(new BasicNameValuePair("region", String.valueOf(0)));
                    }
                    if (city != 0 && city != -1) {
                        params.add(new BasicNameValuePair("city", String.valueOf(city)));
                    } else {
                        params.add(new BasicNameValuePair("city", String.valueOf(0)));
                    }
                    params.add(new BasicNameValuePair("gmap", showNearMe ? "1" : "0"));
                }
                // purp and campaign are sent only when positive; zero or negative values leave
                // them out.
                if (purpose > 0) {
                    params.add(new BasicNameValuePair("purp", String.valueOf(purpose)));
                }
                if (campaign > 0) {
                    params.add(new BasicNameValuePair("campaign", String.valueOf(campaign)));
                }
                // These four are taken from the online, foto, newFaces and elite fields.
                params.add(new BasicNameValuePair("online", online ? "1" : "0"));
                params.add(new BasicNameValuePair("foto", String.valueOf(foto)));
                params.add(new BasicNameValuePair("newface", String.valueOf(newFaces)));
                params.add(new BasicNameValuePair("elite", String.valueOf(elite)));

                if (optionalParams != null && optionalParams.length > 0) {
                    for (String param : optionalParams) {
                        // Extra params must be key=value; anything that does not split into
                        // exactly two parts is dropped, e.g. "a=b=c", "flag", or "x=", which
                        // splits to one part.
                        String[] keyValues = param.split("=");
                        if (keyValues.length == 2) {
                            params.add(new BasicNameValuePair(keyValues[0], keyValues[1]));
                        }
                    }
                }

                response = LPApplication.getInstance().getAccountService().loadPeopleOther(params);
            }
            String responseText = null;
            try {
                responseText = response.strServerResponse;
                JSONObject jsonObject = new JSONObject(responseText);
                // errno defaults to 0 when absent, so only a present nonzero value fails.
                int errno = jsonObject.optInt("errno");

                if (errno != 0) {
                    if (callback != null) {
                        callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), responseText));
                    }
                    // This path leaves hasMore as it was, so nextPage may still request the
                    // following page.
                    return;
                }

                hasMore = jsonObject.optInt("more");
                // Unlike errno and more, a missing data array throws here and goes to the catch.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int cnt = jsonArray.length();
                ArrayList<OtherUser> result = new ArrayList<>();

                for (int i = 0; i < cnt; ++i) {
                    JSONObject jsonUser = jsonArray.getJSONObject(i);
                    OtherUser user = new OtherUser();
                    response = user.updateUserData(jsonUser);
                    if (response.ok) {
                        // Users marked deleted are left out of the page.
                        if (!user.isDeleted() && (!online || user.online || !online)) {
                            result.add(user);
                        }
                    } else {
                        Log.e(TAG, "SearchManager parse user error: " + response.strErr);
                    }
                }
                // An empty page ends paging, including one emptied only because its records were
                // dropped.
                if (result.size() == 0) {
                    hasMore = 0;
                }
                if (callback != null) {
                    callback.onFinish(result);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), responseText));
                }
                Log.e(TAG, "", e);
            }
        }

    }

    /**
     * Can be rerun; on the preferences path it compares the new values with the old ones to set
     * isSearchSettingsUpdated.
     */
    public void initSearchPreferences() {
        try {
            if (customSearchParams == null) {
                isSearchSettingsUpdated = false;
                // The old values are kept so the reload can tell whether any filter changed.
                int oldSpol = spol;
                int oldStartAge = startAge;
                int oldEndAge = endAge;
                boolean oldOnline = online;
                boolean oldNearMe = showNearMe;
                int oldCountry = country;
                int oldRegion = region;
                int oldCity = city;

                // Keys are prefixed with the login, so each account keeps its own saved search.
                SharedPreferences prefs = LPApplication.getInstance().getSharedPreferences("searchData", Context.MODE_PRIVATE);

                country = prefs.getInt(mUser.login + "_countryID", mUser.countryId);
                region = prefs.getInt(mUser.login + "_regionID", mUser.regionId);
                city = prefs.getInt(mUser.login + "_citiID", mUser.cityId);

                String mBage = String.valueOf( mUser.age );
                // The default age range runs from the user's age to three above it, e.g. 25 gives
                // 25 to 28, unless the meet block holds non-empty m_bage or m_tage.
                String mTage = String.valueOf( mUser.age+3 );
                String mPol;

                if ( mUser.getBlocksMap().get( "meet" ) != null && ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_bage" ) != null && ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_bage" ).getValue().length() != 0) {
                    mBage = ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_bage" ).getValue();
                }
                if ( mUser.getBlocksMap().get( "meet" ) != null && ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_tage" ) != null && ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_tage" ).getValue().length() != 0) {
                    mTage = ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_tage" ).getValue();
                }
                if ( mUser.getBlocksMap().get( "meet" ) != null && ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_pol" ) != null && ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_pol" ).getValue().length() != 0) {
                    mPol = ((UserBlock) mUser.getBlocksMap().get( "meet" )).getAttribut( "m_pol" ).getValue();
                } else {
                    mPol = String.valueOf( (mUser.sexId == 1) ? (2) : (1) );
                }

                // Saved prefs take priority over meet-block values. A non-numeric meet value makes
                // parseInt throw, which the outer catch logs; the fields after it, such as spol
                // and online, then keep their previous values while country, region and city are
                // already updated.
                startAge = prefs.getInt(mUser.login + "_bage", Integer.parseInt(mBage));
                endAge = prefs.getInt(mUser.login + "_tage", Integer.parseInt(mTage));
                // The sex sought comes from the meet block's m_pol, else the opposite of sexId
                // (1 gives 2, anything else 1).
                spol = Integer.parseInt(mPol);
                // Near-me defaults to on; online-only and worldwide default to off.
                online = prefs.getBoolean(mUser.login + "_searchOnline", false);
                showNearMe = prefs.getBoolean(mUser.login + "_searchNear", true);
                showWorldwide = prefs.getBoolean(mUser.login + "_worldwideToggle", false);
                purpose = prefs.getInt(mUser.login + "_searchPurp", 0);

                // showWorldwide and purpose are not compared, so changing only those leaves
                // isSearchSettingsUpdated false.
                if ((oldStartAge != startAge)
                        || (oldEndAge != endAge)
                        || (oldOnline != online)
                        || (oldNearMe != showNearMe)
                        || (oldCity != city)
                        || (oldRegion != region)
                        || (oldCountry != country)
                        || (oldSpol != spol)) {
                    isSearchSettingsUpdated = true;
                }
            } else { // parse custom search
                // The custom format is name-value pairs joined by slashes, e.g.
                // "spol-2/bage-20/tage-30" sets spol to 2 and ages 20 to 30; fields that are not
                // named keep their current values.
                String[] parameters = customSearchParams.split("\\/");

                for (String strParam : parameters) {
                    String[] paramPair = strParam.split("-");
                    // A value with a dash, such as "city--1", splits into three parts and is
                    // skipped.
                    if (paramPair.length != 2) {
                        continue;
                    }

                    String paramName = paramPair[0];
                    String paramValue = paramPair[1];

                    // A bad number skips only its own pair; the empty catch lets the later pairs
                    // still apply.
                    try {
                        if ("spol".equals(paramName)) {
                            spol = Integer.valueOf(paramValue);
                        } else if ("purp".equals(paramName)) {
                            purpose = Integer.valueOf(paramValue);
                        } else if ("online".equals(paramName)) {
                            // Only the exact value 1 turns online on.
                            online = (Integer.valueOf(paramValue) == 1);
                        } else if ("bage".equals(paramName)) {
                            startAge = Integer.valueOf(paramValue);
                        } else if ("tage".equals(paramName)) {
                            endAge = Integer.valueOf(paramValue);
                        } else if ("country".equals(paramName)) {
                            country = Integer.valueOf(paramValue);
                        } else if ("region".equals(paramName)) {
                            region = Integer.valueOf(paramValue);
                        } else if ("city".equals(paramName)) {
                            city = Integer.valueOf(paramValue);
                        } else if ("foto".equals(paramName)) {
                            foto = Integer.valueOf(paramValue);
                        } else if ("newface".equals(paramName)) {
                            newFaces = Integer.valueOf(paramValue);
                        } else if ("elite".equals(paramName)) {
                            elite = Integer.valueOf(paramValue);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }


    /**
     * Tries the saved city, region and country names in that order. Only if all three are empty
     * does it fall back to the profile names, and each of those counts only while the current
     * filter id equals the profile id. E.g. with no saved names, a different city but a matching
     * region, it returns the profile region name, or an empty string if nothing matches.
     */
    public String getSearchLocationName(){
        SharedPreferences prefs = LPApplication.getInstance().getSharedPreferences("searchData", Context.MODE_PRIVATE);
        String locationName = "";
        String citiName = prefs.getString(mUser.login + "_citiName", "");
        String regionName = prefs.getString(mUser.login + "_regionName", "");
        String countryName = prefs.getString(mUser.login + "_countryName", "");
        if (!citiName.isEmpty())
            locationName = citiName;
        else if (!regionName.isEmpty())
            locationName = regionName;
        else if (!countryName.isEmpty())
            locationName = countryName;
        if(locationName.isEmpty() ) {
            citiName = mUser.cityName;
            regionName = mUser.regionName;
            countryName = mUser.countryName;
            if (city == mUser.cityId && !citiName.isEmpty())
                locationName = citiName;
            else if (region == mUser.regionId && !regionName.isEmpty())
                locationName = regionName;
            else if (country == mUser.countryId && !countryName.isEmpty())
                locationName = countryName;
        }
        return locationName;
    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
        if (!isNext()) {
            callback.onFinish(null);
            return;
        }
        searchUsers(callback);
    }

    @Override
    public boolean isNext() {
        // Both conditions must hold; an empty or errored page and the MAX_PAGE cap each stop
        // paging.
        return (hasMore == 1 && page < MAX_PAGE);
    }

    /**
     * Resetting page to 0 does not reset hasMore; only the next search response updates it.
     */
    public void setPage(Integer page) {
        this.page = page;
    }

    public void setCampaign(int campaign) {
        this.campaign = campaign;
    }

    /**
     * Takes effect on the next searchUsers call.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCurrentInterest(String currentInterest) {
        this.interest = currentInterest;
    }

    /**
     * Only initSearchPreferences reads this, so that method must be rerun before a new string
     * applies.
     */
    public void setCustomSearchParams(String customSearchParams) {
        this.customSearchParams = customSearchParams;
    }
}
