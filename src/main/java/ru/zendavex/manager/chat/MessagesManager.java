/*
 * Loads the message history with one other user in pages of LOAD_MESSAGES_PER_PAGE, stores each
 * message in the local ChatMessage table, and hands each page to a callback. loadMessages performs
 * the blocking service request under a lock and delegates to parseMessage. parseMessage updates
 * the more flag and the counters, marks messages read on the early pages, and notifies an optional
 * scroll callback. isNext and nextPage allow further loads only while the more flag is 1 and the
 * count is within TOTAL_MESSAGES_NUMBER.
 */
package ru.zendavex.manager.chat;

import android.util.Log;

import com.activeandroid.sebbia.query.Select;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.ILoadingManager;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.utill.LPAsyncTask;

@SuppressWarnings({"unchecked", "rawtypes"})
public class MessagesManager implements ILoadingManager {
	
	private final static String TAG = MessagesManager.class.getSimpleName();
	public final static int LOAD_MESSAGES_PER_PAGE = 50;
	private final static int TOTAL_MESSAGES_NUMBER = 2500;
	
	private OtherUser otherUser;
	// Number of messages received so far; it also serves as the server offset for the next page.
	public int currentMessagesNumber;
	// Starts at -1 before any page. After every successfully parsed page it ends up equal to
	// currentMessagesNumber.
	public int currentDBOffset;
	// 1 while more pages may exist. It becomes 0 on a server error, a missing array, an empty page
	// or a reply saying so, and setMore can also change it.
	private int more;
	// Optional; when set, it receives onFinish(null) after each successfully parsed page, before
	// the main callback.
	IManagerUsersCallback callbackForScroll;
	
	public MessagesManager(OtherUser otherUser, IManagerUsersCallback callbackForScroll) {
		currentDBOffset = -1;
		currentMessagesNumber = 0;
		more = 1;
		this.callbackForScroll = callbackForScroll;
		this.otherUser = otherUser;
	}
	
	// Held for the whole request and parse, so concurrent loadMessages calls run one at a time and
	// each sees the counters left by the previous one.
	private Object lock = new Object();
	/**
	 * Loading chat messages with pagination
	 * @param callback
	 */
	public void loadMessages(IManagerUsersCallback callback) {
		// The first load runs even when isNext is false, because currentMessagesNumber is still 0.
		// Later calls return without touching the callback once paging has ended.
		if (!isNext() && currentMessagesNumber > 0) {
			return;
		}
		synchronized (lock) {			
			Log.e(TAG, "---about to load messages starting from " + currentMessagesNumber);
			try {
				LPResponse response = LPApplication.getInstance().getAccountService().loadMessages(otherUser.login, 
						currentMessagesNumber, LOAD_MESSAGES_PER_PAGE);
				parseMessage(response.strServerResponse, callback);
			} catch (Exception e) {
				Log.e(TAG, "", e);
				// A request failure is reported with code -1 and leaves more unchanged, so a later
				// call can try the same offset again.
				callback.onException(new LPResponse(-1, 
						LPApplication.getInstance().getString(R.string.err_internet_failed), null));
			}
		}
	}
	
