/*
 * Loads message pages for one geo chat from the account service and saves each message to the
 * local table, matched by muid. It refreshes the chat's ban, subscription, ownership and
 * moderation fields from the response, then marks the chat's messages read. loadMessages runs a
 * retry loop under a lock, and after each request parseMessage decides whether to report to the
 * callbacks and stop. The server offset currentMessagesNumber, the local row counter
 * currentDBOffset and the more flag persist across calls and feed isNext.
 */
package ru.zendavex.manager.geochat;

import android.util.Log;

import com.activeandroid.sebbia.query.Select;
import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.zendavex.adapter.CurrentGeoChatMessageAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.manager.ILoadingManager;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.ui.CurrentGeoChatFragment;

public class GeoChatMessagesManager implements ILoadingManager {

    private GeoChat geoChat;
    private static final String TAG = "GeoChatMessagesManager";
    /**
     * This is 1 while the server reports has_more (a missing value counts as 0) and 0 after that
     * or after a failed load; 0 blocks isNext and later loads.
     */
    private int more = 1;

    /**
     * Counts message rows this manager created locally; isNext compares it with the chat's row
     * count in the table.
     */
    public int currentDBOffset = 0;
    /**
     * Offset sent to the server; each request advances it by the number of messages counted as
     * new.
     */
    public int currentMessagesNumber;
    private int currentMessagesNumberSave;
    public final static int LOAD_MESSAGES_PER_PAGE = 50;

    IManagerUsersCallback callbackForScroll;

    List<GeoChatMessage> messages;

    private Object lock = new Object();
    /**
     * The reference is weak, so the fragment is not kept alive; once it is cleared, mark-as-read
     * is no longer suppressed.
     */
    private WeakReference<CurrentGeoChatFragment> parentFragment = new WeakReference<CurrentGeoChatFragment>(null);

    public GeoChatMessagesManager(GeoChat geoChat, IManagerUsersCallback callback, CurrentGeoChatFragment parentFragment) {
        this.callbackForScroll = callback;
        this.geoChat = geoChat;
        this.parentFragment = new WeakReference<CurrentGeoChatFragment>(parentFragment);
    }

    @Override
    public boolean isNext() {

        // Counts all stored messages of this chat, so rows stored before this manager existed keep
        // isNext true while more is 1, even after the top is reached.
        int dbSize = new Select().from(GeoChatMessage.class).where("parentGeoChat = ?", geoChat.getId()).count();

        Log.e(TAG, "about to load messages isNext " + ((!geoChat.topIsReached || dbSize != currentDBOffset) && more == 1));
        return ((!geoChat.topIsReached || dbSize != currentDBOffset) && more == 1);

    }

    @Override
    public void nextPage(IManagerUsersCallback callback) {
        if(!isNext()) {
            callback.onFinish(null);
        } else {

            // Passes no adapter, so parseMessage counts every received message as new.
            loadMessages(callback, null);


        }
    }

    public void setMore(int more) {
        this.more = more;
    }

    public void loadMessages(IManagerUsersCallback callback, CurrentGeoChatMessageAdapter currentGeoChatMessageAdapter) {

        // Once messages have loaded, further calls stop after the server says there are no more;
        // the first load always goes ahead.
        if (more == 0 && currentMessagesNumber > 0) return;

        // The list is reset once per call, not per attempt, so retries accumulate into one list
        // and the callback receives all of them.
        messages = new ArrayList<GeoChatMessage>();
        currentMessagesNumberSave = currentMessagesNumber;

        synchronized (lock) {
            Log.e(TAG, "---about to load geo chat messages starting from " + currentMessagesNumber);

            // Allows up to five requests: the first asks for 50 messages and each retry for 100.
            // parseMessage gets the count before the decrement, so the fifth attempt sees 1 and
            // finishes.
            int maxTriesCount = 5;
            AccountService accountService;
            LPResponse lpResponse;

            // retries load bigger pages after the first attempt
            do {

                accountService = LPApplication.getInstance().getAccountService();
                lpResponse = accountService.loadGeoChatMessages(geoChat.chat_id, currentMessagesNumber, maxTriesCount < 5 ? 100 : 50);

            } while (!parseMessage(lpResponse, callback, maxTriesCount--, currentGeoChatMessageAdapter) && maxTriesCount != 0);

        }

        return;

    }

