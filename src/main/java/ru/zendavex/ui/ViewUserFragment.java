/*
 * Shows another user's profile as a swipeable photo pager with a bottom sheet of details, a like
 * button, an open-profile button and an action-bar popup for blocking and complaints. The user is
 * set with setUser or restored from saved ORM ids, and onCreateView needs it non-null. Outside
 * MODE_FROM_OTHER_USER, onCreateView starts two background loads: the profile or album photos, and
 * the contact folder data. Each load flips a readiness flag and calls
 * supportInvalidateOptionsMenu, so the menu is rebuilt and its popup is enabled only once contacts
 * have arrived. While a server call runs, busyNow and the allow-item-click flag block further
 * taps.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.query.Select;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rd.PageIndicatorView;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.adapter.BlocksAdapter;
import ru.zendavex.adapter.PhotoViewPagerAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;
import ru.zendavex.manager.sympathy.IManagerSympathyCallback;
import ru.zendavex.manager.sympathy.SympathyManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.LPViewPager;

/**
 * Fragment for one other user's photos and summary; the mode set before display decides which
 * parts are shown and loaded.
 */
public class ViewUserFragment extends BaseFragment {
	public static final String TAG = ViewUserFragment.class.getSimpleName();

	/**
	 * Request code matched in onActivityResult, which only logs a successful complaint.
	 */
	private static final int COMPLAINS_REQUEST = 120;

	/**
	 * Folder ids compared with the "fid" field of the contacts response: 2 sets favourite, 3 sets
	 * blocked, 4 sets deleted, and any other value clears all three.
	 */
	public static final int FOLDER_FAVOURITE_ID = 2;
	public static final int FOLDER_BLOCKED_ID = 3;
	public static final int FOLDER_DELETED_ID = 4;

	/**
	 * Entry-point modes. In this class, code compares mode only with MODE_FROM_OTHER_USER,
	 * MODE_FROM_CHAT and MODE_FROM_DATINGS, so the gifts and menu-gallery modes get the default
	 * behaviour.
	 */
	public static final int MODE_FROM_OTHER_USER = 2;
	public static final int MODE_FROM_CHAT = 1;
	public static final int MODE_FROM_DATINGS = 3;
	public static final int MODE_FROM_GIFTS = 4;
	public static final int MODE_FROM_MENU_GALLERY = 5;

	/**
	 * The profile being shown. It is dereferenced without a null check in onCreateView, so setUser
	 * must run first, or the saved id must restore it.
	 */
	private OtherUser user;

	/**
	 * Of these ids, only MENU_ID_POPUP_MENU is added to and handled by the options menu here.
	 */
	public final static int MENU_ID_VIEW_USER_ALBUM = 1;
	public final static int MENU_ID_VIEW_USER_HEADER = 2;
	public final static int MENU_ID_POPUP_MENU = 3;

	/**
	 * Album whose photos feed the pager. It may be preset through setUserAlbum and is replaced by
	 * user.mainAlbum after a profile load.
	 */
	private Album userAlbum = null;
	/**
	 * Page index applied to the pager in updateUi; it is set from outside through
	 * setCurrentPosInAlbum.
	 */
	private int currentPosInAlbum = 0;
    private ImageButton btnLike,btnFav;
	private ImageView btnLikeIcon,btnFavIcon;
    private Activity context;
	private Toolbar toolbar;
	/**
	 * True while a like, block or favourite request is running; onOptionsItemSelected refuses to
	 * open the popup meanwhile.
	 */
	private boolean busyNow;
	/**
	 * profileIsReady gates the open-profile button and contactDataIsReady gates the popup menu
	 * item. Both start true only when setUser finds the user stored locally.
	 */
	private boolean profileIsReady = false;
	private boolean contactDataIsReady = false;
	private View bottomSheet;
	private LPViewPager photoPager = null;
	private PhotoViewPagerAdapter photoAdapter = null;
	private TextView tvPosition;
	/**
	 * Page text such as "2 / 5", shown in the action bar only in MODE_FROM_OTHER_USER.
	 */
	private String photosQty;
	private PageIndicatorView indicator;

	protected int mode;

	/**
	 * Photo ids of the album as it was before a reload; checkAlbumEquality compares against them
	 * so the pager is redrawn only when the list changed.
	 */
	private ArrayList<Integer> currentPhotoIDs = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.e(TAG, "onCreateView");