	/**
	 * Method to parse chat messages from loadMessages()
	 * @param result
	 * @param callback
	 */
	private void parseMessage(String result, IManagerUsersCallback callback) {
		try {
			JSONObject json = new JSONObject(result);
			int errno = json.optInt("errno");
			if (errno != 0) {
				String error = json.optString("error", LPApplication.getInstance().
						getString(R.string.err_internet_failed));
				callback.onException(new LPResponse(errno, error, result));
				more = 0;
				return;
			}
			JSONArray array = json.optJSONArray("messages");
			if (array == null) {
				// Either messages or mess is accepted as the array key.
				array = json.optJSONArray("mess");
			}
			if (array == null) {
				callback.onException(new LPResponse(-1, 
						LPApplication.getInstance().getString(R.string.err_internet_failed), result));
				more = 0;
				return;
			}
			// has_more takes precedence over more; with neither key present, paging ends.
			more = json.optInt("has_more", json.optInt("more", 0));
			// The newest locally stored message for this user is read before the page is saved. It
			// is compared below to find where local history meets the new page.
			ChatMessage chatmessage = new Select().from(ChatMessage.class)
					.where("otherUser = ?", otherUser.getId()).limit(1).orderBy("timestamp DESC").executeSingle();
			List messages = new ArrayList<>();
			if (array != null) {
				// Walks the array from its last entry to its first, so messages are saved and
				// listed in reverse of server order.
				for (int i = array.length() - 1; i >= 0; i--) {
					// An existing row with the same muid is reused and updated, so reloading a
					// page does not duplicate rows. An entry without muid looks up -1.
					ChatMessage chatMsg = new Select().from(ChatMessage.class)
							.where("muid = ?", array.getJSONObject(i).optLong("muid", -1)).executeSingle();
					if (chatMsg == null) {
						chatMsg = new ChatMessage();
						chatMsg.otherUser = otherUser;
					}
					chatMsg.sent = true;
					chatMsg.initMessage(array.getJSONObject(i));
					if (chatmessage != null && chatMsg.muid == chatmessage.muid) {
						// Example: with 50 already loaded and a match at index 3, this gives 54.
						currentDBOffset = currentMessagesNumber + i + 1;
						Log.w("TEST", "getWrappedAdapter: currentDBOffset = " + currentDBOffset);
					}
					chatMsg.save();
					messages.add(chatMsg);
				}
			}
			
			if (messages.size() == 0) {
				more = 0;
			}
			
			// currentMessagesNumber has not been advanced yet. With full pages it is 0 and then
			// 50, so only the first two loads mark a non-fake user's messages as read.
			if (!otherUser.isFakeUser && currentMessagesNumber <= LOAD_MESSAGES_PER_PAGE) {
				markAllMessagesAsReaded(null);	
			}
			
			if(callbackForScroll != null) {
				callbackForScroll.onFinish(null);
			}
			// Example: a full first page moves the count from 0 to 50, which becomes the offset of
			// the next request.
			currentMessagesNumber += messages.size();
			currentDBOffset = currentMessagesNumber;
			callback.onFinish(messages);
			
		} catch (Exception e) {
			Log.e(TAG, "", e);
			callback.onException(new LPResponse(-1, 
					LPApplication.getInstance().getString(R.string.err_internet_failed), result));
		}
	}
	
	/**
	 * Method to mark all unreaded messages as readed
	 * @param callback
	 */
	public void markAllMessagesAsReaded(final IManagerUsersCallback callback) {
		// The service call runs via executeInThreadPool without a progress dialog. The optional
		// callback gets onFinish(null) from doInBackground after the request returns.
		new LPAsyncTask<Void,Void, Void> (LPApplication.getInstance()) {

			@Override
			protected void onPreExecute() {
				showDialog = false;
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				LPApplication.getInstance().getAccountService().markAllMessagesAsReaded(otherUser.login);
				if (callback != null) {
					callback.onFinish(null);
				}
				return null;
			}

		}.executeInThreadPool();
	}
	
	@Override
	public boolean isNext() {
		Log.e(TAG, "about to load messages isNext " + (more == 1 && currentMessagesNumber <= TOTAL_MESSAGES_NUMBER));
		// The cap uses <=, so loading continues until more than 2500 messages are held. With full
		// pages of 50, the last load starts at 2500.
		return more == 1 && currentMessagesNumber <= TOTAL_MESSAGES_NUMBER;
	}

	@Override
	public void nextPage(IManagerUsersCallback callback) {
		if (!isNext()) {
			// A null list tells the callback that no page follows.
			callback.onFinish(null);
		} else {
			loadMessages(callback);
		}
	}
	
	// Only the value 1 lets isNext report another page; any other value stops paging.
	public void setMore(int more) {
		this.more = more;
	}
}
