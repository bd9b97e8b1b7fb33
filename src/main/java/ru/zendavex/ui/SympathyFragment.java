/*
 * Shows three tabs of user lists: the users who liked the current user, the users the current user
 * liked, and mutual likes. Each tab has a ListView inside a SwipeRefreshLayout. The ListView's
 * adapter is a SympathyAdapter that wraps a SympathyNewAdapter and loads pages through a
 * SeeManager of its own type (5, 4 or 6). The rows and the page number are kept in
 * LPApplication.chatSympathyMap and chatSympathyMap1 under that type, so a new instance starts
 * from the cached list. Switching tabs or pulling to refresh calls resetData, which reloads from
 * page 0 on a background task. After each append, showSympathyBlock shows an overlay when the
 * current tab has no rows and its counter on the user is zero.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.zendavex.adapter.SympathyNewAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.see.SeeManager;
import ru.zendavex.utill.LPAsyncTask;

public class SympathyFragment extends BaseFragment {

    private static final String TAG = "SympathyFragment";

    public SympathyAdapter adapterLikedMe;

    public SympathyAdapter adapterILiked;

    public SympathyAdapter adapterMatches;

    private TabHost tabs;

    private View sympathyAbsentScreen;
    private View sympathyTabs;

    private Context mContext;

    /**
     * Indexed by tab position 0 to 2. addTabSpec fills each slot, and all three must be filled
     * before setSwipeViewVisibility runs.
     */
    SwipeRefreshLayout[] swipeViewsArray= new SwipeRefreshLayout[3];

    /**
     * Holds one reload task per adapter, so that resetData can skip starting a second load while
     * the previous one is still running.
     */
    HashMap<SympathyAdapter, LPAsyncTask> reloadDataTaskList = new HashMap<>();

    private View.OnClickListener premiumListener;

    public SympathyFragment() {
        isRootFragment = true;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LPApplication.sendGoogleAnalyticsScreenView("Likes");
		root = inflater.inflate(R.layout.fragment_sympathy, null);
        mContext = getActivity();

        UserHomeActivity.currentInflatedRoot = root;

        // Clears a static counter on UserHomeActivity whenever this screen is built.
        UserHomeActivity.newsymp = 0;

		tabs = root.findViewById(android.R.id.tabhost);
		tabs.setup();

		// The tabs must be added in index order 0, 1, 2, because each index picks the slot in
		// swipeViewsArray and the case in the tab switches.
		adapterLikedMe =  addTabSpec(0, "i_liked", R.id.i_liked, R.id.i_liked_container, R.string.str_i_like_me, 5);
		adapterILiked = addTabSpec(1, "i_like", R.id.i_like, R.id.i_like_container, R.string.str_messages_me, 4);
        // Endless loading starts off for these two tabs. resetData later sets it from the result
        // of each load.
        adapterILiked.setKeepOnAppending(false);
        adapterMatches = addTabSpec(2, "both_like", R.id.both_like, R.id.both_like_container, R.string.str_messages_both, 6);
        adapterMatches.setKeepOnAppending(false);

        if (savedInstanceState != null && savedInstanceState.containsKey("selected_tab_index")) {
            tabs.setCurrentTab(savedInstanceState.getInt("selected_tab_index", 0));
        } else {
            tabs.setCurrentTab(0);
        }
        LPApplication.getInstance().setUpTabsStyle(tabs);

        final int padding = getResources().getDimensionPixelSize(R.dimen.tiny_margin);
        // Narrows the horizontal padding of each tab indicator and sets its title to 14 sp, when
        // the indicator has a standard title view.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
            tabs.getTabWidget().getChildAt(i).setPadding(padding, 0, padding, 0);
            TextView titleTextView = tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            if (titleTextView != null) {
                titleTextView.setTextSize(14);
            }
        }

        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The order matters: the tab style is set first, then only the chosen tab's
                // refresh layout is made visible, then the overlay is checked against the rows
                // already shown, and only after that is a fresh load started.
                LPApplication.getInstance().setUpTabsStyle(tabs);
                setSwipeViewVisibility();
                setUpSympathyBlock();
                if ("i_liked".equals(tabId)) {
                    resetData(adapterLikedMe);
                } else if ("i_like".equals(tabId)) {
                    LPApplication.sendFireBaseEvent("sympathy_show_ilike", null);
                    resetData(adapterILiked);
                } else {
                    LPApplication.sendFireBaseEvent("sympathy_show_mutual", null);
                    resetData(adapterMatches);
                }
            }
        });

        setSwipeViewVisibility();

        sympathyAbsentScreen = root.findViewById(R.id.sympathy_overlay_sympathy_absent);
        sympathyTabs = root.findViewById(android.R.id.tabhost);

        // The call is deferred to a later main-thread message, after onCreateView has returned,
        // because showSympathyBlock also reads the tab widget height.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showSympathyBlock(LPApplication.chatSympathyMap.get(0));
            }
        });
        return root;
	}

    /**
     * Reads the rows currently held by the wrapped adapter of the selected tab and lets
     * showSympathyBlock decide on the overlay. It does nothing before the TabHost exists.
     */
    private void setUpSympathyBlock() {
        if (tabs == null) {
            return;
        }
        List<OtherUser> tabListData = null;
        switch (tabs.getCurrentTab()) {
            case 0:
                LPEndlessAdapter wrapper = adapterLikedMe;
                SympathyNewAdapter tabAdapter = (SympathyNewAdapter) wrapper.getWrappedAdapter();
                tabListData = tabAdapter.getItems();
                break;
            case 1:
                wrapper = adapterILiked;
                tabAdapter = (SympathyNewAdapter) wrapper.getWrappedAdapter();
                tabListData = tabAdapter.getItems();
                break;
            case 2:
                wrapper = adapterMatches;
                tabAdapter = (SympathyNewAdapter) wrapper.getWrappedAdapter();
                tabListData = tabAdapter.getItems();
                break;
        }
        Log.v("TEST", "tabs.getCurrentTab():" + tabs.getCurrentTab() + " tabListData:" + tabListData.size());
        showSympathyBlock(tabListData);
    }

	/**
	 * Builds one tab. The ListView id is both the tab content and the list to fill, while
	 * contentId names the SwipeRefreshLayout around it. The tab's SeeManager resumes from the
	 * cached page for its type. On the first visit, an empty list and page 0 are stored for that
	 * type instead.
	 */
	private SympathyAdapter addTabSpec(int ind, String tag, int indicatorId, int contentId, int titleId, int type) {
        TabHost.TabSpec tabSpec = tabs.newTabSpec(tag);
        tabSpec.setContent(indicatorId);

        tabSpec.setIndicator(getActivity().getString(titleId));
        tabs.addTab(tabSpec);

        SeeManager manager = new SeeManager(type);
        ArrayList<OtherUser> data = LPApplication.chatSympathyMap.get(type);
        if (data == null) {
            data = new ArrayList<>();
            LPApplication.chatSympathyMap.put(type, data);
            LPApplication.chatSympathyMap1.put(type, 0);
        } else {
            Integer curPage = LPApplication.chatSympathyMap1.get(type);
            if (curPage != null) {
                manager.curPage = curPage;
            } else {
                Log.e(TAG, "Sympathy fragment: no saved page number for type " + type);
            }
        }

        SympathyNewAdapter wrapperAdapter = new SympathyNewAdapter(getActivity(), data, this);
        ListView listView = root.findViewById(indicatorId);
        final SympathyAdapter adapter = new SympathyAdapter(getActivity(), wrapperAdapter , manager, listView);
        listView.setAdapter(adapter);
        // When rows were cached by an earlier visit, the tab is reloaded from page 0 at once.
        if (adapter.getAdapter().getCount() > 0) {
            resetData(adapter);
        }

        SwipeRefreshLayout swipeLayout = root.findViewById(contentId);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "about to pull to refresh");
                // Sets fromPull before the reload, so that appendCachedData replaces the rows and
                // getPendingView hides the footer row.
                SympathyAdapter adapter = (SympathyAdapter) listView.getAdapter();
                adapter.fromPull.set(true);
                resetData(adapter);
            }
        });

        swipeViewsArray[ind] = swipeLayout;

        return adapter;
    }

    private void setSwipeViewVisibility() {
        for (int i=0; i<swipeViewsArray.length; i++) {
            // Only the refresh layout at the current tab index stays visible; the other two are
            // set to GONE.
            swipeViewsArray[i].setVisibility(i == tabs.getCurrentTab()? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("ResourceType")
    private synchronized void showSympathyBlock(List<OtherUser> data) {
        User user = LPApplication.getInstance().getAccountService().getUser();
        int urlCounter = 0;
        switch(tabs.getCurrentTab()) {
            case 0:
                urlCounter = user.likedMeCount;
                LPApplication.getInstance().getAccountService().sendServerNotify("paysource", "2");
                break;
            case 1:
                urlCounter = user.iLikeCount;
                break;
            case 2:
                urlCounter = user.matchesLikesCount;
                break;
        }
        boolean needShowBlock = false;
        if (data != null && data.size() > 0) {
            if (data.size() > urlCounter) {
                urlCounter = data.size();
            }
        } else {
            // the overlay is shown only when the list is empty and the counter is zero
            needShowBlock = urlCounter <= 0;
        }

        sympathyAbsentScreen.setVisibility(needShowBlock ? View.VISIBLE : View.GONE);
        ((ViewGroup.MarginLayoutParams) sympathyAbsentScreen.getLayoutParams()).topMargin = tabs.getTabWidget().getHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setUpSympathyBlock();
    }

    public void resetData(final SympathyAdapter adapter) {
        Log.e(TAG, "GeoChatList about to update (reset) data " + adapter);
        // The page is reset to 0 even when a running task causes this call to start no new load.
        adapter.getManager().curPage = 0;
        if (reloadDataTaskList.get(adapter) == null || reloadDataTaskList.get(adapter).getStatus() == AsyncTask.Status.FINISHED) {
            LPAsyncTask task = new LPAsyncTask<Object, Void, Boolean>(UserHomeActivity.getInstance()) {

                @Override
                protected void onPreExecute() {
                    showDialog = false;
                    setCancelable(false);
                    super.onPreExecute();
                    // The cast assumes that the list's direct parent is its SwipeRefreshLayout.
                    // The spinner is turned on only if a pull has not already started it.
                    if (!((SwipeRefreshLayout)adapter.getView().getParent()).isRefreshing()) {
                        ((SwipeRefreshLayout)adapter.getView().getParent()).setRefreshing(true);
                    }
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    // Runs off the main thread. The result is whether the manager reports another
                    // page.
                    return adapter.cacheInBackground();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // The steps run in this order: the result decides whether more pages are
                    // fetched, the buffered rows are appended, the from-top flag is reset, and
                    // then onDataReady is called.
                    adapter.setKeepOnAppending(result);
                    adapter.appendCachedData();
                    adapter.cleanUpAppendTask();
                    adapter.onDataReady();
                }
            };
            task.executeInThreadPool();
            // Stored only after the task has been started. The next resetData sees it as running
            // until its status becomes FINISHED.
            reloadDataTaskList.put(adapter, task);
        }
    }

    public View getRoot() {
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (tabs != null) {
            savedInstanceState.putInt("selected_tab_index", tabs.getCurrentTab());
        }
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public String getActionBarTitle() {
        if (getActivity() != null) {
            return getString(R.string.str_messages_sym);
        }
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
    }

    @Override
    public void onBackEvent() {
        super.onBackEvent();
        setupActionBar();
    }

    private void setupActionBar() {
        UserHomeActivity userHomeActivity = UserHomeActivity.getInstance();
        // Sets the toolbar title colour to white, both on resume and when going back.
        userHomeActivity.getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
    }

    /**
     * An endless list adapter for one tab. Rows from the server are first buffered in data in the
     * background, and are then moved into the wrapped SympathyNewAdapter on the main thread by
     * appendCachedData.
     */
    public class SympathyAdapter extends LPEndlessAdapter {

        private SeeManager manager;

        /** holds cached data that wasn't appended yet */
        private List<OtherUser> data = new ArrayList<>();

        private ListView view;

        /**
         * True when the current load began at page 0. appendCachedData then clears the old rows
         * before adding the new ones.
         */
        private AtomicBoolean is1stPage = new AtomicBoolean(true);

        /**
         * Constructor wrapping a supplied ListAdapter
         */
        public SympathyAdapter(Context context, ListAdapter wrapped, SeeManager manager, ListView view) {
            super(context, wrapped, R.layout.list_loading);
            this.manager = manager;
            this.view = view;
        }

        public SeeManager getManager() {
            return manager;
        }

        public ListView getView () {
            return view;
        }

        @Override
        public SympathyNewAdapter getWrappedAdapter() {
            return (SympathyNewAdapter) super.getWrappedAdapter();
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View v = super.getPendingView(parent);
            if (v != null) {
                View loadingView = v.findViewById(R.id.loading_round);
                // For a pull or a load from the top, the whole pending row is hidden, since the
                // swipe spinner already shows progress. Otherwise only its round loading view is
                // hidden.
                if (fromPull.get() || getFromTop()) {
                    v.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
            return v;
        }

        @Override
        public void prepareAppendTask() {
            setFromTop(true);
        }

        @Override
        protected void cleanUpAppendTask() {
            setFromTop(false);
        }

        @Override
        public boolean cacheInBackground() {
            // Recorded before loadUsers runs, while curPage still shows which page this load asks
            // for.
            is1stPage.set(manager.curPage == 0);
            manager.loadUsers(new IManagerUsersCallback() {
                @Override
                public int onFinish(List serverUsers) {
                    if (serverUsers != null) {
                        // A null result keeps whatever is already in the buffer.
                        data = (List<OtherUser>) serverUsers;
                    }
                    Log.e(TAG, "loadSympathy: " + data.size() + " persons");
                    return data.size();
                }

                @Override
                public void onException(LPResponse response) {
                    Log.e(TAG, "loadSympathy error: " + response.strErr);
                    // keep the rows already shown when the reload fails
                    is1stPage.set(false);
                    fromPull.set(false);
                }
            });
            // Saves the manager's page under its type, so that the next addTabSpec for this type
            // resumes from it.
            LPApplication.chatSympathyMap1.put(manager.type, manager.curPage);
            return manager.isNext();
        }

        @Override
        public void appendCachedData() {
            // nothing loaded on the first call: only stop the refresh indicator
            if (is1stCall.get() && data.size() == 0) {
                if(fromPull.get()) fromPull.set(false);
                ((SwipeRefreshLayout)view.getParent()).setRefreshing(false);
                return;
            }

            // list is going to be filled with new results
            if (is1stCall.get() || is1stPage.get() || fromPull.get()) {
                // For example, a pull on a tab showing 20 rows that returns 15 clears the 20 rows
                // and then adds the 15.
                getWrappedAdapter().getItems().clear();
            }
            is1stCall.set(false);

            if (data.size() > 0) {
                getWrappedAdapter().addData(data);
                data.clear();
            }
            fromPull.set(false);
            ((SwipeRefreshLayout)view.getParent()).setRefreshing(false);
            // The overlay is checked again after a 200 ms delay, using the rows now held by the
            // selected tab.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpSympathyBlock();
                }
            }, 200);
        }
    }
}
