/*
 * Fetches one list of users from the account service's loadDom2promo call and delivers it all at
 * once, with no paging. Each JSON entry becomes an OtherUser, keeping the dom2_score value as a
 * string when present. isNext always reports false and nextPage does nothing, so loadUsers is the
 * only way to obtain data.
 */
package ru.zendavex.manager.dom2promo;

import android.content.Context;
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

public class Dom2promoManager implements ILoadingManager {
    private final static String TAG = Dom2promoManager.class.getSimpleName();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadUsers(Context context, IManagerUsersCallback callback) {
        try {
            LPResponse response = LPApplication.getInstance().getAccountService().loadDom2promo();
            JSONObject json = new JSONObject(response.strServerResponse);
            int errno = json.optInt("errno");
            // A nonzero errno reports the service response's strErr, not an error field from the
            // JSON.
            if (errno != 0) {
                callback.onException(new LPResponse(errno, response.strErr, response.strServerResponse));
                return;
            }
            JSONArray array = json.optJSONArray("data");
            if (array == null) {
                callback.onException(new LPResponse(-1, context.getString(R.string.err_internet_failed),
                        response.strServerResponse));
                return;
            }
            List<OtherUser> users = new ArrayList<>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                OtherUser user = new OtherUser();
                JSONObject obj = array.getJSONObject(i);
                LPResponse resp = user.updateUserData(obj);
                if (obj.has("dom2_score")) {
                    user.customStringAttribute = obj.getString("dom2_score");
                }
                // Entries that fail to parse are logged and skipped, and deleted users are
                // dropped. The list can therefore be shorter than the array, or empty.
                if (resp.ok) {
                    if (!user.isDeleted()) {
                        users.add(user);
                    }
                } else {
                    Log.e(TAG, "Dom2promoManager parse user error: " + resp.strErr);
                }
            }
            // The callback receives the list even when it is empty.
            callback.onFinish(users);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Parse or network exceptions are reported with code -1 and a generic message from the
            // given context.
            callback.onException(new LPResponse(-1, context.getString(R.string.err_internet_failed), null));
        }
    }
    
    @Override
    public boolean isNext() {
        return false;
    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
    }
}
