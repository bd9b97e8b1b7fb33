/*
 * Fetches one kind of geo chat list from the account service and merges each returned chat into
 * the local table, keyed by chat_id. It then filters the merged chats by status for the chosen
 * list type and hands the result to the callback. The type given at construction picks both the
 * server list and the filter. isNext returns false, so nextPage always reports onFinish(null) and
 * callers must invoke loadChatList directly. The may_create flag from each successful response is
 * kept for isAllowToCreateChat.
 */
package ru.zendavex.manager.geochat;

import android.util.Log;

import com.activeandroid.sebbia.query.Select;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.LPResponse;
import ru.zendavex.manager.ILoadingManager;
import ru.zendavex.manager.IManagerUsersCallback;

public class GeoChatListManager implements ILoadingManager {

    public final static int GEO_CHAT_TYPE_USER_ALREADY_REGISTERED = 1;
    public final static int GEO_CHAT_TYPE_NEAR_LIST = 2;
    public final static int GEO_CHAT_TYPE_POPULAR_LIST = 3;
    private static final String TAG = "GeoChatListManager";

    /**
     * One of the three GEO_CHAT_TYPE constants; it selects the server list at load time and the
     * status filter applied to the results.
     */
    private int geoChatManagerType;
    public int offset;
    private int hasMore = 1;
    private boolean isAllowToCreateChat = true;


    public GeoChatListManager(int type) {
        geoChatManagerType = type;
    }

    @Override
    public boolean isNext() {
        return  false;
    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
        if(!isNext()) {
            callback.onFinish(null);
        } else {
            loadChatList(callback);
        }
    }

    public void loadChatList(IManagerUsersCallback callback) {


        try {

            AccountService accountService = LPApplication.getInstance().getAccountService();
            // 1 = user_registered, 2 = user_near
            int type = (geoChatManagerType == GEO_CHAT_TYPE_POPULAR_LIST ? 2 : geoChatManagerType);
            // Popular (3) is sent as 2, so popular and near request the same server list and
            // differ only in the status filter below; type 1 passes through unchanged.
            LPResponse lpResponse = accountService.loadGeoChatList(type);

            JSONObject jsResponse = new JSONObject(lpResponse.strServerResponse);
            int errno = jsResponse.optInt("errno");
            JSONArray chatArray = jsResponse.optJSONArray("chats");

            // A nonzero errno or a missing chats array reports the server error text, or a generic
            // network message if there is none, and skips all merging.
            if (errno != 0 || chatArray == null) {
                hasMore = 0;
                String strError = jsResponse.optString("error", LPApplication.getInstance().getString(R.string.err_internet_failed));
                callback.onException(new LPResponse(errno, strError, lpResponse.strServerResponse));
                return;
            } else {
                hasMore = 0;
            }

            List<GeoChat> geoChats = new ArrayList<GeoChat>();
            GeoChat geoChat;
            int len = chatArray.length();
            boolean isNew;
            for (int i = 0; i < len; i++) {
                // The local row is matched by chat_id; a chat without chat_id is looked up as 0.
                geoChat = new Select().from(GeoChat.class).where("chat_id = ?", chatArray.getJSONObject(i).optLong("chat_id", 0)).executeSingle();
                isNew = false;
                if(geoChat == null) {
                    isNew = true;
                    geoChat = new GeoChat();
                }

                int tmpGeoChatStatus = geoChat.status;

                if(this.geoChatManagerType == GEO_CHAT_TYPE_NEAR_LIST) {
                    // The near list keeps the locally stored avatar URL instead of the one in the
                    // response.
                    String oldAvaurl = new String(geoChat.avaurl);
                    geoChat.initGeoChat(chatArray.getJSONObject(i));
                    geoChat.avaurl = oldAvaurl;
                }else  {

                    geoChat.initGeoChat(chatArray.getJSONObject(i));


                }


                // registered chats keep their locally stored status
                if(this.geoChatManagerType == GEO_CHAT_TYPE_USER_ALREADY_REGISTERED) {
                    geoChat.status = tmpGeoChatStatus;
                }

                // Only newly created chats are saved here; fields refreshed on existing rows are
                // changed only in memory.
                if (isNew) {
                    geoChat.save();
                }

                // Popular drops statuses 1 and 3, near keeps only 1, 2, 3 and 7, and the
                // registered list keeps every chat.
                if (this.geoChatManagerType == GEO_CHAT_TYPE_NEAR_LIST || this.geoChatManagerType == GEO_CHAT_TYPE_POPULAR_LIST) {
                    if(this.geoChatManagerType == GEO_CHAT_TYPE_POPULAR_LIST) {
                        if(geoChat.status != 1 && geoChat.status != 3)
                            geoChats.add(geoChat);
                    } else {
                        //GEO_CHAT_TYPE_NEAR_LIST
                        if (geoChat.status == 1 || geoChat.status == 2 || geoChat.status == 3 || geoChat.status == 3 || geoChat.status == 7)
                            geoChats.add(geoChat);
                    }
                } else {
                    geoChats.add(geoChat);
                }

            }

            // Without may_create in the response the previous permission is kept; any value other
            // than 1 forbids creating.
            isAllowToCreateChat = (jsResponse.optInt("may_create", isAllowToCreateChat? 1:0) == 1);

            callback.onFinish(geoChats);

        } catch (Exception e) {

            // Any parse or database failure is reported with a fixed message and no server text.
            Log.e(TAG, "", e);
            hasMore = 0;
            callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.str_messages_no), null));

        }


    }

    public boolean isAllowToCreateChat() {
        return isAllowToCreateChat;
    }

    public int getGeoChatManagerType() {
        return geoChatManagerType;
    }
}
