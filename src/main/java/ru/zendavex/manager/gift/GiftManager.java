/*
 * Pages through a user's received gifts from the account service, up to 50 per request, turning
 * each JSON entry into a UserGift and handing the batch to a callback. loadGifts fetches and
 * parses one page, then advances offset by the number of gifts kept. nextPage checks isNext first
 * and reports null once paging is over. The shared state is offset and the server's more flag, so
 * calls must run one after another, each page starting where the last one stopped.
 */
package ru.zendavex.manager.gift;

import android.util.Log;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.gift.UserGift;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.ILoadingManager;
import ru.zendavex.manager.IManagerUsersCallback;

public class GiftManager implements ILoadingManager {
    private static final String TAG = "GiftManager";
    /**
     * Page size sent to the service; offset still advances by the gifts actually kept, not by this
     * value.
     */
    private static final int LIMIT_GIFT = 50;
    private static final int MAX_OFFSET = 5000;

    private String login;
    public int offset;
    /**
     * Server's more flag: 1 lets paging go on and any other value stops it. Every error path and
     * every empty page set it to 0.
     */
    private int hasMore = 1;

    public GiftManager(String login) {
        this.login = login;
        offset = 0;
    }


    public void loadGifts(final IManagerUsersCallback callback) {
        LPResponse response;
        try {
            response = LPApplication.getInstance().getAccountService().getUserGiftList(login, offset, LIMIT_GIFT);
            JSONObject jsonObject = new JSONObject(response.strServerResponse);
            int errno = jsonObject.optInt("errno");

            if (errno != 0) {
                hasMore = 0;
                callback.onException(new LPResponse(errno, response.strErr, response.strServerResponse));
                return;
            }

            JSONArray jsonArray = jsonObject.optJSONArray("gifts");

            if (jsonArray == null) {
                hasMore = 0;
                callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), response.strServerResponse));
                return;
            }

            // Read only after the array check; a missing key gives 0 and ends paging.
            hasMore = jsonObject.optInt("more");
            List<UserGift> result = new ArrayList<>();
            int cnt = jsonArray.length();

            for (int i = 0; i < cnt; ++i) {
                JSONObject jsonGift = jsonArray.getJSONObject(i);
                OtherUser user = null;

                if (jsonGift.has("user")) {
                    JSONObject jsonObjectGift = jsonGift.getJSONObject("user");
                    user = new OtherUser();
                    response = user.updateUserData(jsonObjectGift);
                }

                // Holds the user parse result when the entry has a user object; otherwise it is
                // still the service response from the request.
                if (response.ok) {
                    int id_gift = jsonGift.optInt("id_gift", -1);
                    // A missing date falls back to the current time in seconds, e.g. 12345 ms
                    // gives 12.
                    long dataGift = jsonGift.optLong("date", System.currentTimeMillis()/1000);
                    String textGift = jsonGift.optString("text", "");
                    boolean isPrivateGift = jsonGift.optInt("private", 0) !=0;
                    // Entries with no id_gift default to -1 and are dropped; the gift itself is
                    // looked up in LPApplication.giftMap by its id.
                    if(id_gift >= 0)
                        result.add(new UserGift(LPApplication.giftMap.get(id_gift), user, dataGift, textGift,isPrivateGift));
                } else {
                    Log.e(TAG, "GiftManager parse user error: " + response.strErr);
                }
            }

            if (result.size() == 0) {
                hasMore = 0;
            }
            // Counts only kept gifts, e.g. 50 returned with 2 dropped moves offset from 0 to 48.
            offset +=result.size();

            callback.onFinish(result);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), null));
            hasMore =0;
        }
    }
    @Override
    public boolean isNext() {
        // Paging stops at offset 5000 even if the server reports more, e.g. 4990 still allows one
        // more page but 5000 does not.
        return (hasMore == 1 && offset<MAX_OFFSET);
    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
        if (!isNext()) {
            // A null result here signals the end of paging, not an empty page.
            callback.onFinish(null);
            return;
        }
        loadGifts(callback);
    }
}
