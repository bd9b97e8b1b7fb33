/*
 * Shows one tab of chat contacts in a paged RecyclerView, with a horizontal strip of up to five
 * suggested users to start a chat with. Contact pages come from a ChatUsersListManager built for
 * the tab's type. loadNextPage fetches the next page on endless scroll. reloadData resets the
 * offset and starts over on pull-to-refresh, resume, back and incoming-message updates. Both run
 * the manager on a plain thread and hand each page to the UI thread, sharing isLoading,
 * dataChatList and reloadCount to skip overlapping refreshes, drive the empty stub and drop pages
 * from superseded loads. The suggestion strip is filled once per created view by a SearchManager
 * search in an AsyncTask, and setType must be called before onCreateView, which reads it.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zendavex.adapter.MessagesListAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.chat.ChatUsersListManager;
import ru.zendavex.manager.search.SearchManager;
import ru.zendavex.utill.EndlessScrollListener;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.FlingTouchInterceptView;

public class MessagesTabFragment extends BaseFragment implements UpdateableFragment {
    public static final String ARG_PAGE = "ARG_MSG_PAGE";
    private int page;
    private int type;
    /**
     * Type whose touch listeners the interceptor currently holds; it starts at 0 and changes only
     * in clearTouchListener.
     */
    private int currentType = 0;

    private RecyclerView messageRecyclerView;
    private View noMessageStub;
    private SwipeRefreshLayout pullToRefresh;
    private FlingTouchInterceptView interceptTouchView;

    private LinearLayoutManager linearLayoutManager;
    private EndlessScrollListener scrollListener;
    private MessagesListAdapter messagesListAdapter;
    private MessagesShortListAdapter messagesShortListAdapter;
    private NewMessagesFragment parentFragment;
    /**
     * First and last visible adapter positions, refreshed on each scroll state change and
     * forwarded to the touch interceptor.
     */
    private int firstVisibleItemPosition, lastVisibleItemPosition;

    private ChatUsersListManager messagesManager;
    /**
     * Points at the last non-null list the manager handed back; it is emptied right after each
     * page is copied, so it is normally empty between loads.
     */
    private List<OtherUser> data;
    /**
     * Adapter backing list, shared per type through LPApplication.chatUsersListMap.
     */
    private ArrayList<OtherUser> arrayAll;
    /**
     * Up to five suggested users; written by the search callback and read directly by
     * MessagesShortListAdapter for its count, items and clicks.
     */
    private ArrayList<OtherUser> itemsList = new ArrayList<>();
    /**
     * Every contact loaded since the last clear, in load order; it decides the empty stub after a
     * load and is searched by login in update().
     */
    private List<OtherUser> dataChatList;
    /**
     * True from the start of a page load or reload until its callback runs; written from both the
     * UI thread and the loader threads.
     */
    private boolean isLoading;
    // Counts the reloads, so a page that arrives before one but is added on the UI thread after
    // it is not added to the reloaded list as well.
    private int reloadCount;

    private TextView chatWithSuitable;

    private RecyclerView sendMessagesShortList;
    /**
     * Kept so loadUsers can refuse to start a second search while this one is pending or running.
     */
    private AsyncTask<Void, Void, Integer> loadTask;
    private SearchManager searchManager;
    private View sendMessagesShortListContainer;

    public MessagesTabFragment() {
        dataChatList = new ArrayList<>();
        isLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.message_recycler_view, null);

        messageRecyclerView = (RecyclerView) root.findViewById(R.id.messages_rv);
        pullToRefresh = (SwipeRefreshLayout) root.findViewById(R.id.messages_container);
        interceptTouchView = (FlingTouchInterceptView) root.findViewById(R.id.touch_interceptor);

        sendMessagesShortList = (RecyclerView) root.findViewById(R.id.send_messages_shortlist);
        sendMessagesShortListContainer = root.findViewById(R.id.send_messages_shortlist_container);
        chatWithSuitable = (TextView) root.findViewById(R.id.chat_with_suitable_tv);
        noMessageStub = root.findViewById(R.id.no_message_stub);

        linearLayoutManager = new LinearLayoutManager(getContext());
        messageRecyclerView.setLayoutManager(linearLayoutManager);

        arrayAll = new ArrayList<>();
        // Lists are kept per type in the application-wide map, so a later view for the same type
        // gets the same list object back; a missing entry is created and stored here.
        arrayAll = LPApplication.chatUsersListMap.get(type);
        if (arrayAll == null) {
            arrayAll = new ArrayList<>();
            LPApplication.chatUsersListMap.put(type, arrayAll);
        }

        messagesListAdapter = new MessagesListAdapter(LPApplication.getInstance(), arrayAll,
                parentFragment, interceptTouchView, type);
        messageRecyclerView.setAdapter(messagesListAdapter);
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports the visible range whenever the scroll state changes, so the interceptor
                // knows which rows are on screen.
                visibleItemPosition(messageRecyclerView);
            }

        });
        // The manager is bound to the type read here; a later setType call does not change it.
        messagesManager = new ChatUsersListManager(type);
        pullToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A pull during a running load is ignored, and the spinner the gesture
                        // turned on stays until that load's callback calls setRefreshing(false).
                        if(isLoading){
                            return;
                        }
                        setNoMessageStub();
                        // Cleared before reloading because reloadData only appends to
                        // dataChatList.
                        dataChatList.clear();
                        resetData();
                    }
                });
        // updateUI replaces the endless scroll listener on every call and loads a page at once.
        updateUI();

        searchManager = new SearchManager(LPApplication.getInstance().getAccountService().getUser());
        searchManager.setMode(1);
        // Called with no arguments, so searchUsers receives an empty strReq array.
        loadUsers();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        sendMessagesShortList.setLayoutManager(layoutManager);
        messagesShortListAdapter = new MessagesShortListAdapter();
        sendMessagesShortList.setAdapter(messagesShortListAdapter);
        setNoMessageStub();
        return root;
    }

    /**
     * Decides from the number of child views the RecyclerView has laid out, not from adapter
     * items, so before any layout pass the stub shows.
     */
    private void setNoMessageStub() {
        if(messageRecyclerView.getChildCount() == 0){
            noMessageStub.setVisibility(View.VISIBLE);
        } else{
            noMessageStub.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the interceptor's listeners only when the given type differs from the one last
     * recorded, then records it; a second call with the same type does nothing.
     */
    private void clearTouchListener(int type){
        if(currentType != type){
            interceptTouchView.clearTouchListenerList();
            currentType = type;
        }
    }

    /**
     * LinearLayoutManager gives RecyclerView.NO_POSITION (-1) for both ends when no row is
     * visible, and those values are passed on unchanged.
     */
    private void visibleItemPosition(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        interceptTouchView.setRVVisibleItemPosition(firstVisibleItemPosition, lastVisibleItemPosition);
    }

    @Override
    public void updateUI() {
        Log.d("BaseFragment","messagesListAdapter updateUI");
        // init endless scroll
        if (messageRecyclerView != null) {
            isLoading = false;
            // The previous endless listener is removed first; otherwise each call would add one
            // more, and every scroll past the end would start several page loads.
            if (scrollListener != null) {
                messageRecyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Вызываем загрузку данных в адаптере
                    loadNextPage();
                }
            };
            // Навешиваем листнер на RecyclerView
            messageRecyclerView.addOnScrollListener(scrollListener);
            // load 1st page
            if (pullToRefresh != null) {
                // pullToRefresh is set only in onCreateView, so no page is requested before the
                // views exist.
                loadNextPage();
            }
        }
    }

    /**
     * The manager call runs on a plain background thread, so onFinish also runs off the UI thread.
     * Adapter data is added on the UI thread, together with the notify, refresh and stub updates.
     */
    private void loadNextPage() {
        // Set on the calling thread before the worker starts, so onRefresh and onResume see the
        // load as running at once.
        isLoading = true;
        // Captured without incrementing, so the page is kept only if no reloadData starts before
        // its UI runnable runs: if this reads 2 and a pull raises reloadCount to 3, the page
        // arrives with 2 != 3 and is not added.
        final int pageReloadCount = reloadCount;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        messagesManager.loadUsers(new IManagerUsersCallback() {
                            @Override
                            public int onFinish(List dataList) {
                                isLoading = false;
                                if (dataList != null) {
                                    dataChatList.addAll(dataList);

                                    data = dataList;
                                }
                                // If the first callback brings a null list, data is still null
                                // here and nothing is added; after a previous page it is the same
                                // list that was cleared, so size is 0.
                                final List<OtherUser> pageData = new ArrayList<>();
                                if (data != null && data.size() > 0) {
                                    pageData.addAll(data);
                                    // Only type 0 writes the app-wide chat counter, and with this
                                    // page's size alone rather than a running total;
                                    // shortListVisibility reads it for every tab.
                                    if (type == 0) {
                                        LPApplication.getInstance().setChatCounter(data.size());
                                    }
                                    // data points to the list given by the manager, so clearing it
                                    // empties that list after its items were copied for the adapter, and
                                    // the returned size is then 0.
                                    data.clear();
                                    // The analytics event is sent only for a page that had items;
                                    // reloadData sends none.
                                    Bundle params = new Bundle();
                                    params.putInt("chat_number", params.size());
                                    LPApplication.sendFireBaseEvent("Personal_message_Open_contact_list ", params);
                                    params.clear();
                                }
                                // getActivity() is null once the fragment is detached, and then
                                // the page is never shown.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Re-evaluated here because the counter may have
                                                    // just been set above.
                                                    shortListVisibility();
                                                    Log.d("BaseFragment","messagesListAdapter.notifyDataSetChanged() loadNextPage");
                                                    if (!pageData.isEmpty() && pageReloadCount == reloadCount) {
                                                        messagesListAdapter.addData(pageData);
                                                    }
                                                    // Notified even when nothing was added, so an
                                                    // adapter cleared by a reload is redrawn empty.
                                                    messagesListAdapter.notifyDataSetChanged();
                                                    pullToRefresh.setRefreshing(false);
                                                    // The stub follows dataChatList rather than the
                                                    // adapter's contents.
                                                    if (dataChatList.isEmpty()) {
                                                        noMessageStub.setVisibility(View.VISIBLE);
                                                    } else {
                                                        noMessageStub.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                }
                                return data == null ? 0 : data.size();
                            }

                            @Override
                            public void onException(LPResponse lpResponse) {
                                Log.e("TEST", "loadContacts error: " + lpResponse.strErr);
                                // Clearing the flag lets the next scroll or refresh start a new
                                // load; the adapter and stub are left as they were.
                                isLoading = false;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefresh.setRefreshing(false);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).start();
    }

    private void shortListVisibility(){
        Log.d("TEST", "LPApplication.getInstance().getChatCounter() ="+LPApplication.getInstance().getChatCounter());
        // Example: a type-0 page of 3 contacts sets the counter to 3 and the strip shows; a page
        // of 4 or more hides it.
        if(LPApplication.getInstance().getChatCounter() >=  4 ){
            sendMessagesShortListContainer.setVisibility(View.GONE);
        } else {
            sendMessagesShortListContainer.setVisibility(View.VISIBLE);
        }
    }

    public void resetData() {
        // Does nothing until onCreateView has created the views.
        if (pullToRefresh != null) {
            reloadData();
            // When called on the UI thread, this runs before the callback's setRefreshing(false),
            // which is posted to the UI queue from the loader thread, so a fast reply still turns
            // the spinner off.
            pullToRefresh.setRefreshing(true);
        }
    }

    private void reloadData() {
        isLoading = true;
        // Offset 0 makes the manager start again from the first page.
        messagesManager.offset = 0;
        // The adapter is emptied at once; dataChatList is not touched here, and each caller in
        // this class clears it first.
        messagesListAdapter.clearData();
        // Incrementing makes every page requested before this point fail its reloadCount check, so
        // only this reload's page and later ones reach the adapter.
        final int pageReloadCount = ++reloadCount;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        messagesManager.loadUsers(new IManagerUsersCallback() {
                            @Override
                            public int onFinish(List dataList) {
                                isLoading = false;
                                if (dataList != null) {
                                    dataChatList.addAll(dataList);
                                    data = dataList;
                                }
                                final List<OtherUser> pageData = new ArrayList<>();
                                // Same handling as in loadNextPage, but with no analytics event
                                // and no update of the strip's visibility.
                                if (data != null && data.size() > 0) {
                                    pageData.addAll(data);
                                    if (type == 0) {
                                        LPApplication.getInstance().setChatCounter(data.size());
                                    }
                                    data.clear();
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!pageData.isEmpty() && pageReloadCount == reloadCount) {
                                                messagesListAdapter.addData(pageData);
                                            }
                                            messagesListAdapter.notifyDataSetChanged();
                                            pullToRefresh.setRefreshing(false);
                                            if (dataChatList.isEmpty()) {
                                                noMessageStub.setVisibility(View.VISIBLE);
                                            } else {
                                                noMessageStub.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                                return data == null ? 0 : data.size();
                            }

                            @Override
                            public void onException(LPResponse lpResponse) {
                                Log.e("TEST", "loadContacts error: " + lpResponse.strErr);
                                isLoading = false;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefresh.setRefreshing(false);
                                        }
                                    });
                                }
                                if (data != null && dataChatList != null) {
                                    Log.d("TEST", "update newmessage - resetData shit" + data.size() + " / " + dataChatList.size()
                                            + " lpResponse.strErr " + lpResponse.strErr);
                                }
                            }
                        });
                    }
                }).start();
    }

    /**
     * The list adapter receives this value in onCreateView, while the suggestion strip reads the
     * field when a button is clicked.
     */
    public void setParentFragment(NewMessagesFragment fragment){
        parentFragment = fragment;
    }

    /**
     * Read in onCreateView for the per-type list, the adapter and the manager, so it has to be set
     * before the view is created.
     */
    public void setType(int type){
        this.type = type;
    }

    public void setPage(int page){
        this.page = page;
    }

    public int getPage(){
        return page;
    }

    @Override
    public void onBackEvent() {
        super.onBackEvent();
        shortListVisibility();
        // Coming back to this tab rebuilds the list from the first page.
        dataChatList.clear();
        resetData();
    }

    /**
     * On every resume the adapter and dataChatList are emptied; unless the first page is still on
     * its way, the list loads again, so a page that arrived before the resume is not lost.
     */
    @Override
    public void onResume() {
        super.onResume();
        shortListVisibility();
        if(messagesListAdapter != null){
            messagesListAdapter.clearData();
        }
        if(dataChatList.size() > 0){
            dataChatList.clear();
        }
        if(!isLoading){
            resetData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("TEST","clear onConfigurationChanged");
        // Every listener on the interceptor is dropped on any configuration change, whatever the
        // type.
        interceptTouchView.clearTouchListenerList();
    }

    /**
     * Each incoming message is matched to loaded contacts by login, ignoring case; a match gets
     * the message text as lastMessage, one more unread in newmessage and a payload notify, with
     * its index in dataChatList used as the adapter position, so two messages from one login add
     * two. A null list or an empty dataChatList reloads everything instead. After patching, a full
     * reload still follows when the message count differs from the contact count: 1 message
     * against 3 contacts patches one row and then reloads, while 3 against 3 keeps the patched
     * rows.
     */
    @Override
    public void update(ArrayList<ChatMessage> list, String login) {
        ArrayList<String> newChatMessagesUsers = new ArrayList<>();
        if (list != null && dataChatList.size() > 0) {
            for (ChatMessage chatMessage: list) {
                for (int i = 0; i < dataChatList.size(); i++) {
                    if (dataChatList.get(i).login.equalsIgnoreCase(chatMessage.otherUser.login)) {
                        dataChatList.get(i).lastMessage = chatMessage.message;
                        dataChatList.get(i).newmessage++;
                        messagesListAdapter.notifyItemChanged(i, dataChatList.get(i));
                    }
                    Log.d("TEST", "update newmessage - update");
                    if (!Arrays.asList(dataChatList).contains(chatMessage.otherUser.login)) {
                        newChatMessagesUsers.add(chatMessage.otherUser.login);
                    }
                }
            }
        } else {
            if (dataChatList.size() > 0) {
                dataChatList.clear();
            }
            resetData();
            Log.d("TEST", "update newmessage - resetData");
            return;
        }
        if(list != null) {
            if(dataChatList.size() != list.size()) {
                dataChatList.clear();
                resetData();
                Log.d("TEST", "update newmessage - resetData 2");
            }
        }
    }

    /**
     * Skips if the previous search task is still pending or running, so at most one search runs at
     * a time for this fragment.
     */
    private void loadUsers(String... strReq){
        if (loadTask != null &&
                (loadTask.getStatus() == AsyncTask.Status.RUNNING
                        || loadTask.getStatus() == AsyncTask.Status.PENDING)){
            return;
        }
        // doInBackground returns the size of itemsList as read after searchUsers returns, and
        // onPostExecute shows or hides the label from that number.
        loadTask = new LPAsyncTask<Void, Void, Integer>(null) {
            int searchResult = 1;
            @Override
            protected void onPreExecute() {}

            @Override
            protected Integer doInBackground(Void... params) {
                searchManager.searchUsers(new IManagerUsersCallback() {
                    @Override
                    public int onFinish(List otherUserList) {
                        if (otherUserList != null && otherUserList.size() != 0) {
                            if (otherUserList.size() != 0) {
                                // The list is replaced, not extended, so each search shows only
                                // its own first results; a null or empty result leaves the earlier
                                // suggestions in place.
                                if(itemsList.size() > 0){
                                    itemsList.clear();
                                }
                                // take at most the first five suggested users
                                for(int i = 0; i < 5 && i < otherUserList.size(); i++){
                                    itemsList.add((OtherUser) otherUserList.get(i));
                                }
                            }
                            // The callback can run after the fragment is detached, so the
                            // activity is checked for null first.
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        messagesShortListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            Log.d("TEST", "loadTask otherUserList size: " + otherUserList.size());
                            searchResult = 0;
                            return otherUserList.size();
                        } else {
                            return 0;
                        }
                    }
                    @Override
                    public void onException(LPResponse lpResponse) {
                    }
                }, strReq);
                return itemsList.size();
            }

            @Override
            protected void onPostExecute(final Integer result) {
                super.onPostExecute(result);
                // new Handler() binds to the thread it is made on, and onPostExecute runs on the
                // UI thread, so the label change runs there one second later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Any suggestion shows chatWithSuitable; zero hides it.
                        if (result > 0) {
                            chatWithSuitable.setVisibility(View.VISIBLE);
                        } else {
                            chatWithSuitable.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        }.executeInThreadPool();
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Draws the suggested users straight from the fragment's itemsList, which it can reach as an
     * inner class; each card is a third of the screen wide and its button opens a chat with that
     * user.
     */
    public class MessagesShortListAdapter extends RecyclerView.Adapter<MessagesShortListAdapter.MessagesShortListViewHolder> {
        /**
         * Holds whichever item was bound last; every bind overwrites it.
         */
        private OtherUser user;
        @Override
        public MessagesShortListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_short_list_item, parent, false);
            MessagesShortListViewHolder userViewHolder = new MessagesShortListViewHolder(inflate);
            return userViewHolder;
        }

        @Override
        public void onBindViewHolder(MessagesShortListViewHolder holder, final int position) {
            user = getItem(position);

            if (user.name != null) {
                holder.userName.setText(user.name);
            }
            String url;
            LPApplication.getInstance();
            // The screen width from the application's display metrics is passed as both target
            // dimensions for the avatar load.
            int avatarSize = LPApplication.displayMetrics.widthPixels;

            url = LPApplication.replaceFromEnd(user.avatarURL, "@", "m_");

            ImageLoaderHelper.getInstance().loadAndDisplayImage(url,
                    holder.userAvatar,
                    0,
                    true,
                    300,
                    null,
                    null,
                    5,
                    avatarSize,
                    avatarSize);

            // Needs an attached fragment, since getActivity() supplies the window; on a
            // 1080-pixel-wide display each container is set to 360 pixels, so three cards span the
            // visible strip.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            holder.main_container.getLayoutParams().width = width / 3;

            holder.userSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click is acted on only while isAllowItemClick is true; opening a chat
                    // turns it off, so a double tap opens one chat, and it is turned off even when
                    // parentFragment is null.
                    if (isAllowItemClick()) {
                        if (LPApplication.getInstance().getAccountService().getUser().chatWithoutLiveIsAllow()) {
                            if (parentFragment != null) {
                                // position is the one captured at bind time, and the user is
                                // looked up in itemsList when the click happens.
                                parentFragment.openChat(itemsList.get(position));
                            }
                            setAllowItemClick(false);
                            return;
                        }
                        // A user without chatWithoutLiveIsAllow is sent to showGetLive instead,
                        // and clicks stay enabled.
                        UserHomeActivity.getInstance().showGetLive();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemsList.size();
        }

        /**
         * Returns null for an empty list or a position at or past the end: with 3 items, position
         * 3 gives null. position must not be negative.
         */
        public OtherUser getItem(int position) {
            return getItemCount() == 0 ? null : (position < getItemCount() ? itemsList.get(position) : null);
        }

        public class MessagesShortListViewHolder extends RecyclerView.ViewHolder {
            private View main_container;
            private FloatingActionButton userSendMessage;
            private TextView userName;
            private ImageView userAvatar;
            public MessagesShortListViewHolder(View itemView) {
                super(itemView);
                main_container = itemView.findViewById(R.id.main_container);
                userSendMessage = (FloatingActionButton) itemView.findViewById(R.id.user_send_message);
                userName = (TextView) itemView.findViewById(R.id.user_name);
                userAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            }
        }
    }

}