		// Restores the user only when the field is still null, as after the system recreates the
		// fragment without setUser; mode comes back with it and keeps its current value if absent.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("other_user_id")
				&& user == null) {
			OtherUser u = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id",0));
			if (u != null) {
				u.initORMData();
				user = u;
			}
			mode = savedInstanceState.getInt("mode", mode);
		}

		// The album is restored the same way, from the ORM id written in onSaveInstanceState.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("other_user_album_id")
				&& userAlbum == null) {
			Album a = Model.load(Album.class, savedInstanceState.getLong("other_user_album_id",0));
			if (a != null) {
				a.initORMData();
				userAlbum = a;
			}
		}

		root = inflater.inflate(R.layout.fragment_view_user, null);
		toolbar = root.findViewById(R.id.toolbar);
		bottomSheet = root.findViewById(R.id.bottom_sheet);
		context = getActivity();

		// Static reference that lets UserHomeActivity reach the view of the profile shown last.
		UserHomeActivity.currentInflatedRoot = root;

		//если вдруг мы попали в профиль в чате, а профиль оказался анонимным, то выпадаем назад
		if (user.isAnonymousUser) {
			// The back press is posted 200 ms later instead of being called here, so it runs after
			// this method has returned the bare root; none of the setup below runs for such a
			// user.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().onBackPressed();
				}
			}, 200);
			return root;
		}
		root.findViewById(R.id.toolbar).bringToFront();

		((ImageView) root.findViewById(R.id.stub)).setImageResource(LPApplication.getInstance().getDefaultBigPhotoStubResId(user));
		// Applied once with the resources' configuration before views are filled, and again
		// further down with the app-wide stored configuration once the pager exists.
		onConfigurationChanged(getResources().getConfiguration());
		setUserData();
		initButtons();

		photoPager = (LPViewPager)root.findViewById(R.id.otheruser_photoalbum_pag_view_image_1);
		indicator = root.findViewById(R.id.indicator);

		// Only page selection matters: it moves the dot indicator and refreshes the page count
		// text.
		photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				indicator.setSelection(position);
				updateNumPhotoText();
			}
		});

		// The adapter gets the same big-photo stub resource in its constructor and through the
		// setter, both chosen per user by LPApplication.
		photoAdapter = new PhotoViewPagerAdapter(getActivity(), root, this, photoPager, LPApplication.getInstance().getDefaultBigPhotoStubResId(user));
		photoPager.setAdapter(photoAdapter);
		photoAdapter.setPhotoStubResId(LPApplication.getInstance().getDefaultBigPhotoStubResId(user));

		if(mode == MODE_FROM_OTHER_USER) bottomSheet.setVisibility(View.GONE);

		// Cached photos are drawn at once so the pager is not empty while the reload below runs.
		if (userAlbum != null && userAlbum.photos.size() > 0)
			updateUi();

		// MODE_FROM_OTHER_USER loads nothing from the network, so readiness stays as setUser left
		// it.
		if (mode != MODE_FROM_OTHER_USER) {
			loadUserPhotos(userAlbum);
			loadUserContactData(user.login);
		}


		onConfigurationChanged(LPApplication.currentConfig);

		LPApplication.sendFireBaseEvent("profile_show", null);

		return root;
	}

	private void initButtons() {
		// The dislike control is kept in the layout but never shown.
		root.findViewById(R.id.dislike).setVisibility(View.INVISIBLE);

		btnLike = root.findViewById(R.id.otheruser_photoalbum_fullscreen_btn_like);
		Log.d("TEST", "QWERTY isLike() - "+user.isLike());
	    // The like button's initial image comes from user.isLike().
	    setButtonActive(btnLikeIcon, btnLike, user.isLike() ? R.drawable.ic_like : R.drawable.ic_like_activ, user.isLike());
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After a tap, clicks stay disabled until the vote callback turns them back on.
				// The vote value is "2" when the user is already liked and "1" otherwise.
				if(isAllowItemClick()){
					like( user.isLike() ? "2" : "1");
					setAllowItemClick(false);
				}
			}
		});

        Button btnOpenProfile = (Button) root.findViewById(R.id.btn_open_profile);
        btnOpenProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full profile opens only after profileIsReady is set: either setUser found a
                // stored copy, or the profile load in loadUserPhotos succeeded.
                if (profileIsReady && user != null && isAllowItemClick()) {
                    OtherUserProfileFragment otherUserProfileFragment = new OtherUserProfileFragment();
                    otherUserProfileFragment.setMode(mode);
                    otherUserProfileFragment.setUser(user);
					otherUserProfileFragment.isRootFragment = false;
                    UserHomeActivity.addFragment(otherUserProfileFragment, OtherUserProfileFragment.class.getName(), false);
					setAllowItemClick(false);
                }
            }
        });

		((TextView)root.findViewById(R.id.complains)).setOnClickListener(new 	View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openComplainsFragment();
			}
		});
	}


	/**
	 * Chooses the image from active alone: ic_like_activ when true, ic_like when false. A null btn
	 * is ignored.
	 */
	private void setButtonActive(ImageView btnIcon, ImageButton btn, int resId, boolean active){
		if (btn != null) {

			if(active) btn.setImageResource(R.drawable.ic_like_activ);
			else         btn.setImageResource(R.drawable.ic_like);
		}
	}

	/**
	 * Called from background callbacks, so it returns when the fragment is detached and otherwise
	 * hops to the UI thread before touching the view.
	 */
	private void setLike(){

		if(getActivity() == null)
			return;

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(user != null)
					setButtonActive(btnLike, btnLike, user.isLike() ? R.drawable.circle_blue_button_active : R.drawable.circle_blue_button, user.isLike());
			}
		});
	}

    /**
     * Refreshes the favourite state from user.isFav() on the UI thread, and only in
     * MODE_FROM_CHAT.
     */
    private void setFav(){
		if(getActivity() == null)
			return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
				if(((mode == MODE_FROM_CHAT)) && user != null)
					setButtonActive(btnFav, btnFav, user.isFav() ? R.drawable.circle_green_button_active : R.drawable.circle_green_button, user.isFav());
            }
        });
    }

	/**
	 * Sends the vote for the photo being viewed and, on success, stores the server's answer as
	 * ownLike, refreshes the button, logs an analytics event, re-enables clicks and leaves the
	 * screen through the activity's back press.
	 */
	private void like(final String likeNum) {
		Log.e(TAG, "start like:" + likeNum);
		if (user == null || user.login == null || likeNum == null)
			return;
		busyNow = true;

		Log.e(TAG, "start like, likeNum " + likeNum + " user.ownLike:" + user.ownLike);

		SympathyManager manager = new SympathyManager();
		// The vote carries the id of the current page's photo, or 0 when the adapter has no photo
		// at that position.
		int currentImagePosition = photoPager.getCurrentItem();
        Photo p = photoAdapter.getItem(currentImagePosition);
        int pid = p != null ? p.id : 0;

		manager.voteSympathy(context, new IManagerSympathyCallback() {
			@Override
			public void onFinish(String voteSympathyResult) {
				// The callback's result string must be a decimal integer, since Integer.valueOf
				// throws on anything else.
				user.ownLike = Integer.valueOf(voteSympathyResult);
				Log.e(TAG, "end like, user.ownLike " + user.ownLike);
				setLike();
                LPApplication.sendFireBaseEvent("profile_like", null);
				setAllowItemClick(true);
				UserHomeActivity.getInstance().onBackPressed();

				busyNow = false;
			}

			@Override
			public void onException(LPResponse response) {
			  busyNow = false;
            }
        }, user.login, likeNum, String.valueOf(pid));
	}

	private void hideLoadingProgress(final View coolBlinkingLikeAnimRound) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coolBlinkingLikeAnimRound.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
	}

	/**
	 * Moves the user to the "fav" folder or, with false, to "res". The local isFavourite flag is
	 * flipped only when the server answers ok. Afterwards the button is refreshed and clicks are
	 * re-enabled whatever the result.
	 */
	private void fav(final boolean fav) {
		Log.e(TAG, "start fav");
		if (user == null || user.login == null)
			return;

		Log.e(TAG, "start fav, fav " + fav);
		new LPAsyncTask<String, Void, String>(null) {
			private LPResponse response = null;

			@Override
			protected String doInBackground(String... args) {
				response = LPApplication.getInstance().getAccountService().moveToDir(args[0], args[1]);
				if (!response.ok)
					Log.e(TAG, "errno " + response.errno + ", " + response.strErr);
				else
					user.isFavourite = ! user.isFavourite;
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Log.e(TAG, "end fav, fav " + fav);
				setFav();
				setAllowItemClick(true);
			}
		}.execute(new String[]{user.login, fav ? "fav" : "res"});
	}

	/**
	 * Two paths. With no album, or with the main album, the whole profile is fetched and its main
	 * album is taken. With any other album, only that album is fetched. Either way the result is
	 * saved through the ORM off the UI thread, and the pager is redrawn on the UI thread only if
	 * the photo ids changed.
	 */
	private void loadUserPhotos(final Album a) {
		if (user == null) {
			Log.e(TAG, "loadUserPhotos: user is null");
			return;
		}

		// The snapshot is taken before the request so the comparison later sees the ids shown now.
		currentPhotoIDs.clear();
		if (a != null) {
			for (Photo p : a.photos) {
				currentPhotoIDs.add(p.id);
			}
		}

		if (a == null || a.isMain) {
			new LPAsyncTask<Void, Void, LPResponse>(null) {
				@Override
				protected LPResponse doInBackground(Void... functionCall) {
					LPResponse response = LPApplication.getInstance().getAccountService().loadOtherUserProfile(user);
					if (response.ok)
						user.saveUser();
					return response;
				}

				@Override
				protected void onPostExecute(LPResponse response) {
					super.onPostExecute(response);
					if (response.ok) {
						// The profile load replaces the album with the freshly loaded main album.
						userAlbum = user.mainAlbum;
						// With no photos the progress stub is hidden here, because updateUi may be
						// skipped when the empty list matches an empty snapshot.
						if (userAlbum.photos.size() == 0)
							root.findViewById(R.id.image_loader_progress_stub).setVisibility(View.INVISIBLE);

						int ownLike = user.ownLike;

						// An ownLike of 1 from the server turns the like button on without any
						// tap.
						if(ownLike == 1)
							setLike();

						setUserData();
						profileIsReady = true;
						if (getActivity() != null) //во время запроса пользователь может уйти
							getActivity().supportInvalidateOptionsMenu();
						if (!checkAlbumEquality(userAlbum))
							updateUi();
					}
				}
			}.executeInThreadPool();
		} else {
			// Assigned before the request so that onSaveInstanceState can store this album even if
			// the fetch is still running.
			userAlbum = a;
			new LPAsyncTask<Void, Void, LPResponse>(null) {
				@Override
				protected LPResponse doInBackground(Void... functionCall) {
					LPResponse response = LPApplication.getInstance().getAccountService().loadCurrentAlbum(user, a, null);
					if (response.ok) {
						Log.v("TEST", "album.size:"+a.photos.size());
						a.otherUser = user;
						a.saveAlbum();
					}
					return response;
				}

				@Override
				protected void onPostExecute(LPResponse response) {
					super.onPostExecute(response);
					if (response.ok) {
						userAlbum = a;
						if (!checkAlbumEquality(userAlbum))
							updateUi();
					}
				}
			}.executeInThreadPool();
		}
	}

	/**
	 * Compares in order: the snapshot [5, 7] against photos [5, 7] is equal and skips the redraw,
	 * while [5, 8] or [7, 5] counts as changed.
	 */
	private boolean checkAlbumEquality(Album newAlbum) {
		if (currentPhotoIDs.size() != newAlbum.photos.size())
			return false;
		for (int i = 0; i < currentPhotoIDs.size(); ++i) {
			if (currentPhotoIDs.get(i).intValue() != newAlbum.photos.get(i).id)
				return false;
		}
		return true;
	}

	/**
	 * Reads which folder the viewed user sits in and sets the favourite, blocked and deleted flags
	 * from it without showing a progress dialog.
	 */
	private void loadUserContactData(final String login) {
		new LPAsyncTask<Void, Void, LPResponse>(null) {
			@Override
			protected void onPreExecute() {
				showDialog = false;
				super.onPreExecute();
			}
			@Override
			protected LPResponse doInBackground(Void... functionCall) {
				LPResponse response;
				try {
					response = LPApplication.getInstance().getAccountService().loadContacts(login);

					if (response.ok) {
						JSONObject json = new JSONObject(response.strServerResponse);
						if (json.has("user")) {
							JSONArray userInfo = json.optJSONArray("user");
							if (userInfo.length() > 0) {
								// A missing "fid" reads as 0, which matches no folder and leaves
								// all three flags false.
								int fid = userInfo.getJSONObject(0).optInt("fid", 0);
								user.isFavourite = fid == FOLDER_FAVOURITE_ID;
								user.isBlocked = fid == FOLDER_BLOCKED_ID;
								user.isDeleted = fid == FOLDER_DELETED_ID;
								// doInBackground runs off the UI thread, so the favourite refresh
								// goes through the activity's stateHandler.
								if(UserHomeActivity.getInstance() != null) {
									UserHomeActivity.getInstance().stateHandler.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											setFav();
										}
									});
								}
								// Set only when the response holds at least one user entry; on
								// failure the flag stays false and the popup item stays disabled.
								contactDataIsReady = true;
							}
						}
					} else {
						Log.e(TAG, "can not load contact, " + response.strErr);
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
					response = new LPResponse();
				}
				return response;
			}

			@Override
			protected void onPostExecute(LPResponse response) {
				super.onPostExecute(response);
				if (getActivity() != null) //во время запроса пользователь может уйти
					getActivity().supportInvalidateOptionsMenu();
			}
		}.executeInThreadPool();
	}

	private void updateNumPhotoText() {
    // Pages count from 1 in the text: on item 0 of 3 photos it reads "1 / 3".
    int pos = photoPager.getCurrentItem() + 1;
		int numPhotos = photoAdapter.getCount();
		if (numPhotos != 0) {
			if (mode == MODE_FROM_OTHER_USER) {
				photosQty = pos + " / " + numPhotos;
				if(getActivity() != null)
  			getActivity().supportInvalidateOptionsMenu();
			}else {
			  // Outside MODE_FROM_OTHER_USER, the dot indicator is hidden when there is only one
			  // photo; with zero photos it is hidden in every mode.
			  if (numPhotos < 2)  {
          indicator.setVisibility(View.GONE);
        }

      }
		} else {
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes userAlbum into the adapter, restores the saved page and refreshes the count. Any
	 * exception is logged and swallowed so a late callback cannot crash the screen.
	 */
	private void updateUi() {
		if (UserHomeActivity.getInstance() == null)
			return;
		try {
			if(getActivity() != null)
			getActivity().supportInvalidateOptionsMenu();
			if (userAlbum == null) {
				Log.e(TAG, "updateUi: album is null");
				return;
			}

			Log.e(TAG, "updateUi: userAlbum.photos.size() " + userAlbum.photos.size());

			// The adapter also gets the avatar photo id along with the album.
			photoAdapter.setPhotos(userAlbum, user.avatarPhotoId);
			photoAdapter.notifyDataSetChanged();
			photoPager.setCurrentItem(currentPosInAlbum);
			updateNumPhotoText();
			// The big stub image is hidden only when photos exist, while the loading stub is
			// hidden in every case.
			if (userAlbum.photos.size() > 0) {
				root.findViewById(R.id.stub).setVisibility(View.GONE);
				root.findViewById(R.id.image_loader_progress_stub).setVisibility(View.GONE);
			}
			root.findViewById(R.id.image_loader_progress_stub).setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Fills the toolbar title, status, zodiac, location and "meet" sections, but not in
	 * MODE_FROM_OTHER_USER, and only while the fragment is attached.
	 */
	private void setUserData() {
		if ( !(mode == MODE_FROM_OTHER_USER)) {

			if(getActivity() == null || !isAdded())
				return;

			String toolbarTitle;
			if (user.name == null) {
				// A null name gives a fixed Russian "name unknown" title; otherwise the trimmed
				// name and the age are joined, so " X " with age 25 gives "X, 25".
				toolbarTitle = "имя неизвестно";
			} else {
				toolbarTitle = user.name.trim();
				toolbarTitle += ", " + user.age;
			}
			TextView tvActionBarUserName = (TextView) root.findViewById(R.id.action_bar_user_name_status_row);
			tvActionBarUserName.setText(toolbarTitle);

			TextView name = (TextView) root.findViewById(R.id.otheuser_photoalbum_fullscreen_tv_status);
			if(!TextUtils.isEmpty(user.getStatus())){
				name.setText(user.getStatus());
				root.findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
				root.findViewById(R.id.status_divider).setVisibility(View.VISIBLE);
			}else{
				root.findViewById(R.id.status_layout).setVisibility(View.GONE);
				root.findViewById(R.id.status_divider).setVisibility(View.GONE);
			}

			TextView tvZodiac = (TextView) root.findViewById(R.id.profile_header_zodiac_text);
			ImageView ivZodiac = (ImageView) root.findViewById(R.id.profile_header_zodiac);
			// A zodiac of 0 or less hides the text and icon with INVISIBLE, so they keep their
			// space in the header.
			if (user.zodiac > 0) {
				tvZodiac.setText(user.getZodiacName());
				ivZodiac.setImageResource(user.getZodiacResId());
				tvZodiac.setVisibility(View.VISIBLE);
				ivZodiac.setVisibility(View.VISIBLE);
			} else {
				tvZodiac.setVisibility(View.INVISIBLE);
				ivZodiac.setVisibility(View.INVISIBLE);
			}

			TextView locText = (TextView) root.findViewById(R.id.location);
			String location = user.getLocationName(LPApplication.getInstance());
			if(!TextUtils.isEmpty(location)){
				root.findViewById(R.id.location).setVisibility(View.VISIBLE);
				locText.setText(location);
			}else {
				root.findViewById(R.id.location).setVisibility(View.GONE);
			}

			getActivity().supportInvalidateOptionsMenu();

			TextView meetInfo = root.findViewById(R.id.meet_block);
			String m = getMeetInfo();
			if(!TextUtils.isEmpty(m)){
				root.findViewById(R.id.meet_divider).setVisibility(View.VISIBLE);
				root.findViewById(R.id.meet_layout).setVisibility(View.VISIBLE);
				meetInfo.setText(m);
			}else {
				root.findViewById(R.id.meet_divider).setVisibility(View.GONE);
				root.findViewById(R.id.meet_layout).setVisibility(View.GONE);
			}

			checkPositionBottomSheet();
		}
	}

	/**
	 * Builds the "meet" sentence from the user's "meet" block values and the matching schema from
	 * ProfileManager. Any failure is reported as an analytics event and yields an empty string.
	 */
	private String getMeetInfo() {
		String result = "";

		try{

			String polReplace = "";
			String lowerPolReplace = "";
			String lowerMinAge = "";
			String lowerMaxAge = "";
			String lowerPurpRep = "";

			UserBlock block = (UserBlock) ((Map<String, UserBlock>) user.getBlocksMap()).get("meet");
			if(block != null) {
				List<UserBlockAttr> attrs = block.getListAttr();
				ProfileBlock data = (ProfileBlock) ProfileManager.getBlocks().get("meet");
				// When the schema has no "meet" block, an analytics event records the user's uid
				// and an empty string is returned.
				if(data == null){
					try{
						Bundle bundle = new Bundle();
						bundle.putString("user", user != null ? String.valueOf(user.uid) : null);
						bundle.putString("userMeetBlock", block != null ? block.name : "-");
						LPApplication.sendFireBaseEvent("VIEW_USER_PROFILE ERR", bundle);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					return result;
				}
				for (UserBlockAttr attr : attrs) {
					// A block attribute that is not in the schema is skipped.
					ProfileAttrAbstract attributeOther = (ProfileAttrAbstract) data.getElements().get(attr.name);
					if (attributeOther == null) {
						continue;
					}

					// Each value is rendered through the attribute's format string when it has a
					// non-empty one, else taken as converted.
					BlocksAdapter.BlockAttribut ba = new BlocksAdapter.BlockAttribut(block, attr,
							((ProfileAttrAbstract) ((ProfileBlock)ProfileManager.getBlocks().get(block.name)
									).getElements().get(attr.name)).description,
							(attributeOther.format != null && attributeOther.format.length()>0) ?
									String.format(attributeOther.format, attributeOther.convertValueToString(user, attr)) :

									attributeOther.convertValueToString(user, attr), null, null);

					for (int i=0; i<attrs.size(); i++){

						// The attribute's name picks which part it fills. m_pol has its man and
						// woman words swapped for replacement strings; m_purp counts only when its
						// raw value is a non-zero integer.
						if (attr.name.equals("m_pol")) {
							lowerPolReplace = ba.value.replace(LPApplication.getInstance().getString(R.string.str_man_for_replace), getString(R.string.str_man_replacement));
							polReplace = lowerPolReplace.replace(LPApplication.getInstance().getString(R.string.str_women_for_replace), getString(R.string.str_women_replacement));
						} else if (attr.name.equals("m_bage")){
							lowerMinAge = ba.value;
						} else if (attr.name.equals("m_tage")){
							lowerMaxAge = ba.value;
						} else if (attr.name.equals("m_purp") && !TextUtils.isEmpty(attr.getValue()) && Integer.parseInt(attr.getValue()) != 0){
							lowerPurpRep = ba.value;
						}
					}
				}
				// The template depends on which parts exist: gender with both ages uses the "full"
				// string, only the lower age uses "from", only the upper age uses "to", neither
				// uses "low". Without a gender the title is empty.
				String searchTitle = polReplace != null && polReplace.trim().length() > 0 ?
						(lowerMinAge != null && lowerMinAge.trim().length() > 0 ?
										lowerMaxAge != null && lowerMaxAge.trim().length() > 0 ?
												getString(R.string.str_other_user_profile_look_for_value_full, polReplace, lowerMinAge.trim(), lowerMaxAge.trim()) :
												getString(R.string.str_other_user_profile_look_for_value_from, polReplace, lowerMinAge.trim()) :
								lowerMaxAge != null && lowerMaxAge.trim().length() > 0 ? getString(R.string.str_other_user_profile_look_for_value_to, polReplace, lowerMaxAge.trim()) : getString(R.string.str_other_user_profile_look_for_value_low, polReplace))
						: "";

				// Everything after the prefix is lower-cased. Because the prefix and spaces are
				// always added, the result is non-empty whenever a "meet" block and its schema
				// exist, even if no part was filled.
				result = getString(R.string.str_other_user_profile_meet) + " " + (searchTitle + " " + (lowerPurpRep.length() > 0 ? lowerPurpRep : "")).toLowerCase();
			}

		}catch (Exception ex){
			try {
				Bundle bundle = new Bundle();
				bundle.putString("exeption", ex.getMessage());
				bundle.putString("user", user != null ? String.valueOf(user.uid) : null);
				bundle.putString("userMeetBlock", user.getBlocksMap().get("meet") != null ? ((UserBlock) user.getBlocksMap().get("meet")).name : "-");
				LPApplication.sendFireBaseEvent("VIEW_USER_PROFILE ERR", bundle);

			} catch (Exception e) {
					e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Installs a new callback on each call, replacing the previous one. The arrow turns 180
	 * degrees when the sheet is expanded and back to 0 when collapsed; other states leave it as it
	 * is.
	 */
	private void checkPositionBottomSheet() {

	    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

	    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

                Log.d("Main", "onSlide = " + i);

                ImageView arrow = root.findViewById(R.id.ic_arrow);

                if (i == BottomSheetBehavior.STATE_EXPANDED)
                {
                    arrow.setRotation(180f);

                } else if (i == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    arrow.setRotation(0f);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                Log.d("Main", "onSlide = " + v);
            }

        });
    }

	@Override
	public void cleanUp() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == COMPLAINS_REQUEST && resultCode == Activity.RESULT_OK) {
			Log.e(TAG, "complain send");
		}
	}

	/**
	 * Must be called before onCreateView, which reads mode to decide what to show and load; it is
	 * also saved with the instance state.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Restores this screen's toolbar, then reapplies the stored configuration 150 ms later through
	 * a Handler post.
	 */
	@Override
	public void onBackEvent() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onConfigurationChanged(LPApplication.getInstance().currentConfig);
			}
		}, 150);
		setupActionBar();
	}

	/**
	 * Makes this fragment's own toolbar the activity's action bar, with a white back arrow that
	 * triggers the activity's back press, and hides the bottom menu. The host activity must be a
	 * UserHomeActivity.
	 */
	private void setupActionBar() {
		((UserHomeActivity) getActivity()).setSupportActionBar(toolbar);
		((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.btn_arrow_back_white));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		if(UserHomeActivity.getInstance().bottomMenuView != null) UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(getActivity() != null && user != null) { //во время загрузки данных пользователь мог уйти. в этом случае не рисуем аякшн бар
			// MODE_FROM_DATINGS adds no items. MODE_FROM_OTHER_USER inflates the count layout and
			// fills it from photosQty. Every other mode gets the overflow item.
			switch (mode) {
				case MODE_FROM_DATINGS:
					break;
				case MODE_FROM_OTHER_USER:
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View albumCountView = inflater.inflate(R.layout.action_bar_view_user, null);
					TextView tv = (TextView) albumCountView.findViewById(R.id.album_count);
					tv.setText(photosQty);
					tv.setVisibility(View.VISIBLE);
					break;
				default:
					menu.add(0, MENU_ID_POPUP_MENU, 0, LPApplication.getInstance().getString(R.string.str_action_bar_menu_user_profile)).setIcon(R.drawable.ic_popup_menu_more_vert_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					// Until contact data arrives, the item is disabled and its icon is drawn at
					// alpha 100 of 255; each invalidate rebuilds it with the current flag.
					menu.findItem(MENU_ID_POPUP_MENU).setEnabled(contactDataIsReady);
					menu.findItem(MENU_ID_POPUP_MENU).getIcon().setAlpha(contactDataIsReady ? 255 : 100);
					break;
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == MENU_ID_POPUP_MENU) {
		   // The popup opens only when no request is running, contact data has loaded and a user
		   // is set.
		   if (busyNow || !contactDataIsReady || user == null) return false;

			if(isAllowItemClick()) {
				PopupMenu popupMenu = new PopupMenu(context, getActivity().findViewById(item.getItemId()), Gravity.RIGHT|Gravity.TOP, 0, R.style.myPopupMenuStyle);
				popupMenu.getMenuInflater().inflate(R.menu.manage_user_menu, popupMenu.getMenu());

				// Both favourite entries are always removed, and only one of block or unblock is
				// kept, depending on the current blocked flag.
				popupMenu.getMenu().removeItem(R.id.user_to_favorite);
				popupMenu.getMenu().removeItem(R.id.user_from_favorite);

				if (user.isBlocked()) {
					popupMenu.getMenu().removeItem(R.id.user_block);
				} else {
					popupMenu.getMenu().removeItem(R.id.user_unblock);
				}

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.user_unblock:
							case R.id.user_block: {
								// Blocking moves the user to "blk" and unblocking to "res". On
								// success isBlocked is flipped and the other two folder flags are
								// cleared, matching one folder at a time.
								final String target = (item.getItemId() == R.id.user_block) ? "blk" : "res";
								new LPAsyncTask<String, Void, String>(null) {
									private LPResponse response = null;

									@Override
									protected void onPreExecute() {
										showDialog = false;
										this.setCancelable(false);
										super.onPreExecute();
										busyNow = true;
									}

									@Override
									protected String doInBackground(String... args) {
										response = LPApplication.getInstance().getAccountService().moveToDir(args[0], args[1]);
										if (!response.ok)
											Log.e(TAG, "errno " + response.errno + ", " + response.strErr);
										else {
											user.isBlocked = !user.isBlocked;
											user.isFavourite = false;
											user.isDeleted = false;
                                            LPApplication.sendFireBaseEvent("messenger_ban", null);
										}
										return null;
									}

									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										setFav();
										busyNow = false;
									}
								}.execute(new String[]{user.login, target});
								break;
							}
							case R.id.user_from_favorite:
							case R.id.user_to_favorite:
								// Mirrors the block branch with the "fav" and "res" folders;
								// success flips isFavourite and clears the blocked and deleted
								// flags.
								final String target = (item.getItemId() == R.id.user_to_favorite) ? "fav" : "res";
								new LPAsyncTask<String, Void, String>(null) {
									private LPResponse response = null;

									@Override
									protected void onPreExecute() {
										showDialog = false;
										this.setCancelable(false);
										super.onPreExecute();
										busyNow = true;
									}

									@Override
									protected String doInBackground(String... args) {
										response = LPApplication.getInstance().getAccountService().moveToDir(args[0], args[1]);
										if (!response.ok)
											Log.e(TAG, "errno " + response.errno + ", " + response.strErr);
										else {
											user.isFavourite = !user.isFavourite;
											user.isBlocked = false;
											user.isDeleted = false;
                                            LPApplication.sendFireBaseEvent("messenger_fav", null);

                                        }
										return null;
									}

									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										setFav();
										busyNow = false;
									}
								}.execute(new String[]{user.login, target});
								break;
							case R.id.user_show_complain:
								openComplainsFragment();
								break;
						}
						return true;
					}
				});
				popupMenu.show();
			}

	   }
	   return false;
	}

	@Override
	public String getActionBarTitle() {
		((UserHomeActivity) getActivity()).hideToolbar();
		return null;
	}

	public OtherUser getOtherUser() {
		return user;
	}

	/**
	 * Looks the user up by uid in the local database. A stored copy is used as is, both readiness
	 * flags are set and its main album becomes the album. Otherwise the given object is saved and
	 * the flags stay false until the loads finish. The argument must be non-null.
	 */
	public void setUser(OtherUser user) {
		OtherUser u = new Select().from(OtherUser.class).where("uid = ?", user.uid).executeSingle();
		if (u != null) {
			u.initORMData();
			this.user = u;
			profileIsReady = true;
			contactDataIsReady = true;
			userAlbum = u.mainAlbum;
		} else {
			this.user = user;
			profileIsReady = false;
			contactDataIsReady = false;
			user.saveUser();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (user != null && user.getId() != null)
			outState.putLong("other_user_id", user.getId());
		if (userAlbum != null && userAlbum.getId() != null)
			outState.putLong("other_user_album_id", userAlbum.getId());
		outState.putInt("mode", mode);
	}

	public void setPasswords(Map<Integer, String> pwds) {

	}

	/**
	 * Call before onCreateView. A non-main album makes loadUserPhotos fetch only that album
	 * instead of the whole profile.
	 */
	public void setUserAlbum(Album aUserAlbum) {
		userAlbum = aUserAlbum;
	}

	public void setCurrentPosInAlbum(int ccIndex) {
		currentPosInAlbum = ccIndex;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		setupActionBar();
	}

	/**
	 * Opens the complaint screen for this user's login and logs an analytics event. It is reached
	 * from the complaint text and the popup.
	 */
	private void openComplainsFragment() {
		ComplainsFragment f = new ComplainsFragment();
		f.setLogin(user.login);
		UserHomeActivity.addFragment(f, ComplainsFragment.class.getName(), false);
        LPApplication.sendFireBaseEvent("messenger_complain", null);
	}

    @Override
    public void onPause() {
        super.onPause();
        ((UserHomeActivity) getActivity()).showToolbar();
    }
}
