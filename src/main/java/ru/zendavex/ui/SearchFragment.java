/*
 * Shows a search screen with a horizontal gallery of faces above a sectioned list that splits
 * people near the user from other search results. onCreateView wires the views and restores both
 * lists from the saved-state bundle when they are there; otherwise the gallery is filled from the
 * home activity's list. onSaveInstanceState writes the same three keys back. Pull-to-refresh and a
 * return from search settings both go through resetData, which sets the search page to zero and
 * runs the endless adapter's background load on a task. SearchAdapter.cacheInBackground gathers
 * people near me (first page only) and the next page of results, and appendCachedData hands them
 * to the GridSectionAdapter on the UI thread.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.adapter.GridSectionAdapter;
import ru.zendavex.adapter.SearchResultHorizAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.search.SearchManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.HorizontalListView;

public class SearchFragment extends BaseFragment
{
	public static final int MENU_ID_SEARCH = 1;
	/**
	 * 1000*60*10 is 600,000 ms, which is ten minutes.
	 */
	private static final int LIST_UPDATE_TIMEOUT = 1000*60*10;
	private static final String TAG = "SearchFragment";
	protected SearchResultHorizAdapter facesPhotosAdapter;
	/**
	 * Cancelled and set to null in onPause, and cancelled through stopFacesUpdate in cleanUp.
	 */
	private CountDownTimer countDownTimer;
	protected SearchAdapter searchAdapter;
	/**
	 * Holds the last reset task so that resetData starts a new one only when none exists or the
	 * previous one has reached FINISHED.
	 */
	LPAsyncTask reloadDataTask;
	private SwipeRefreshLayout pullToRefreshView;
	protected GridSectionAdapter peopleAdapter;
	protected SearchManager searchManager;
	protected User mUser;
	protected ListView searchListView;
	/**
	 * Decoded once per fragment instance and passed to setCircleAvatar for the user's own picture.
	 */
	Bitmap galleryMask;
	private Activity mContext;


	public SearchFragment()
	{
		super();
		isRootFragment = true;
		// Application resources are used here because a fragment's own getResources() throws until
		// it is attached, and the constructor runs before that.
		galleryMask = BitmapFactory.decodeResource(LPApplication.getInstance().getResources(), R.drawable.img_up_overlay_icon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		long start = System.currentTimeMillis();
	    Log.e("TEST", "*** SearchFragment onCreateView() started:"+this);
	    LPApplication.sendGoogleAnalyticsScreenView("Search");
	    Log.e(TAG, "search onCreateView");
		
	    root = inflater.inflate(R.layout.fragment_search, null);
		setAllowItemClick(true);
		
		// Any exception during setup is printed and the root is still returned, so a partly wired
		// screen is shown rather than the fragment failing to create its view.
		try
		{

			UserHomeActivity.currentInflatedRoot = root;

			
			mUser = LPApplication.getInstance().getAccountService().getUser();
			mContext = getActivity();
			
			pullToRefreshView = (SwipeRefreshLayout) root.findViewById(R.id.search_list_container);
			pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					Log.e(TAG, "about to pull to refresh");
					// A pull reloads from page zero, so both sections are replaced rather than
					// extended.
					resetData();
				}
			});
			
			searchListView = (ListView) root.findViewById(R.id.global_scroll);
			
	        View wantToAppearOnScreen = (View) root.findViewById(R.id.want_there_container);
	        // On press the image is darkened with a black filter at alpha 0x99, and the filter is
	        // removed on release or cancel; returning false leaves the event unconsumed for other
	        // handlers on the view.
	        wantToAppearOnScreen.setOnTouchListener(new View.OnTouchListener()
	        {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN :
						{
							ImageView img = (ImageView) v.findViewById(R.id.want_there_image);
							img.getDrawable().setColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);
							img.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP :
						case MotionEvent.ACTION_CANCEL :
						{
							ImageView img = (ImageView) v.findViewById(R.id.want_there_image);
							img.getDrawable().clearColorFilter();
							img.invalidate();
							break;
						}
					}

					return false;
				}
			});

	        ImageView whereAmIPicView = (ImageView) root.findViewById(R.id.want_there_image);
			// 72dp is converted to pixels and used as both the width and the height of the
			// circular avatar.
			int bitmapPixels = LPApplication.getInstance().convertDPtoPX(72);
			ImageLoaderHelper.getInstance().setCircleAvatar(mUser, whereAmIPicView, true, bitmapPixels, bitmapPixels, galleryMask, false, 300, null, null);
			
	        // A saved gallery list takes precedence over the activity's galleryPeopleList.
	        if (savedInstanceState != null && savedInstanceState.containsKey("gallery_people_list"))
	        {
				initFacesGallery((ArrayList<OtherUser>) savedInstanceState.getSerializable("gallery_people_list"));
	        }
	        else
	        {
				initFacesGallery(UserHomeActivity.getInstance().galleryPeopleList);
	        }
	        		
			
			ArrayList<OtherUser> recoverPeopleNearMe = null;
			ArrayList<OtherUser> recoverOtherPeople = null;
			// Each list key is restored on its own, so a bundle may bring back only one of the two
			// sections.
			if (savedInstanceState != null && (savedInstanceState.containsKey("people_near_me_list")
					|| savedInstanceState.containsKey("other_people_list")))
			{		
				if (savedInstanceState.containsKey("people_near_me_list"))
				{
					recoverPeopleNearMe = (ArrayList<OtherUser>) savedInstanceState.getSerializable("people_near_me_list");
				}
				if (savedInstanceState.containsKey("other_people_list"))
				{
					recoverOtherPeople = (ArrayList<OtherUser>) savedInstanceState.getSerializable("other_people_list");
				}
			}
			
	        // When neither list was saved, both arguments are null and initOtherPeople only sets
	        // up the adapters without adding rows.
	        if (recoverPeopleNearMe != null || recoverOtherPeople != null)
	        {
	        	initOtherPeople(recoverPeopleNearMe, recoverOtherPeople);
	        }
	        else
	        {
	        	initOtherPeople(null, null);
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        LPApplication.sendFireBaseEvent("search_show", null);

		Log.e("TEST", "*** SearchFragment onCreateView() completed in " + (System.currentTimeMillis()- start) + " ms");
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only non-empty lists are written, so the containsKey checks in onCreateView treat an
		// empty section as not saved.
		if (peopleAdapter != null)
		{
			if (peopleAdapter.getNearMePeopleList() != null && peopleAdapter.getNearMePeopleList().size() > 0)
			{
				outState.putSerializable("people_near_me_list", peopleAdapter.getNearMePeopleList());
			}
			if (peopleAdapter.getOtherPeopleList() != null && peopleAdapter.getOtherPeopleList().size() > 0)
			{
				outState.putSerializable("other_people_list", peopleAdapter.getOtherPeopleList());
			}
		}
		
		if (facesPhotosAdapter != null && facesPhotosAdapter.getItems() != null && facesPhotosAdapter.getItems().size() > 0)
		{
			outState.putSerializable("gallery_people_list", facesPhotosAdapter.getItems());
		}
	}

	/**
	 * Called from cacheInBackground off the UI thread, and it blocks on the network request. It
	 * returns an empty list when the conditions below fail or the response is not ok. A bad entry
	 * is logged and skipped, and a JSON error on the whole response keeps the users collected so
	 * far.
	 */
	protected List<OtherUser> loadPeopleNearMe()
	{
		List<OtherUser> result = new ArrayList<OtherUser>();

		SharedPreferences preferences = LPApplication.getInstance().getSharedPreferences("searchData", 0);
		// Per-login preference that defaults to true, so near-me search is on until it is switched
		// off for that login.
		boolean searchNear = preferences.getBoolean(mUser.login + "_searchNear", true);

		// People near me are only searched with a known location and the ru locale
		if (LPApplication.getInstance().getGeoLocation().isGeoLocationServiceEnabled() &&
				LPApplication.getInstance().getGeoLocation().hasLastLocation() &&
				"ru".equals(LPApplication.currentLocale.getLanguage()) && searchNear)
		{
			LPResponse response = LPApplication.getInstance().getAccountService().loadPeopleNearMe(searchManager.startAge, searchManager.endAge, searchManager.spol, searchManager.online);

			if (!response.ok)
			{
				Log.e(TAG, "loadPeopleNearMe error: " + response.strErr);
				return result;
			}

			try
			{
				JSONObject responseResult = new JSONObject(response.strServerResponse);
				JSONArray arr = responseResult.getJSONArray("data");

				for (int i = 0; i < arr.length(); ++i)
				{
					JSONObject curNode = arr.getJSONObject(i);
					OtherUser user = new OtherUser();
					LPResponse loadUserDataResponse = user.updateUserData(curNode);

					if (loadUserDataResponse.ok)
					{ 
						// Deleted users are always dropped, and when the search is limited to
						// online users, offline ones are dropped as well.
						if (!user.isDeleted() && (!searchManager.online || user.online))
						{
							result.add(user);
						}

						
						// The cap counts kept users, not array entries, so skipped or filtered
						// entries do not use up the limit.
						if (result.size() >= LPApplication.MAX_PEOPLE_NEAR_ME_COUNT)
						{
							break;
						}
					}
					else
					{
						Log.e(TAG, "loadPeopleNearMe parse user error: " + loadUserDataResponse.strErr);
					}
				}
			}
			catch (JSONException e)
			{
				Log.e(TAG, "", e);
			}
		}
		Log.d(TAG, "loadPeopleNearMe: " + result.size() + " persons");
		return result;

	}
	
	/**
	 * A null or empty list is ignored, so the gallery keeps its previous faces instead of going
	 * blank.
	 */
	public void updateGallery(List<OtherUser> users)
	{
		if (facesPhotosAdapter != null && users != null && users.size() > 0)
		{
			facesPhotosAdapter.clearData();
			facesPhotosAdapter.addData(users);
			facesPhotosAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An existing adapter is kept, and the given users are added to whatever items it already
	 * holds.
	 */
	protected void initFacesGallery(ArrayList<OtherUser> users)
	{
		HorizontalListView galleryView = (HorizontalListView) root.findViewById(R.id.gallery_container).findViewById(R.id.horizontalListView);
		if (facesPhotosAdapter == null)
		{
			facesPhotosAdapter  = new SearchResultHorizAdapter(getActivity(), new ArrayList<OtherUser>(), (ProgressBar)root.findViewById(R.id.loading_round));
		}
		galleryView.setAdapter(facesPhotosAdapter);
		if (users != null)
		{
			facesPhotosAdapter.addData(users);
		}
		
		// selection listener for the gallery
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The click flag is cleared after one selection, so later selections do nothing
				// until something sets it back to true.
				if (isAllowItemClick())
				{	
					addViewUserFragment(facesPhotosAdapter.getItem(i));
					setAllowItemClick(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
		
		
	}
 
	/**
	 * Reuses the adapters if they exist. With an existing searchAdapter it also starts resetData,
	 * so the rows added here may later be replaced by the first page of the reload.
	 */
	protected void initOtherPeople(ArrayList<OtherUser> peopleNearMe, ArrayList<OtherUser> otherPeople)
	{
		
		try
		{
			if (peopleAdapter == null)
			{
				peopleAdapter = new GridSectionAdapter(this);
				
				//We'll not show sections label for not ru locales
				if (!"ru".equals(LPApplication.currentLocale.getLanguage()))
				{
					peopleAdapter.hideTitles = true;
				}

			}
			else
				peopleAdapter.clearData();

			if (searchManager == null)
				searchManager = new SearchManager(LPApplication.getInstance().getAccountService().getUser());

			peopleAdapter.setTitlePeopleOther(searchManager.getSearchLocationName());

			if (searchAdapter == null)
				searchAdapter = new SearchAdapter(getActivity(), peopleAdapter);
			else
				resetData();

			searchListView.setAdapter(searchAdapter);
			
			// Other people are added before people near me, and a single notify then redraws both
			// sections.
			if (otherPeople != null)
				peopleAdapter.addData(otherPeople);
			
			if (peopleNearMe != null)
				peopleAdapter.addDataPeopleNear(peopleNearMe);
			
			peopleAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Returns early when the fragment is detached or either adapter has not been built yet.
		if (getActivity() == null || newConfig == null || facesPhotosAdapter == null || peopleAdapter == null)
		{
			return;
		}

		// The column count passed in is COUNT_COLUMNS in portrait, COUNT_COLUMNS+4 on a phone in
		// landscape and COUNT_COLUMNS+2 on a tablet in landscape. The orientation is read from
		// LPApplication.currentOrientation, not from newConfig.
		facesPhotosAdapter.imgW = LPApplication.getInstance().getSearchPhotoWidth(0, 0, SearchResultHorizAdapter.COUNT_COLUMNS+(LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? (!LPApplication.isTablet ? 4 : 2) : 0));
		// Both stored view lists are emptied before the two adapters are notified below.
		peopleAdapter.upperViews.clear();
		peopleAdapter.upperConverViews.clear();
		
		Log.v("TEST","peopleAdapter.columnsCount:"+peopleAdapter.columnsCount + " peopleAdapter.photoWidth:"+ peopleAdapter.photoWidth);

		
		facesPhotosAdapter.notifyDataSetChanged();
		peopleAdapter.notifyDataSetChanged();

	}

	public View getRoot()
	{
		return root;
	}

	private void stopFacesUpdate()
	{
		if (countDownTimer != null)
			countDownTimer.cancel();
	}
	
	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The search item is added only while the drawer is closed, and true is returned either
		// way.
		if (LPApplication.getInstance() != null && !UserHomeActivity.getInstance().isDrawerIsOpened())
		{
			MenuItem actionItem = menu.add(Menu.NONE, MENU_ID_SEARCH, 0, LPApplication.getInstance().getString(R.string.str_action_bar_menu_title_search));
			actionItem.setIcon(R.drawable.action_bar_search_icon);
			actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ID_SEARCH :
				// Opens settings with the shared searchManager. Clearing isSearchSettingsUpdated
				// first lets onBackEvent tell whether anything changed while settings were open.
				if (isAllowItemClick())
				{
					SearchSettingsFragment searchSettingsFragment = new SearchSettingsFragment();
					searchSettingsFragment.setSearchManager(searchManager);
					searchManager.isSearchSettingsUpdated = false;
					UserHomeActivity.addFragment(searchSettingsFragment, "ru.zendavex.ui.SearchSettingsFragment", false);
					setAllowItemClick(false);
				}
				return true;
		}
		return false;
	}

	@Override
	public String getActionBarTitle()
	{
		if (LPApplication.getInstance() != null)
		{
			return LPApplication.getInstance().getString(R.string.str_people_near);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void cleanUp()
	{
		stopFacesUpdate();
		
		if (peopleAdapter != null)
		{
			peopleAdapter.clearData();
			peopleAdapter.clearDataPeopleNear();
			peopleAdapter.notifyDataSetChanged();
		}
		
		if (facesPhotosAdapter != null)
		{
			facesPhotosAdapter.clearData();
			facesPhotosAdapter.notifyDataSetChanged();
		}
	}
	
	public void addViewUserFragment(final OtherUser user)
	{
		// The profile is loaded in the background and saved on success. The profile fragment is
		// pushed on the UI thread only when the load succeeds; on failure nothing opens.
		if (user != null && isAllowItemClick())
		{
			LPAsyncTask<Void, Void, LPResponse> getUserTask = new LPAsyncTask<Void, Void, LPResponse>(null)
			{

				@Override
				protected LPResponse doInBackground(Void... voids)
				{
					// Load other user from the server
					LPResponse otherUserProfileResponse = LPApplication.getInstance().getAccountService().loadOtherUserProfile(user);
					if (otherUserProfileResponse.ok)
					{
						user.saveUser();
					}
					return otherUserProfileResponse;
				}

				@Override
				protected void onPostExecute(LPResponse otherUserProfileResponse)
				{
					super.onPostExecute(otherUserProfileResponse);
					if (otherUserProfileResponse.ok)
					{
						OtherUserProfileFragment otherUserProfileFragment = new OtherUserProfileFragment();
						
						// setMode(2) and isRootFragment=false configure the pushed profile as a
						// child screen of this one.
						otherUserProfileFragment.setMode(2);
						otherUserProfileFragment.setUser(user);
						otherUserProfileFragment.isRootFragment = false;
						UserHomeActivity.addFragment(otherUserProfileFragment, "ru.zendavex.ui.OtherUserProfileFragment", false);
					}
				}
			};
			getUserTask.executeInThreadPool();
			
			// The flag is cleared right after the task starts, so a second tap cannot start a
			// second load.
			setAllowItemClick(false);

		}
		
		// This event is sent even when user is null or clicks are blocked.
		LPApplication.sendFireBaseEvent("search_goto_profile", null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The pre-draw listener is registered only while the fragment is visible, and onPause
		// removes it again.
		if(!isHidden() && searchListView != null)
		{
			addPreDrawListener();
			searchListView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		}
		setupActionBar();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
			countDownTimer = null;
		}
		
		if (searchListView != null)
		{
			searchListView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onBackEvent()
	{
		((UserHomeActivity) getActivity()).setDefaultToolbar();
    	// Reloads only when coming back from settings and the settings report a change. Turning
    	// showNearMe off and refreshing the section title happen before the reload so that it uses
    	// them.
    	if ("ru.zendavex.ui.SearchSettingsFragment".equals(previousFragmentTAG) && searchManager.isSearchSettingsUpdated)
		{
			// Update page data
    		peopleAdapter.setTitlePeopleOther(searchManager.getSearchLocationName());
			searchManager.showNearMe = false;

			resetData();
		}
    	
    	setupActionBar();
	}
	
	protected void resetData()
	{
		Log.e(TAG, "about to update (reset) data");
		// Setting the page to 0 before starting makes cacheInBackground treat the load as a first
		// page, which fetches near-me people and replaces both sections. If a reload is still
		// running, only the page is reset and no new task starts.
		searchManager.setPage(0);
		if (reloadDataTask == null || reloadDataTask.getStatus() == AsyncTask.Status.FINISHED)
		{
        		
			reloadDataTask = new LPAsyncTask<Object, Void, Boolean>(UserHomeActivity.getInstance())
			{
				@Override
				protected void onPreExecute()
				{
					// No dialog is shown; the swipe spinner is used instead, and it is switched on
					// only when a pull has not already started it.
					showDialog = false;
					setCancelable(false);
					super.onPreExecute();
						if (!pullToRefreshView.isRefreshing())
							pullToRefreshView.setRefreshing(true);
				}
	
				@Override
				protected Boolean doInBackground(Object... arg0)
				{
					// Setting fromPull makes getPendingView hide the loading row and makes
					// appendCachedData scroll back to the top.
					searchAdapter.fromPull.set(true);
					return searchAdapter.cacheInBackground();
				}
	
				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);
					// The order matters: keepOnAppending comes from isNext, so false stops further
					// page loads. The cached rows are then appended before the append state is
					// cleaned up and readiness is signalled.
					searchAdapter.setKeepOnAppending(result);
					searchAdapter.appendCachedData();
					searchAdapter.cleanUpAppendTask();
					searchAdapter.onDataReady();
				}
			};
	
			reloadDataTask.executeInThreadPool();
		}
	}
	
	public void refreshSearch()
	{
		if (peopleAdapter != null)
			peopleAdapter.notifyDataSetChanged();
	}

	public void clearAdViewAtPosition(Integer integer)
	{
		if (peopleAdapter != null)
		{
			peopleAdapter.clearAdViewAtPosition(integer);
		}
		
	}
	
	/**
	 * Wraps the GridSectionAdapter. data and dataNear are buffers filled in cacheInBackground and
	 * drained in appendCachedData, and the atomic flags carry state between the background and UI
	 * threads.
	 */
	protected class SearchAdapter extends LPEndlessAdapter
	{
		private List<OtherUser> data = new ArrayList<OtherUser>();
		private List<OtherUser> dataNear = new ArrayList<OtherUser>();

		private AtomicBoolean is1stPage = new AtomicBoolean(true);
		private AtomicBoolean loadFailed = new AtomicBoolean(false);
		
		public SearchAdapter(Context context, ListAdapter wrapped)
		{
			super(context, wrapped, R.layout.list_loading);
		}

		@Override
		public GridSectionAdapter getWrappedAdapter()
		{
			return (GridSectionAdapter) super.getWrappedAdapter();
		}

		
		@Override
		protected View getPendingView(ViewGroup parent)
		{
			// During a scroll load the loading row stays visible but its spinner is hidden. During
			// a pull the whole row is hidden, since the swipe spinner already shows progress.
			View v = super.getPendingView(parent);

			if (v != null)
			{
				View spinner = v.findViewById(R.id.loading_round);
				if (!fromPull.get())
				{
					spinner.setVisibility(View.GONE);
				}
				else
				{
					v.setVisibility(View.GONE);
				}
						
			}

			return (v);
		}


		@Override
		public void prepareAppendTask()
		{
			// setFromTop is true while an append is prepared, and cleanUpAppendTask sets it back
			// to false.
			this.setFromTop(true);
		}

		@Override
		protected void cleanUpAppendTask()
		{
			this.setFromTop(false);
			if(is1stCall.get())
			{
			}
		}

		@Override
		public boolean cacheInBackground()
		{
			// Page 0 marks a first page, and only a first page fetches people near me. loadFailed
			// is reset so that an earlier error does not block this load.
			is1stPage.set(searchManager.page == 0);
			loadFailed.set(false);
			
			if (is1stPage.get()) 
			{
				dataNear = loadPeopleNearMe();
				searchManager.setPage(0);
			}
			
			// A non-null result replaces the buffer and the callback returns its size. onException
			// sets loadFailed, which stops appendCachedData from clearing the lists already shown.
			searchManager.searchUsers(new IManagerUsersCallback()
			{
				@Override
				@SuppressWarnings("unchecked")
				public int onFinish(List data)
				{
					if (data != null)
						SearchAdapter.this.data = data;

					Log.e(TAG, "loadPeopleOther: " + (data != null ? data.size() : 0) + " persons");
					return SearchAdapter.this.data.size();
				}

				@Override
				public void onException(LPResponse e)
				{
					Log.e(TAG, "loadPeopleOther error: " + e.strErr);
					loadFailed.set(true);
				}
			});
			
			return (searchManager.isNext());

		}

	
		@Override
		public void appendCachedData()
		{
			// search_next is sent only for later pages loaded by scrolling that brought at least
			// one row.
			if (!is1stPage.get() && !fromPull.get() && data.size() > 0) 
			{
				LPApplication.sendFireBaseEvent("search_next", null);
			}
			// Both sections are cleared before adding, so a first page replaces the list instead
			// of duplicating entries already shown; a failed load keeps the list shown.
			if(is1stPage.get() && !loadFailed.get()) 
			{
				peopleAdapter.clearData();
				peopleAdapter.clearDataPeopleNear(); //Clear previous people near me
				is1stCall.set(false);
				if(dataNear.size() > 0)
					peopleAdapter.addDataPeopleNear(dataNear);
				dataNear.clear();
				
			}
				

			
			// Search rows go into the other-people section and, on later pages, add to the rows
			// already shown. Clearing the buffer afterwards keeps the same rows from being
			// appended twice.
			if(data.size() > 0)
				getWrappedAdapter().addData(data);
		
			data.clear();
						
			if(fromPull.get())
			{
				fromPull.set(false);
				// The scroll to the top is posted 50 ms later so it runs after the list has taken
				// the new rows.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
					    searchListView.smoothScrollToPosition(0);						
					}
				}, 50);
			}
			((SwipeRefreshLayout) searchListView.getParent()).setRefreshing(false);

		}
	}

	/**
	 * Shows the action bar with its title and sets the toolbar title to white. The up arrow ends
	 * up disabled because the later setDisplayHomeAsUpEnabled(false) call overrides the earlier
	 * true.
	 */
	private void setupActionBar()
	{
		UserHomeActivity.getInstance().getSupportActionBar().show();
		UserHomeActivity.getInstance().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		UserHomeActivity.getInstance().getSupportActionBar().setDisplayShowHomeEnabled(true);
		UserHomeActivity.getInstance().getSupportActionBar().setDisplayShowTitleEnabled(true);
		UserHomeActivity.getInstance().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		UserHomeActivity.getInstance().getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
	}

}
