/*
 * Loads pages of other users for one list type from the account service and turns the JSON reply
 * into OtherUser objects, dropping deleted users and entries that fail to parse. loadUsers
 * requests curPage, reports the outcome through the callback, and advances curPage only after a
 * parsed reply. hasMore and the page cap decide whether isNext allows another load, and nextPage
 * checks isNext before calling loadUsers. Callers page through a list by calling nextPage
 * repeatedly. A server error, a missing data array, an exception or an empty page sets hasMore to
 * 0, which ends paging.
 */
package ru.zendavex.manager.see;

import android.util.Log;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.ILoadingManager;
import ru.zendavex.manager.IManagerUsersCallback;

public class SeeManager implements ILoadingManager {

    private static final String TAG = "SeeManager";

    public static final int TYPE_DAY = 1;
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_OWN = 4;
    public static final int TYPE_OTHER_USER = 5;
    public static final int TYPE_MUTUAL = 6;

    /**
     * Hard cap: isNext turns false once curPage reaches 200, even if the server still reports
     * more.
     */
    private static final int MAX_PAGE = 200;

    public int type;

    /**
     * Paging continues only while this is exactly 1; a server "more" value of 2 stops it just as 0
     * does.
     */
    private int hasMore = 1;
    public int curPage = 0;

    public SeeManager(int type) {
        this.type = type;
        this.curPage = 0;
    }

    public void loadUsers(IManagerUsersCallback callback) {
        try {
            LPResponse response = LPApplication.getInstance().getAccountService().loadSympathy(type, curPage);
            JSONObject jsonObject = new JSONObject(response.strServerResponse);

            int errno = jsonObject.optInt("errno");
            if (errno != 0) {
                hasMore = 0;
                callback.onException(new LPResponse(errno, response.strErr, response.strServerResponse));
                return;
            }

            JSONArray jData = jsonObject.optJSONArray("data");
            if (jData == null) {
                hasMore = 0;
                callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), response.strServerResponse));
                return;
            }

            // A missing "more" key gives 0, so the server must send it to keep paging.
            hasMore = jsonObject.optInt("more");

            List users = new ArrayList();
            for (int i = 0, len = jData.length(); i < len; i++) {
                OtherUser user = new OtherUser();
                response = user.updateUserData(jData.getJSONObject(i));
                if (response.ok) {
                    if (!user.isDeleted()) {
                        users.add(user);
                    }
                } else {
                    Log.e(TAG, "SeeManager parse user error: " + response.strErr);
                }
            }
            // Ends paging when nothing usable came back, including a page where every entry was
            // deleted or failed to parse.
            if(users.size() == 0)
                hasMore = 0;

            // Error paths return before this line, so a failed request leaves curPage unchanged.
            curPage++;

            callback.onFinish(users);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), null));
            hasMore = 0;
        }
    }

    @Override
    public boolean isNext() {
        // Example: hasMore 1 and curPage 199 allow one more load; after it curPage is 200 and this
        // returns false.
        return hasMore == 1 && curPage < MAX_PAGE;
    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
        if (!isNext()) {
            // Null, not an empty list, tells the caller that no request was made because paging is
            // over.
            callback.onFinish(null);
            return;
        }
        
        loadUsers(callback);
    }
}
