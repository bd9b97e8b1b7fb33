/*
 * Pages through one type of contact list, fetching LIMIT_CONTACTS users per request starting at
 * offset and turning each JSON entry into an OtherUser. loadUsers calls the account service
 * synchronously, updates hasMore and offset, and reports to the callback. nextPage runs it only
 * while isNext allows, and otherwise reports null. Every failure stops further paging by clearing
 * hasMore.
 */
package ru.zendavex.manager.chat;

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

public class ChatUsersListManager implements ILoadingManager {

    private final static String TAG = ChatUsersListManager.class.getSimpleName();

    public static final int TYPE_ALL = 0;
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_NEW_MESSAGE = 2;
    public static final int TYPE_FAVORITES = 3;
    private int chatUsersManagerType;

    public static final int LIMIT_CONTACTS = 10;
    private final static int MAX_CONTACTS = 300;

    /**
     * Starts at 1. Every failure or empty page sets it to 0, and nothing in this class sets it
     * back to 1 except a server has_more of 1.
     */
    private int hasMore = 1;
    /**
     * Count of users received so far, sent as the server offset for the next request.
     */
    public int offset;

    public ChatUsersListManager(int chatUsersManagerType) {
        this.chatUsersManagerType = chatUsersManagerType;
    }

    public void loadUsers(IManagerUsersCallback callback) {
        try {
            LPResponse response = LPApplication.getInstance().getAccountService().loadContacts(chatUsersManagerType,
                    offset, LIMIT_CONTACTS);
            JSONObject json = new JSONObject(response.strServerResponse);
            int errno = json.optInt("errno");
            JSONArray array = json.optJSONArray("user");
            // A nonzero errno or a missing user array counts as failure and ends paging. The
            // server's error text is used when present, otherwise a generic message.
            if (errno != 0 || array == null) {
                hasMore = 0;
                String error = json.optString("error", LPApplication.getInstance().
                        getString(R.string.err_internet_failed));
                callback.onException(new LPResponse(errno, error, response.strServerResponse));
            } else {
                // optInt yields 0 when has_more is absent, so a reply without it ends paging.
                hasMore = json.optInt("has_more");
                List<OtherUser> users = new ArrayList<>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    OtherUser user = new OtherUser();
                    user.updateUserData(array.getJSONObject(i));
                    users.add(user);
                    // Only anonymous or service users are persisted locally; all users are still
                    // returned.
                    if (user.isAnonymousUser || user.isService) {
                        user.saveUser();
                    }
                }
                // An empty page ends paging even if has_more claimed otherwise.
                if (users.size() == 0) {
                    hasMore = 0;
                }
                // Example: after a first page of 10 users, offset becomes 10 and the next request
                // starts there.
                offset += users.size();
                callback.onFinish(users);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception loadContacts - ", e);
            // Parse or network exceptions end paging and report code -1 with a no-messages string.
            hasMore = 0;
            callback.onException(new LPResponse(-1,
                    LPApplication.getInstance().getString(R.string.str_messages_no), null));
        }
    }

    @Override
    public boolean isNext() {
        // offset is compared with <=, so a request may still start at 300. With full pages of 10,
        // loads begin at 0, 10, …, 300, which is 31 requests and up to 310 users.
        return hasMore == 1 && offset <= MAX_CONTACTS;
    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
        if (isNext()) {
            loadUsers(callback);
        } else {
            // A null list tells the callback that no further page will come.
            callback.onFinish(null);
        }
    }
}