    private boolean parseMessage(LPResponse lpResponse, IManagerUsersCallback callback, int maxTriesCount, CurrentGeoChatMessageAdapter currentGeoChatMessageAdapter) {

        // A value of 0 marks the first load, which finishes after a single request whatever it
        // returned.
        int msgNumberBeforeLoad = currentMessagesNumber;

        try {

            // Failures report the error, clear more and return true so the retry loop stops.
            if(!lpResponse.ok) {
                String strError = lpResponse.jsResponse.optString("error", LPApplication.getInstance().getString(R.string.err_internet_failed));
                callback.onException(new LPResponse(lpResponse.errno, strError, lpResponse.strServerResponse));
                more = 0;
                return true;//break outer loop
            }

            JSONArray messagesArray = lpResponse.jsResponse.optJSONArray("messages");

            if (messagesArray == null) {
                callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), lpResponse.strServerResponse));
                more = 0;
                return true;//break outer loop
            }

            this.more = lpResponse.jsResponse.optInt("has_more", 0);

            GeoChatMessage msg, latestMessageFromDB = null;

            latestMessageFromDB = new Select()
                    .from(GeoChatMessage.class)
                    .where("parentGeoChat = ?", geoChat.getId())
                    .limit(1)
                    .orderBy("timestamp DESC")
                    .executeSingle();

            if(messagesArray != null) {
                // Walks the array from its last element to its first, so messages is filled in the
                // reverse of the server order.
                for (int i = messagesArray.length() - 1; i >= 0; i--) {

                    msg = new Select().from(GeoChatMessage.class).where("muid = ?", messagesArray.getJSONObject(i).optLong("muid", -1)).executeSingle();

                    if (msg == null) {
                        msg = new GeoChatMessage();
                        // Only newly created rows advance currentDBOffset; existing rows are
                        // overwritten and saved again.
                        currentDBOffset++;
                    }

                    msg.initMessage(messagesArray.getJSONObject(i), geoChat);
                    msg.sent = true;//to mark as already sent and received
                    msg.save();
                    messages.add(msg);
                }
            }

            // Для геочата
            this.geoChat.ban = lpResponse.jsResponse.optInt("ban", geoChat.ban);
            // ban, subscr and user_id fall back to the stored values when absent, while the icon,
            // color and owner ids fall back to -1 and is_moder to false.
            this.geoChat.subscr = (lpResponse.jsResponse.optInt("subscr", geoChat.subscr ? 1 : 0) == 1);
            this.geoChat.user_id = lpResponse.jsResponse.optLong("user_id", geoChat.user_id);
            this.geoChat.userIconId = lpResponse.jsResponse.optInt("icon_id", -1);
            this.geoChat.userIconColorId = lpResponse.jsResponse.optInt("icolor_id", -1);
            this.geoChat.owner_id = lpResponse.jsResponse.optInt("owner_id", -1);
            this.geoChat.canModerate = (lpResponse.jsResponse.optInt("is_moder", 0) == 1);
            this.geoChat.isOwn = geoChat.owner_id == geoChat.user_id;
            this.geoChat.isBanned = (lpResponse.jsResponse.optInt("ban", geoChat.isBanned?1:0) == 1);

            // Only turns topIsReached from false to true, once the messages gathered so far are
            // non-empty and the server reports no more.
            if(!this.geoChat.topIsReached && messages.size() > 0) {
                this.geoChat.topIsReached = (this.more == 0);
            }

            geoChat.save();
            Log.v("TEST", "geoChat.topIsReached:" + geoChat.topIsReached);

            // An empty result forces more to 0, which makes the check below finish the call and
            // blocks later loads.
            if (messages.size() == 0) {
                this.more = 0;
            }

            // When an adapter is given, only messages it actually adds advance the position, so
            // duplicates do not skip server messages.
            int newMsgCount = currentGeoChatMessageAdapter != null ? currentGeoChatMessageAdapter.checkMessagesToAdd(messages) : messages.size();


            // For example, at offset 50 with an adapter that accepts 30 of 50 received messages,
            // the next request starts at 80.
            currentMessagesNumber += newMsgCount;


            Log.e("TEST", "more:" + more + " newMsgCount:" + newMsgCount + " maxCount:" + maxTriesCount + " currentMessagesNumber:" + currentMessagesNumber + " currentMessagesNumberSave:" + currentMessagesNumberSave
            + " count:" + (currentGeoChatMessageAdapter != null ? currentGeoChatMessageAdapter.getCount() : messages.size()));

            // Finishes on a full page while more remain, when the server has no more, on the last
            // attempt, or on the first load; a later load with more=1 that yields 20 new messages
            // returns false and retries with a page of 100.
            if ((more == 1 && newMsgCount >= LOAD_MESSAGES_PER_PAGE) || more == 0 || maxTriesCount - 1 == 0 || msgNumberBeforeLoad == 0) {

                if (callbackForScroll != null)
                    callbackForScroll.onFinish(null);
                callback.onFinish(messages);
                markAllMsgsRead(null);
                return true;
            }

            return false;

        } catch (Exception e) {
            // Returning false lets the loop retry, so onException can fire once per failing
            // attempt.
            Log.e(TAG, "", e);
            callback.onException(new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), lpResponse.strServerResponse));
            return false;
        }

    }

    public void markAllMsgsRead(final IManagerUsersCallback callback) {
        
        // Skipped while the fragment is alive and in mode 1; otherwise the whole chat is marked
        // read on the server and the optional callback is told.
        if(this.parentFragment.get() != null && parentFragment.get().mode == 1) return;

        LPApplication.getInstance().getAccountService().markAllGeoChatMessagesAsReaded(this.geoChat.chat_id);

        if(callback != null)
            callback.onFinish(null);
    }


}
