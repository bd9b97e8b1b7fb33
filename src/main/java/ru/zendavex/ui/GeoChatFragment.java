/*
 * Shows geo chats in three tabs (popular, near and my), each a ListView behind an endless-loading
 * GeoChatAdapter with its own GeoChatListManager of type 3, 2 or 1 and its own pull-to-refresh
 * layout. Each list starts from the copy cached in LPApplication.geoChatListMap. resetData reloads
 * a list by running the adapter's cacheInBackground on a pool thread and then appendCachedData on
 * the UI thread. Tab switches, pulls and back events trigger these reloads. The public mode and
 * chatIdToOpen fields, set before the view is created, drive a delayed checkGeoChatOpen that can
 * open a chat straight away, register through an invite first, or pick the nearest chat. openChat
 * pushes CurrentGeoChatFragment, cancels the chat's notification and clears its unread count.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.sebbia.query.Select;
import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.adapter.GeoChatListAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.LPResponse;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.geochat.GeoChatListManager;
import ru.zendavex.utill.LPAsyncTask;

public class GeoChatFragment extends BaseFragment {
	private static final String TAG = "GeoChatFragment";
	/**
	 * Tab positions follow the order of the addTabSpec calls in onCreateView: popular 0, near 1,
	 * my 2.
	 */
	public static final int TAB_INDEX_NEAR_CHAT = 1;
	public static final int TAB_INDEX_POPULAR_CHATS = 0;
	public static final int TAB_INDEX_MY_CHATS = 2;
	/**
	 * Modes 2 and 3 are acted on by checkGeoChatOpen and mode 4 by onCreateView; mode is also
	 * saved in onSaveInstanceState and restored from it.
	 */
	public static final int MODE_OPEN_GEO_CHAT = 2;
	public static final int MODE_NEAR_GEO_CHATS = 0;
	public static final int MODE_MY_GEO_CHATS = 1;
	public static final int MODE_INVITE_AND_OPEN_GEO_CHAT = 3;
	/**
	 * Item ids for the menu built in onCreateOptionsMenu and handled in onOptionsItemSelected.
	 */
	public static final int MENU_OPEN_GEO_CHAT_PROFILE = 2;
	public static final int MENU_CREATE_GEO_CHAT = 1;
	public static final int MODE_OPEN_GEO_CREATE_FRAGMENT = 4;
	
	/**
	 * One swipe layout per tab, indexed by tab page and filled by addTabSpec;
	 * setSwipeViewVisibility shows only the current tab's layout.
	 */
	SwipeRefreshLayout swipeViewsArray[] = new SwipeRefreshLayout[3];
	
	private TabHost tabs;
	
	private GeoChatListAdapter popularGeoChatAdapter;
	private GeoChatListAdapter nearGeoChatAdapter;
	private GeoChatListAdapter myGeoChatAdapter;
	private GeoChatAdapter nearGeoChatEndlessAdapter;
	private GeoChatAdapter popularGeoChatEndlessAdapter;
	private GeoChatAdapter myGeoChatEndlessAdapter;
	private Activity mContext;
	/**
	 * Mirrors the manager's flag after each load and decides whether the create-chat menu item is
	 * enabled and at full opacity.
	 */
	private boolean isAllowToCreateChat = false;
	/**
	 * A positive id opens that chat, a negative id opens the nearest chat, and 0 does nothing;
	 * openChat resets it to 0.
	 */
	public long chatIdToOpen = 0;
	public int mode = MODE_NEAR_GEO_CHATS;
	/**
	 * Holds the size of the last list loaded by a manager of type 2 or 3.
	 */
	public int totalGeoChatsInvolved = 0;
	
	public GeoChatFragment() {
		super();
		isRootFragment = true;
	}
	
	@Override
	public void cleanUp() {
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_geo_chat, null);
        mContext = getActivity();
        UserHomeActivity.currentInflatedRoot = root;

        tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs.setup();

        // The last argument is the manager type (3 popular, 2 near, 1 my), and the first is both
        // the tab page and the swipeViewsArray slot.
        popularGeoChatEndlessAdapter = addTabSpec(0, "popularGeoChat", R.id.popularGeoChatList, R.id.popularGeoChatList_container, R.string.str_geo_chat_tab_popular, 3);
        popularGeoChatAdapter = (GeoChatListAdapter) popularGeoChatEndlessAdapter.getAdapter();
        nearGeoChatEndlessAdapter = addTabSpec(1, "nearGeoChat", R.id.nearGeoChatList, R.id.nearGeoChatList_container, R.string.str_geo_chat_tab_near, 2);
        nearGeoChatAdapter = (GeoChatListAdapter) nearGeoChatEndlessAdapter.getAdapter();
        LPApplication.sendGoogleAnalyticsScreenView("All_chats_list_popular");
        myGeoChatEndlessAdapter = addTabSpec(2, "myGeoChat", R.id.myGeoChatList, R.id.myGeoChatList_container, R.string.str_geo_chat_tab_my, 1);
        myGeoChatAdapter = (GeoChatListAdapter) myGeoChatEndlessAdapter.getAdapter();
        LPApplication.sendGoogleAnalyticsScreenView("Participate_chat");
        // A saved tab index overrides the setTabIndex field, which is otherwise the tab selected
        // on creation.
        if (savedInstanceState != null) {
	        if (savedInstanceState.containsKey("selected_tab_index")) {
	        	setTabIndex = savedInstanceState.getInt("selected_tab_index", 1);
	        }
        }
        // The tab-change listener is attached further down, so selecting the tab here does not
        // trigger the listener's reload.
        this.setCurrentTab(setTabIndex);
        if (savedInstanceState != null && savedInstanceState.containsKey("mode")) {
        	setMode(savedInstanceState.getInt("mode", MODE_NEAR_GEO_CHATS));
        }

    	LPApplication.getInstance().setUpTabsStyle(tabs);

        // to reduce tab width
        int tabPadSz = getResources().getDimensionPixelSize(R.dimen.tiny_margin);
        for (int tabIndex = 0; tabIndex < tabs.getTabWidget().getChildCount(); tabIndex++) {
        	tabs.getTabWidget().getChildAt(tabIndex).setPadding(tabPadSz, 0, tabPadSz, 0);
            TextView tv = (TextView) tabs.getTabWidget().getChildAt(tabIndex).findViewById(android.R.id.title);

            if (tv != null) {
            	// The single-argument setTextSize takes scaled pixels.
            	tv.setTextSize(10);
            }
		}
        
        // Each switch restyles the tabs, shows only the new tab's swipe layout, reloads that tab's
        // list and reports a screen view.
        tabs.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
		    	LPApplication.getInstance().setUpTabsStyle(tabs);

		    	setSwipeViewVisibility();
		    	
				if ("popularGeoChat".equals(tabId)) {
					resetData(popularGeoChatEndlessAdapter);
					LPApplication.sendGoogleAnalyticsScreenView("All_chats_list_popular");
				} else if ("nearGeoChat".equals(tabId)) {
					resetData(nearGeoChatEndlessAdapter);
					LPApplication.sendGoogleAnalyticsScreenView("All_chats_list_near");
				} else if ("myGeoChat".equals(tabId)) {
					resetData(myGeoChatEndlessAdapter);
					LPApplication.sendGoogleAnalyticsScreenView("Participate_chat");
				}
			}
        });
        
        setSwipeViewVisibility();

        // The button, the menu item and MODE_OPEN_GEO_CREATE_FRAGMENT all push
        // GeoChatCreateFragment in mode 0 and block item clicks in this list.
        root.findViewById(R.id.create_chat_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	GeoChatCreateFragment geoChatCreateFragment = new GeoChatCreateFragment();
		    	geoChatCreateFragment.setMode(0);
		    	
		    	UserHomeActivity.addFragment(geoChatCreateFragment, "ru.zendavex.ui.GeoChatCreateFragment", false);
		    	setAllowItemClick(false);
			}
		});
                
        if (mode == MODE_OPEN_GEO_CREATE_FRAGMENT) {
	    	GeoChatCreateFragment geoChatCreateFragment = new GeoChatCreateFragment();
	    	geoChatCreateFragment.setMode(0);
	    	
	    	UserHomeActivity.addFragment(geoChatCreateFragment, "ru.zendavex.ui.GeoChatCreateFragment", false);
	    	setAllowItemClick(false);
	    	// Falling back to near mode means the saved mode is 0, so recreating the fragment does
	    	// not open the create screen again.
	    	mode = MODE_NEAR_GEO_CHATS;
        }
        
        // Posted on the main looper, so the check runs 200 ms after onCreateView has returned the
        // view.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkGeoChatOpen();
			}
		}, 200);
        
        return root;
    }
    
    /**
     * Does nothing unless mode is 2 or 3 and chatIdToOpen is non-zero.
     */
    private void checkGeoChatOpen() {
        
        if ((mode == MODE_OPEN_GEO_CHAT || mode == MODE_INVITE_AND_OPEN_GEO_CHAT) && chatIdToOpen > 0) {
        	// Finds the local record for the chat or creates a new one, then saves it with the id
        	// before any screen is opened.
        	GeoChat gc = new Select().from(GeoChat.class).where("chat_id = ?", chatIdToOpen).executeSingle();
        	if (gc == null) {
        		gc = new GeoChat();
        	}
        	gc.chat_id = chatIdToOpen;
        	gc.save();
        	

        	if (mode == MODE_OPEN_GEO_CHAT) {
	        	openChat(gc);
        	} else {
        		final GeoChat geoChatF = gc;
        		new LPAsyncTask<Void, Void, LPResponse>(null) {
        			@Override
        			protected LPResponse doInBackground(Void... params) {
        				LPResponse result = LPApplication.getInstance().getAccountService().registerInGeoChatAfterInvite(chatIdToOpen, "");
        				
        				return result;
        			}
        			
        			@Override
        			protected void onPostExecute(LPResponse result) {
        				super.onPostExecute(result);
        				
        				// An ok response and errno 4 both lead to opening the chat. Any other
        				// failure shows strErr as a toast and leaves chatIdToOpen and mode
        				// unchanged, so the next onBackEvent runs this path again.
        				if (result.ok || result.errno == 4) {
        					JSONObject geoChatData = result.jsResponse.optJSONObject("chat");
                        	Log.v("TEST", "geoChatData:" + geoChatData + " result.jsResponse:" + result.jsResponse);
        					if (geoChatData != null) {
        						// Fields from the server's chat object overwrite the local record
        						// passed on to the popup and to openChat.
        						geoChatF.initGeoChat(geoChatData);
        					}

							UserHomeActivity.getInstance().showYouInvitedToGeoChatPopup(geoChatF);
        	        		
        					openChat(geoChatF);
        	        	} else {
        	        		LPApplication.getInstance().showToast(result.strErr.toString(), 1);
        	        	}
        			}
        		}.executeInThreadPool();
        	}
        } else if ((mode == MODE_OPEN_GEO_CHAT || mode == MODE_INVITE_AND_OPEN_GEO_CHAT) && chatIdToOpen < 0) {
        	// Negative id: loads the type-2 list and opens the chat with the smallest positive
        	// distance. For example, distances 0, 120.5 and 40 leave 40 and 120.5 after filtering,
        	// and the chat at 40 is opened.
        	new LPAsyncTask<Void, Void, LPResponse>(null) {
    			@Override
    			protected LPResponse doInBackground(Void... params) {
    				LPResponse result = LPApplication.getInstance().getAccountService().loadGeoChatList(2);
    				
    				return result;
    			}
    			
    			@Override
    			protected void onPostExecute(LPResponse result) {
    				super.onPostExecute(result);
                	Log.v("TEST", "result:" + result.jsResponse);
                	
    				if (result.ok) {
    					JSONArray geoChatsList = result.jsResponse.optJSONArray("chats");
    	            	
    	            	if (geoChatsList == null) {
    	            		return;
    	            	}
    	            	
    	            	List<GeoChat> geoChatsForSorting = new ArrayList<GeoChat>();

    	            	int size = geoChatsList.length();
    	            	for (int i = 0; i < size; i++) {
    	            		GeoChat geoChat = new GeoChat();
    	            		JSONObject geoChatData = geoChatsList.optJSONObject(i);
    	            		if (geoChatData != null) {
	    	            		geoChat.initGeoChat(geoChatData);
	    	            		// Chats with distance 0 or less never take part in the choice.
	    	            		if (geoChat.distance > 0) {
	    	            			geoChatsForSorting.add(geoChat);
	    	            		}
    	            		}
    	            	}
        	            
    	            	// Sorts in ascending order of distance; equal distances compare as 0.
    	            	Collections.sort(geoChatsForSorting, new Comparator<GeoChat>(){
	        	            public int compare(GeoChat o1, GeoChat o2) {

	        	            	if (o1.distance == o2.distance)
		        	                return 0;

	        	            	return o1.distance < o2.distance ? -1 : 1;
	        	            }
	        	        });
    	            	
    	            	// When no chat has a positive distance, nothing is opened and chatIdToOpen
    	            	// stays negative.
    	            	if (geoChatsForSorting.size() > 0 && geoChatsForSorting.get(0) != null) {
    	            		GeoChat geoChat = geoChatsForSorting.get(0);
    	            		geoChat.save();
    	            		openChat(geoChat);
    	            	}
    				}
    			}
    		}.executeInThreadPool();
        }
    }

    /**
     * Adds one tab and wires its list, which wraps a GeoChatListAdapter around the cached list for
     * managerType. Returns the endless adapter so callers can reload the list and reach the inner
     * adapter.
     */
    private GeoChatAdapter addTabSpec(int page, String tag, int layoutId, int swipeLayoutId, int strId, final int managerType) {
        TabSpec tab = tabs.newTabSpec(tag);
        tab.setContent(layoutId);
        tab.setIndicator(getActivity().getString(strId));
        tabs.addTab(tab);

        GeoChatListManager geoChatListManager = new GeoChatListManager(managerType);
        // The cached list is shared through a static map keyed by manager type; appendCachedData
        // writes the adapter's items back into it.
        ArrayList<GeoChat> geoChatsList = LPApplication.geoChatListMap.get(managerType);
        
        if (geoChatsList == null) {
        	geoChatsList = new ArrayList<GeoChat>();
        }
        
		final GeoChatListAdapter origAdapter = new GeoChatListAdapter(mContext, geoChatsList, this);
		origAdapter.setMode(page);
		final ListView listView = (ListView) root.findViewById(layoutId);

		final GeoChatAdapter geoChatAdapterEndless = new GeoChatAdapter(getActivity(), origAdapter, geoChatListManager, listView);
		
        listView.setAdapter(geoChatAdapterEndless);
        // With cached items on screen, fromPull hides the pending row. Clearing is1stCall stops
        // cacheInBackground from taking its cached-data shortcut, so this reload really fetches
        // data.
        if (geoChatAdapterEndless.getAdapter().getCount() > 0) {
        	geoChatAdapterEndless.fromPull.set(true);
        	geoChatAdapterEndless.is1stCall.set(false);
        	resetData(geoChatAdapterEndless);
        	// Every tab writes to this same view, so after onCreateView its visibility follows the
        	// my-chats tab, which is added last.
        	root.findViewById(R.id.create_chat_layout).setVisibility(View.GONE);
        } else {
        	root.findViewById(R.id.create_chat_layout).setVisibility(View.VISIBLE);
        }
        
        final SwipeRefreshLayout swipeView = (SwipeRefreshLayout) root.findViewById(swipeLayoutId);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
                Log.e(TAG, "about to pull to refresh");
				resetData(geoChatAdapterEndless);
			}
		});
        
        // The page index keeps this slot in step with tabs.getCurrentTab() for
        // setSwipeViewVisibility.
        swipeViewsArray[page] = swipeView;
        
        return geoChatAdapterEndless;
    }

    private void setSwipeViewVisibility() {
    	for (int i = 0; i < swipeViewsArray.length; i ++) {
    		if (swipeViewsArray[i] != null) {
		    	swipeViewsArray[i].setVisibility(i == tabs.getCurrentTab() ? View.VISIBLE : View.GONE);
    		}
    	}
    }

    public void openChat(GeoChat geoChat) {
    	setSwipeViewVisibility();
    	
		CurrentGeoChatFragment geoChatFragment = new CurrentGeoChatFragment();
    	geoChatFragment.setGeoChat(geoChat);
    	
    	// The back-stack tag depends on the current mode: one tag for near mode and another for
    	// every other mode.
    	UserHomeActivity.addFragment(geoChatFragment, (mode == MODE_NEAR_GEO_CHATS ? "ru.zendavex.ui.CurrentGeoChatFragment" : "my.ru.zendavex.ui.CurrentGeoChatFragment.my"), false);
    	
    	setAllowItemClick(false);
    	
    	// Clearing the id keeps a later checkGeoChatOpen, for example from onBackEvent, from
    	// opening the same chat again.
    	chatIdToOpen = 0;
    	
    	NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Cancels the notification tagged with the chat id and notification id 1; chat 42 gives
    	// tag "geo_42".
    	notificationManager.cancel("geo_" + String.valueOf(geoChat.chat_id), 1);
    	
    	// Only subscribed chats lower the global unread counter. The subtraction must come before
    	// unread is zeroed, and all three lists are redrawn to show the change.
    	if (geoChat.subscr) {
	    	UserHomeActivity.newgeochatmess -= geoChat.unread;
	    	if (nearGeoChatEndlessAdapter != null) {
	    		nearGeoChatEndlessAdapter.notifyDataSetChanged();
	    	}
	    	if (popularGeoChatEndlessAdapter != null) {
	    		popularGeoChatEndlessAdapter.notifyDataSetChanged();
	    	}
	    	if (myGeoChatEndlessAdapter != null) {
	    		myGeoChatEndlessAdapter.notifyDataSetChanged();
	    	}
    	}
    	geoChat.unread = 0;
    }
    
	/**
	 * Holds the latest reload task per endless adapter so resetData never runs two reloads of one
	 * list at once.
	 */
	HashMap<GeoChatAdapter, LPAsyncTask> reloadDataTaskList = new HashMap<GeoChatAdapter, LPAsyncTask>();  

    /**
     * Endless adapter for one tab. cacheInBackground fetches chats into data off the UI thread,
     * and appendCachedData moves them into the wrapped adapter and the static cache on the UI
     * thread.
     */
    public class GeoChatAdapter extends LPEndlessAdapter {

    	private GeoChatListManager manager;
    	private ListView view;
    	/**
    	 * Holds the list handed over by the manager callback until appendCachedData consumes it
    	 * and clears it.
    	 */
    	private List<GeoChat> data = new ArrayList<GeoChat>();
        /**
         * Set to true when a load starts at manager offset 0.
         */
        private AtomicBoolean is1stPage = new AtomicBoolean(true);
        
		public GeoChatAdapter(Context context, ListAdapter wrapped, GeoChatListManager geoChatListManager
				, ListView listView) {
			super(context, wrapped, R.layout.list_loading);
			manager = geoChatListManager;
			view = listView;
		}

		public GeoChatListManager getManager() {
			return manager;
		}
		
		public ListView getView() {
			return view;
		}

		@Override
		public GeoChatListAdapter getWrappedAdapter() {
			return (GeoChatListAdapter) super.getWrappedAdapter();
		}
		
        @Override
        protected View getPendingView(ViewGroup parent) {
            // For a pull or top load the whole pending row is hidden; otherwise only its round
            // progress view is hidden and the rest of the row stays.
            View row = super.getPendingView(parent);

            if (row != null) {
                View progress_loading_round = row.findViewById(R.id.loading_round);

                if (fromPull.get() || getFromTop()) {
                	row.setVisibility(View.GONE);
                } else {
                	progress_loading_round.setVisibility(View.GONE);
                }
            }
            
            return row;
        }
        
		/**
		 * Marks the append as a top load, which getPendingView reads; cleanUpAppendTask clears the
		 * flag again.
		 */
		@Override
		public void prepareAppendTask() {
			setFromTop(true);
		}
		
		@Override
		protected void cleanUpAppendTask() {
			setFromTop(false);
		}

		/**
		 * Returns whether more pages may follow. On a first call with items already shown, it sets
		 * the manager's offset to their count and returns true without loading; with 20 cached
		 * chats the offset becomes 20.
		 */
		@Override
		public boolean cacheInBackground() {
			int size = getWrappedAdapter().getCount();
			
			if (is1stCall.get() && size > 0) {
				// will restore data from singleton
				manager.offset = size;
				return true;
			}

			is1stPage.set(manager.offset == 0 ? true : false);
			// The result comes from manager.isNext(), read after loadChatList returns.
			manager.loadChatList(new IManagerUsersCallback() {

				@Override
				public int onFinish(List geoChats) {
					// The flag is compared here but changed on the UI thread, and there the
					// options menu is rebuilt to enable or dim the create item.
					if (UserHomeActivity.getInstance() != null && isAllowToCreateChat != manager.isAllowToCreateChat()) {
						UserHomeActivity.getInstance().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								isAllowToCreateChat = manager.isAllowToCreateChat(); 
								if (UserHomeActivity.getInstance() != null) {
									UserHomeActivity.getInstance().supportInvalidateOptionsMenu();
								}
							}
						});
					}
					
					// A null list keeps the previous data, and the returned count is the size of
					// whatever data then holds.
					if (geoChats != null) {
						data = geoChats;
						
						if (manager.getGeoChatManagerType() == 2
								|| manager.getGeoChatManagerType() == 3) {
							totalGeoChatsInvolved = data.size();
							Log.v("TEST", "totalGeoChatsInvolved:" + totalGeoChatsInvolved);
						}
					}
					Log.e("TEST", "loadChats: " + (geoChats != null ? geoChats.size() : 0));
					return data.size();
				}

				@Override
				public void onException(LPResponse result) {
					Log.e("TEST", "loadChats error: " + result.strErr);
				}
			});
			return manager.isNext();
		}

		/**
		 * On the first call after a reset, the shown items are cleared first. An empty result then
		 * just stops the spinner and leaves is1stCall set.
		 */
		@Override
		public void appendCachedData() {

			if(is1stCall.get()) {
				getWrappedAdapter().getItems().clear();
				if (data.size() == 0) {
					if (fromPull.get()) {
						fromPull.set(false);
					}
                    ((SwipeRefreshLayout)view.getParent()).setRefreshing(false);
					return;
				}
				is1stCall.set(false);
			}
			
			if (data.size() > 0) {
				getWrappedAdapter().addData(data);
				// Stores the list returned by getItems under the manager type, so a new fragment's
				// addTabSpec starts from it.
				LPApplication.geoChatListMap.put(manager.getGeoChatManagerType(), getWrappedAdapter().getItems());
				
				if (LPApplication.firebaseAnalytics != null) {
					// Type 2 maps to near, type 1 to my, and any other type to popular.
					String character = "popular";
					String flurEvent = "Chats_list_Open_popular";
					
					if (manager.getGeoChatManagerType() == 2) {
						character = "near";
						flurEvent = "Chats_list_Open_near";
					} else if (manager.getGeoChatManagerType() == 1) {
						character = "my";
						flurEvent = "Chats_list_Open_my";
					}

					Bundle bundle = new Bundle();
					// Both events carry the size of this page as "level".
					bundle.putLong("level", data.size());
					bundle.putString("character", character);
					LPApplication.sendFireBaseEvent("level_up", bundle);
					
					bundle = new Bundle();
					bundle.putLong("level", data.size());					
					LPApplication.sendFireBaseEvent(flurEvent, bundle);					
				}
				
				// Clearing data means a later append with no new load adds nothing twice.
				data.clear();
			}
			
			if (fromPull.get()) {
				fromPull.set(false);
			}
			((SwipeRefreshLayout)view.getParent()).setRefreshing(false);
		}

    }

	/**
	 * Reloads one list unless its previous reload is still pending or running, and replaces the
	 * shown items with the result. The ListView's parent must be a SwipeRefreshLayout, because the
	 * casts here and in appendCachedData rely on it.
	 */
	private void resetData(final GeoChatAdapter geoChatAdapterEndless) {
		Log.e("TEST", "GeoChatList about to update (reset) data " + geoChatAdapterEndless);
        
    	if (reloadDataTaskList.get(geoChatAdapterEndless) == null || reloadDataTaskList.get(geoChatAdapterEndless).getStatus() == AsyncTask.Status.FINISHED) {
			LPAsyncTask<Object, Void, Boolean> task = new LPAsyncTask<Object, Void, Boolean>(UserHomeActivity.getInstance()) {
		
				@Override
				protected void onPreExecute() {
					// No progress dialog and no cancelling; the swipe layout's spinner shows
					// progress instead.
					showDialog = false;
					setCancelable(false);
					super.onPreExecute();
					
			        if (!((SwipeRefreshLayout)geoChatAdapterEndless.getView().getParent()).isRefreshing())
			        {
			            ((SwipeRefreshLayout)geoChatAdapterEndless.getView().getParent()).setRefreshing(true);
			        }
				}
		
				@Override
				protected Boolean doInBackground(Object... unused) {
					return geoChatAdapterEndless.cacheInBackground();
				}
		
				@Override
				protected void onPostExecute(Boolean keepOnAppending) {
					super.onPostExecute(keepOnAppending);
					// Setting is1stCall here makes appendCachedData replace the list instead of
					// appending to it.
					geoChatAdapterEndless.is1stCall.set(true);
					geoChatAdapterEndless.setKeepOnAppending(keepOnAppending);
					geoChatAdapterEndless.appendCachedData();
					geoChatAdapterEndless.cleanUpAppendTask();
					geoChatAdapterEndless.onDataReady();
				}
			};
			task.executeInThreadPool();
			reloadDataTaskList.put(geoChatAdapterEndless, task);
    	}
	}

	/**
	 * Copies lastdate, unread and msgtotal from each fresh chat into every item with the same
	 * chat_id in all three lists, then redraws each list once.
	 */
	public void refreshAll(HashMap<Long, GeoChat> geoChatsForRefresh) {
		Iterator<GeoChat> iter = geoChatsForRefresh.values().iterator();
		GeoChat chatForFreshValues;
		
		while (iter.hasNext()) {
			chatForFreshValues = iter.next();
			
			if (myGeoChatAdapter != null) {
				refreshArray(myGeoChatAdapter.getItems(), chatForFreshValues);
			}
			
			if (nearGeoChatAdapter != null) {
				refreshArray(nearGeoChatAdapter.getItems(), chatForFreshValues);
			}

			if (popularGeoChatAdapter != null) {
				refreshArray(popularGeoChatAdapter.getItems(), chatForFreshValues);
			}
		}
		
		if (nearGeoChatEndlessAdapter != null)
			nearGeoChatEndlessAdapter.notifyDataSetChanged();
		if (myGeoChatEndlessAdapter != null)
			myGeoChatEndlessAdapter.notifyDataSetChanged();
		if (popularGeoChatEndlessAdapter != null)
			popularGeoChatEndlessAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns how many items matched: 0 when the chat is absent, and more than 1 if the list holds
	 * the chat twice, each copy being updated.
	 */
	private int refreshArray(ArrayList<GeoChat> items, GeoChat chatForFreshValues) {
		int refreshed = 0;
		for (GeoChat chatFromAdapter : items) {
			if (chatFromAdapter.chat_id == chatForFreshValues.chat_id) {
				chatFromAdapter.lastdate = chatForFreshValues.lastdate;
				chatFromAdapter.unread = chatForFreshValues.unread;
				chatFromAdapter.msgtotal = chatForFreshValues.msgtotal;
				refreshed ++;
			}
		}
		
		return refreshed;
	}

	public @Override boolean onCreateOptionsMenu(Menu menu) {
		// With no application instance or with the drawer open, no items are added.
		if (LPApplication.getInstance() == null || UserHomeActivity.getInstance().isDrawerIsOpened()) {
			return true;
		}
		
		menu.add(0, MENU_OPEN_GEO_CHAT_PROFILE, 0, LPApplication.getInstance().getString(R.string.str_bottom_menu_my_profile)).setIcon(R.drawable.img_profile_tab_icon)
		   	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_CREATE_GEO_CHAT, 1, LPApplication.getInstance().getString(R.string.str_geo_chat_create_chat_title)).setIcon(R.drawable.geo_chat_add_chat_icon)
		   	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// When creating is not allowed, the item is disabled and its icon drawn at 127 of 255
		// alpha.
		menu.findItem(MENU_CREATE_GEO_CHAT).getIcon().setAlpha(isAllowToCreateChat ? 255 : 127);
		menu.findItem(MENU_CREATE_GEO_CHAT).setEnabled(isAllowToCreateChat);
		
        return true;
    }

	/**
	 * Create returns true; profile pushes its fragment and then returns false.
	 */
	public @Override boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    	case MENU_CREATE_GEO_CHAT: {
		    	GeoChatCreateFragment geoChatCreateFragment = new GeoChatCreateFragment();
		    	geoChatCreateFragment.setMode(0);

		    	UserHomeActivity.addFragment(geoChatCreateFragment, "ru.zendavex.ui.GeoChatCreateFragment", false);
		    	setAllowItemClick(false);

				return true;
	    	}
	    	case MENU_OPEN_GEO_CHAT_PROFILE: {
    			UserHomeActivity.addFragment(new MyKarmaProfileFragment(), "ru.zendavex.ui.MyKarmaProfileFragment", false);
    			break;
	    	}
		}
		
		return false;
	}	

	/**
	 * Reloads all three lists (near and popular together, guarded by the near adapter), then runs
	 * checkGeoChatOpen 500 ms later so an id set while away gets opened.
	 */
	@Override
	public void onBackEvent() {
    	if (nearGeoChatEndlessAdapter != null) {
    		resetData(nearGeoChatEndlessAdapter);
    		resetData(popularGeoChatEndlessAdapter);
    	}
    	if (myGeoChatEndlessAdapter != null) {
    		resetData(myGeoChatEndlessAdapter);
    	}
		
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkGeoChatOpen();
			}
		}, 500);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabs != null) {
	        outState.putInt("selected_tab_index", tabs.getCurrentTab());
        }
        outState.putInt("mode", mode);
    }

	public void setMode(int mode) {
		this.mode = mode;
	}

    /**
     * Indices outside the tab range, or calls made before the view exists, are ignored; before
     * creation, set the setTabIndex field instead.
     */
    public void setCurrentTab(int tabIndex) {
    	if (tabs != null && tabIndex >= 0 && tabIndex < tabs.getTabWidget().getTabCount()) {
    		tabs.setCurrentTab(tabIndex);
    	}
    }

	@Override
	public String getActionBarTitle() {
		// getString needs an attached activity, so the title is null while the fragment is
		// detached.
		if (getActivity() != null) {
			return getString(R.string.str_geo_chat_anonymous_chat);
		} else {
			return null;
		}
	}
	
	/**
	 * Tab selected by onCreateView when there is no saved state; out-of-range values leave the
	 * TabHost's default selection.
	 */
	public int setTabIndex = 0;
	
	public void setTabIndex (int tabIndex) {
		setTabIndex = tabIndex;
	}
}
