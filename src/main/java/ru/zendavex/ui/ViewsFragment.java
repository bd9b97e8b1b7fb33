/*
 * Builds three tabs, each a pull-to-refresh list of OtherUser records loaded page by page by its
 * own SeeManager of type 1, 2 or 3. Each type's list and last page number are kept in the static
 * LPApplication.chatViewsMap and chatViewsMap1, so a recreated fragment starts from the cached
 * list. Choosing a tab, pulling to refresh, or opening a tab that already has cached items calls
 * resetData, which rewinds the manager to page 0 and runs at most one background load per adapter.
 * The inner ViewsAdapter does the load in cacheInBackground, then on the UI thread merges the
 * result into the wrapped list in appendCachedData and stops the refresh spinner.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

import ru.zendavex.adapter.ViewsNewAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.see.SeeManager;
import ru.zendavex.utill.LPAsyncTask;

public class ViewsFragment extends BaseFragment {

    private static final String TAG = "ViewsFragment";

    /**
     * Tab selected on creation when the saved state has no "selected_tab_index"; it is set through
     * setCurrentTabIdex before the view is built.
     */
    private int currentTabIdex = 0;

    public ViewsFragment() {
        super();
        isRootFragment = true;
    }

    /**
     * One refresh layout per tab, stored by addTabSpec at the tab's index; setSwipeViewVisibility
     * reads all three slots, so it may only run after every tab has been added.
     */
    SwipeRefreshLayout swipeViewsArray[] = new SwipeRefreshLayout[3];
    
    private TabHost tabs;
    public ViewsAdapter todayListAdapterEndless;
    public ViewsAdapter weekListAdapterEndless;
    public ViewsAdapter monthListAdapterEndless;

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        LPApplication.sendGoogleAnalyticsScreenView("Looks");
        root = inflater.inflate(R.layout.fragment_views, null);

        UserHomeActivity.newviews = 0;
        UserHomeActivity.currentInflatedRoot = root;

        tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs.setup();

        //Views Today
        todayListAdapterEndless = addTabSpec(0, "views_today", R.id.views_today, R.id.views_today_container, R.string.str_views_today, 1);

        //Views Week
        weekListAdapterEndless = addTabSpec(1, "views_week", R.id.views_week, R.id.views_week_container, R.string.str_views_week, 2);
        // The week and month lists start with appending off; the result of a resetData load later
        // turns it back on when the manager reports another page.
        weekListAdapterEndless.setKeepOnAppending(false);

        //Views Month
        monthListAdapterEndless = addTabSpec(2, "views_month", R.id.views_month, R.id.views_month_container, R.string.str_views_month, 3);
        monthListAdapterEndless.setKeepOnAppending(false);

        LPApplication.getInstance().setUpTabsStyle(tabs);

        int pSize = getResources().getDimensionPixelSize(R.dimen.tiny_margin);
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
            tabs.getTabWidget().getChildAt(i).setPadding(pSize, 0, pSize, 0);

            TextView headerTitle = ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title));
            if (headerTitle != null) {
                headerTitle.setTextSize(10);
            }
        }

        // Each tab switch restyles the tabs, shows only the new tab's refresh layout and reloads
        // that tab's list from page 0.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                LPApplication.getInstance().setUpTabsStyle(tabs);
                setSwipeViewVisibility();

                if ("views_today".equals(tabId)) {
                    resetData(todayListAdapterEndless);
                } else if ("views_week".equals(tabId)) {
                    resetData(weekListAdapterEndless);
                } else if ("views_month".equals(tabId)) {
                    resetData(monthListAdapterEndless);
                }


            }
        });

        setSwipeViewVisibility();

        // A saved tab index wins over currentTabIdex, so after recreation the user returns to the
        // tab that was open.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_tab_index")) {
            tabs.setCurrentTab(savedInstanceState.getInt("selected_tab_index", 0));
        } else {
            tabs.setCurrentTab(currentTabIdex);
        }

        return root;
    }

	/**
	 * Adds one tab and wires its list: type picks the SeeManager and the cache slot in
	 * LPApplication's maps, and index picks the slot in swipeViewsArray. A type seen for the first
	 * time gets a new empty shared list and page 0; a cached type resumes its manager at the saved
	 * page, and a missing page is only logged, leaving the manager's own starting page.
	 */
	private ViewsAdapter addTabSpec(int index, String tag, int contentId, int refreshId, int labelId, int type)
	{
        TabHost.TabSpec spec1 = tabs.newTabSpec(tag);
        spec1.setContent(contentId);
        spec1.setIndicator(getActivity().getString(labelId));
        tabs.addTab(spec1);

        final SeeManager todayManager = new SeeManager(type);
        ArrayList<OtherUser> viewsToday = LPApplication.chatViewsMap.get(type);
        if(viewsToday == null) {
            viewsToday = new ArrayList<OtherUser>();
            LPApplication.chatViewsMap.put(type, viewsToday);
            LPApplication.chatViewsMap1.put(type, 0);
        } else {
            Integer lastPage = LPApplication.chatViewsMap1.get(type);
            if(lastPage != null) {
                todayManager.curPage = lastPage;
            } else {
                Log.e(TAG, "Views fragment: no saved page number for type " + type);
            }
        }

        // The wrapped adapter is built over the cached list for this type, so users loaded earlier
        // show before any new load finishes.
        ViewsNewAdapter viewsPendingAdapter = new ViewsNewAdapter(getActivity(), viewsToday, this);
        final ListView todayListView = (ListView)root.findViewById(contentId);
        final ViewsAdapter todayListAdapterEndless = new ViewsAdapter(getActivity(), viewsPendingAdapter, todayManager, todayListView);
        
        todayListView.setAdapter(todayListAdapterEndless);
        // A tab that already has cached items is reloaded from page 0 at once; an empty one is
        // left to the endless adapter.
        if (todayListAdapterEndless.getAdapter().getCount() > 0)
            resetData(todayListAdapterEndless);

        SwipeRefreshLayout swipeListView = (SwipeRefreshLayout)root.findViewById(refreshId);
        swipeListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "about to pull to refresh");
                // Reads the adapter back from the list view, which holds the ViewsAdapter set
                // above.
                ViewsAdapter adapter = (ViewsAdapter) todayListView.getAdapter();
                resetData(adapter);
            }
        });
        swipeViewsArray[index] = swipeListView;

        return todayListAdapterEndless;
	}
	
    /**
     * Shows only the refresh layout whose index equals the current tab and sets the others to
     * GONE; for example, on tab 1 the layouts in slots 0 and 2 are hidden.
     */
    private void setSwipeViewVisibility() {
        for (int pos = 0; pos < swipeViewsArray.length; pos++){
            swipeViewsArray[pos].setVisibility(pos == tabs.getCurrentTab() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Last reload task per adapter; a new one starts only when none exists or the previous one has
     * FINISHED, so repeated pulls during a load do not start a second load.
     */
    HashMap<ViewsAdapter, LPAsyncTask> reloadDataTaskList = new HashMap<ViewsAdapter, LPAsyncTask>();
    /**
     * Rewinds the manager to page 0 even when no new task starts. The spinner is driven through
     * the list's parent, which must be a SwipeRefreshLayout, or the casts below fail.
     */
    public void resetData(final ViewsAdapter viewsAdapterEnless) {
        Log.e("TEST", "about to update (reset) data " + viewsAdapterEnless);

        // zero page
        viewsAdapterEnless.getManager().curPage = 0;

        if (reloadDataTaskList.get(viewsAdapterEnless) == null || reloadDataTaskList.get(viewsAdapterEnless).getStatus() == AsyncTask.Status.FINISHED) {
            LPAsyncTask<Object, Void, Boolean> refreshAT = new LPAsyncTask<Object, Void, Boolean>(UserHomeActivity.getInstance()) {

                @Override
                protected void onPreExecute() {
                    showDialog = false;
                    setCancelable(false);
                    super.onPreExecute();
                    // Turns the spinner on for reloads that did not come from a pull gesture,
                    // which has already shown it.
                    if (!((SwipeRefreshLayout) viewsAdapterEnless.getView().getParent()).isRefreshing()) {
                        ((SwipeRefreshLayout) viewsAdapterEnless.getView().getParent()).setRefreshing(true);
                    }
                }

                @Override protected Boolean doInBackground(Object... params) {
                    return viewsAdapterEnless.cacheInBackground();
                }

                @Override protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // The background result is manager.isNext(), so appending stays on only while
                    // another page exists; this is also what re-enables it for the week and month
                    // lists.
                    viewsAdapterEnless.setKeepOnAppending(result);
                    viewsAdapterEnless.appendCachedData();
                    // Clears the from-top flag, so later pending rows keep their frame and hide
                    // only the spinner.
                    viewsAdapterEnless.cleanUpAppendTask();
                    viewsAdapterEnless.onDataReady();
                }
            };
            refreshAT.executeInThreadPool();
            // The task is recorded only after it is started, so the status check above sees it on
            // the next call.
            reloadDataTaskList.put(viewsAdapterEnless, refreshAT);
        }
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Endless adapter around a ViewsNewAdapter: it loads a page through its SeeManager, buffers
     * the users in data, and merges them into the wrapped list.
     */
    public class ViewsAdapter extends LPEndlessAdapter {

        private SeeManager manager;
        private ListView view;
        private List<OtherUser> data = new ArrayList<OtherUser>();
        /**
         * True when the current load began at page 0; tells appendCachedData to replace the list
         * instead of appending.
         */
        private AtomicBoolean is1stPage = new AtomicBoolean(true);
        /**
         * Set by the load callback's error path; a failed load leaves the shown list untouched.
         */
        private AtomicBoolean loadFailed = new AtomicBoolean(false);

        public ViewsAdapter(Context context, ListAdapter wrapped, final SeeManager manager, final ListView view) {
            super(context, wrapped, R.layout.list_loading);
        
            this.manager = manager;
            this.view = view;
        }

        public SeeManager getManager() {
            return manager;
        }

        public ListView getView() {
            return view;
        }

        @Override
        public ViewsNewAdapter getWrappedAdapter() {
        	return (ViewsNewAdapter)super.getWrappedAdapter();
        }

        @Override // hides either the whole loading row or only its spinner
        protected View getPendingView(ViewGroup parent) {
            View v = super.getPendingView(parent);

            if (v != null) {
                View progressBar = v.findViewById(R.id.loading_round);
                
                // A pull or a from-top reload hides the row entirely; any other load keeps the row
                // but hides its round spinner.
                if (fromPull.get() || getFromTop()) {
                    v.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            return v;
        }

        /**
         * Marks loads as from the top, which makes getPendingView hide the whole loading row until
         * cleanUpAppendTask clears the flag.
         */
        @Override public void prepareAppendTask() {
            setFromTop(true);
        }

        @Override protected void cleanUpAppendTask() {
            setFromTop(false);
        }

        /**
         * In resetData this runs in doInBackground. It records whether the load starts at page 0
         * and clears the failure flag before calling loadUsers; the callback replaces data only
         * with a non-null list and flags errors. Afterwards the manager's current page is saved in
         * chatViewsMap1 under its type for later fragments, and the return value says whether
         * another page exists.
         */
        @Override
        public boolean cacheInBackground() {
            is1stPage.set(manager.curPage == 0);
            loadFailed.set(false);
            manager.loadUsers(new IManagerUsersCallback() {

                @Override
                public int onFinish(List aData) {
                    if(aData != null) {
                        data = aData;
                    }
                    Log.e(TAG, "loadViews: " + data.size() + " persons");
                    return data.size();
                }

                @Override
                public void onException(LPResponse response) {
                    Log.e(TAG, "loadViews error: " + response.strErr);
                    loadFailed.set(true);
                }
            });

            // remember the loaded page for this views type
            LPApplication.chatViewsMap1.put(manager.type, manager.curPage);

            return manager.isNext();
        }

        @Override
        public void appendCachedData() {

            // An empty first load or a failed load clears nothing, so the cached list stays
            // visible; only the spinner stops.
            if ((is1stCall.get() && data.size() == 0) || loadFailed.get()) {
                if (fromPull.get()) {
                    fromPull.set(false);
                }

                ((SwipeRefreshLayout) view.getParent()).setRefreshing(false);

                return;
            }

            // Replaces the items on the first successful call, on a page 0 load, or after a pull;
            // otherwise the new users are appended. For example, a refresh that loads 20 users at
            // page 0 clears the old items and shows those 20, while a later load with curPage 2
            // adds its users after them.
            if (is1stCall.get() || is1stPage.get() || fromPull.get()) {
                getWrappedAdapter().getItems().clear();
            }

            // The first successful merge ends the first-call state; an empty or failed first load
            // returns above and keeps it set.
            is1stCall.set(false);

            if (data.size() > 0) {
                getWrappedAdapter().addData(data);
                // Empties the buffer so the same users are not added again by a later call.
                data.clear();
            }

            if (fromPull.get()) {
                fromPull.set(false);
            }

            ((SwipeRefreshLayout) view.getParent()).setRefreshing(false);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab under the key that onCreateView reads back.
        if (tabs != null)
            outState.putInt("selected_tab_index", tabs.getCurrentTab());
    }

    @Override
    public String getActionBarTitle() {
        // Returns null while detached, because getString needs an attached activity.
        if (getActivity() != null) {
            return getString(R.string.str_views);
        }
        return null;
    }
    
    /**
	 * This method sets the index of selected tab; values outside 0..2 are ignored.
	 */
    public void setCurrentTabIdex(int currentTabIdex) {
		// The value only takes effect the next time onCreateView runs without saved state.
		if (currentTabIdex >= 0 && currentTabIdex < 3)
			this.currentTabIdex = currentTabIdex;
	}
}
