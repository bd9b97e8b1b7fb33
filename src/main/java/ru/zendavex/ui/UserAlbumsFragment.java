/*
 * Shows the signed-in user's photo albums as a vertical list of rows, one per album, with the main
 * album first. Each row is a GridView backed by its own UserPhotoAdapter, built by
 * initHorizontalScroll and kept in adapterList. onCreateView draws any cached albums at once and
 * then posts loadUserAlbums. That call fetches all albums, saves the user and redraws.
 * refreshAndUpdateUi reloads the main album and then all albums after an upload finishes or the
 * user comes back; it skips the network calls while albumToUpload is set. Tapping a photo opens
 * UserCurrentAlbumViewFragment, and tapping position 0 either cancels an upload or offers camera
 * or gallery.
 */
package ru.zendavex.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import java.util.ArrayList;

import ru.zendavex.adapter.UserPhotoAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.user.User;
import ru.zendavex.utill.LPAsyncTask;

public class UserAlbumsFragment extends BaseUploadPhotoFragment {
	
	public static final String TAG = "OtherUserAlbumsFragment";
	private Album allPhotos = new Album(false);
	private User user;
	private int photosNumber;
	private View loadingFooterPhotos;
	/**
	 * Holds one adapter per row on screen. updatePhotoAlbumUI clears and refills it on every
	 * rebuild, so onPhotoUploadStarted reaches exactly the rows currently shown.
	 */
	private ArrayList<UserPhotoAdapter> adapterList = new ArrayList<UserPhotoAdapter>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.e(TAG, "onCreateView");

		context = getActivity();
		user = LPApplication.getInstance().getAccountService().getUser();
		root = inflater.inflate(R.layout.fragment_other_user_albums, null);
		// The column count is a static field, so setting it here changes the base column count for
		// every later UserPhotoAdapter row in the process.
		if (LPApplication.isTablet)
			UserPhotoAdapter.ALBUM_PHOTOS_NUMBER_IN_ROW = 5; 
		UserHomeActivity.currentInflatedRoot = root;
		// Inflated once and reused as a loading indicator; it leaves the list whenever
		// updatePhotoAlbumUI calls removeAllViews.
		loadingFooterPhotos = inflater.inflate(R.layout.simple_loading, null);
		
		// Cached albums are drawn before the load starts, so the list is not empty while the
		// network call runs.
		if (user.mainAlbum.photos.size() > 0 || user.albums.size() > 0)
			updatePhotoAlbumUI();

		// Posting defers the load to a later pass of the main loop, after onCreateView has
		// returned the inflated root.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				loadUserAlbums();
			}
		});
		
		return root;
	}
	
	
	public void loadUserAlbums() {
		
		new LPAsyncTask<Void, Void, LPResponse>(null) {
			
			@Override
			protected void onPreExecute() {
				showDialog = false;
				super.onPreExecute();

				LinearLayout linlayList = (LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list);
				// The indicator is appended after whatever rows were drawn from the cache.
				linlayList.addView(loadingFooterPhotos);
			}
			
			@Override
			protected LPResponse doInBackground(Void... arg0) {
				LPResponse response = LPApplication.getInstance().getAccountService().loadUserAllAlbum();
				// The user is persisted only when the album load succeeded.
				if (response.ok)
					user.saveUser();
				return response;
			}

			@Override
			protected void onPostExecute(LPResponse response) {
				super.onPostExecute(response);

				if (response.ok) {
					updatePhotoAlbumUI();
				}
			}
			
		}.executeInThreadPool();
	}
	
	/**
	 * Rebuilding the rows makes initHorizontalScroll recompute column counts and grid heights for
	 * the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		if (getActivity()==null || newConfig == null)
			return;
		
			
		updatePhotoAlbumUI();
	}
	
	
    /**
     * First redraws from the cached user on the UI thread, then runs a reload. The main album is
     * loaded first and the full album list only if that succeeded. The user is saved whatever the
     * result, and the rows are redrawn afterwards. While albumToUpload is set, doInBackground
     * makes no request and returns a freshly constructed LPResponse.
     */
    private void refreshAndUpdateUi() {

        if (getActivity() == null)
            return;

        if (user != null && (user.mainAlbum.photos.size() > 0 || user.albums.size() > 0)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePhotoAlbumUI();
                }
            });
        }

        new LPAsyncTask<Void, Void, LPResponse>(context) {

            @Override
            protected void onPreExecute() {
                showDialog = false;
                setCancelable(false);

                // With no upload pending, the list is emptied and the loading indicator becomes
                // its only child until the reload ends.
                if (albumToUpload == null) {
                    LinearLayout linlayList = (LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list);
                    if (linlayList.getChildCount() > 0) {
                        linlayList.removeAllViews();
                    }
                    linlayList.addView(loadingFooterPhotos, 0);
                }

                super.onPreExecute();
            }

            @Override
            protected LPResponse doInBackground(Void... params) {

                LPResponse response = new LPResponse();
                if (albumToUpload == null) {
                    response = LPApplication.getInstance().getAccountService().loadUserMainAlbum();

                    if (response.ok)
                        response = LPApplication.getInstance().getAccountService().loadUserAllAlbum();

                    LPApplication.getInstance().getAccountService().getUser().saveUser();
                }

                return response;
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);

                if (response.ok) {

                    // The fragment may have been removed while the request ran; returning here
                    // avoids rebuilding views that are no longer attached.
                    if (!isAdded())
                        return;

                    if (albumToUpload == null) {
                        LinearLayout linlayList = (LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list);
                        linlayList.removeAllViews();
                        linlayList.addView(loadingFooterPhotos, 0);
                    }
                    updatePhotoAlbumUI();
                } else if (isAdded() && albumToUpload == null) {
                    updatePhotoAlbumUI();
                }
            }

        }.executeInThreadPool();
    }

    /**
     * Builds one album row: a header with the album name and a GridView whose column count and
     * height are fixed here. The row's click listener dispatches by position and upload state.
     */
    private View initHorizontalScroll(final Album album) {

        View vRow = context.getLayoutInflater().inflate(R.layout.view_albums_listview, null);
        GridView gw = (GridView) vRow.findViewById(R.id.gridview);

        // landscape shows extra columns
        int desiredColumns = UserPhotoAdapter.ALBUM_PHOTOS_NUMBER_IN_ROW;
        // Example: with a base of 5 on a tablet, landscape gives 6 columns; on a phone, landscape
        // adds 3 to the base.
        if (LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (LPApplication.isTablet) {
                desiredColumns += 1;
            } else {
                desiredColumns += 3;
            }
        }
        gw.setNumColumns(desiredColumns);

        gw.setClickable(true);
        gw.setFocusable(true);

        TextView tvName = (TextView) vRow.findViewById(R.id.view_albums_header);
        tvName.setClickable(false);
        tvName.setFocusable(false);

        UserPhotoAdapter photoAdapter = new UserPhotoAdapter(user);
        // A row built during an upload starts in uploading state; rows built earlier are switched
        // by onPhotoUploadStarted.
        photoAdapter.inUploadingState = (albumToUpload != null);

        adapterList.add(photoAdapter);
        photoAdapter.setAlbum(album);
        gw.setAdapter(photoAdapter);

        if (album.name != null && album.name.length() > 0)
            tvName.setText("" + album.name);
        else
            tvName.setText("" + context.getResources().getString(R.string.str_name_album_null));

        // The cell size for this column count also serves as row height. With 7 items and 5
        // columns, ceil(7/5.0) = 2, so the grid is 2 × IMAGE_SIZE tall and shows every cell
        // without scrolling inside itself.
        final int IMAGE_SIZE = LPApplication.getInstance().getSearchPhotoWidth(10, 0, desiredColumns);
        if (gw != null) {
            gw.getLayoutParams().height = (int) Math.ceil(photoAdapter.getCount() / (double) desiredColumns) * IMAGE_SIZE;
        }

        gw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long id) {

                if (isAllowItemClick()) {
                    // Positions from 1 up map to photo index pos - 1 in the viewer, so position 0
                    // is never treated as a photo.
                    if (pos > 0) {
                        UserCurrentAlbumViewFragment mupvf = new UserCurrentAlbumViewFragment();
                        mupvf.setUserAlbum(album);
                        mupvf.setStartPos(pos - 1);
                        UserHomeActivity.addFragment(mupvf, UserCurrentAlbumViewFragment.class.getCanonicalName(), false);

                        // Clicks are turned off once the viewer is pushed, so repeated taps do not
                        // push it again while isAllowItemClick returns false.
                        setAllowItemClick(false);
                    } else if (albumToUpload != null) {
                        if (currentUploadingTask != null && currentUploadingTask.isCancelable()) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    currentUploadingTask.lpCancel();
                                    albumToUpload = null;
                                    setAllowItemClick(false);
                                    LPApplication.getInstance().showToast(R.string.err_photo_canceled, Toast.LENGTH_LONG);

                                    albumToUpload = null;
                                    setAllowItemClick(false);
                                    updatePhotoAlbumUI();
                                }
                            });
                        }
                    } else {
                        // The popup is anchored to this row's own header, found through the grid's
                        // parent.
                        View v = (View) av.getParent();
                        TextView tvHeader = (TextView) v.findViewById(R.id.view_albums_header);

                        PopupMenu popup = new PopupMenu(context, tvHeader);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.add_photo_popup_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The target album is recorded before the camera or gallery opens,
                                // so the resulting upload goes into this row's album.
                                preSelectedAlbumToUpload = album;

                                switch (item.getItemId()) {
                                    case R.id.take_camera_shot:
                                        openCamera();
                                        break;
                                    case R.id.select_from_gallery:
                                        openGallery();
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                }
            }
        });

        photoAdapter.notifyDataSetChanged();

        return vRow;
    }
	
	/**
	 * Rebuilds every row from the user the account service currently holds. The main album comes
	 * first, then user.albums in list order. It does nothing once the fragment is detached.
	 */
	private synchronized void updatePhotoAlbumUI() {
		
		if (isDetached())
			return;
		
		user = LPApplication.getInstance().getAccountService().getUser();
		
		LinearLayout linlayList = (LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list);
		linlayList.removeAllViews();
		adapterList.clear();
		
		linlayList.addView(initHorizontalScroll(user.mainAlbum));
		
		for (Album album : user.albums)
			linlayList.addView(initHorizontalScroll(album));
		
		onDrawSkipFrameCountdown = 2;
	}
	
	@Override
	public String getActionBarTitle() {

		// getString needs an attached activity, so null is returned when there is none.
		if (getActivity() != null)
			return getString(R.string.str_name_albums);
		else
			return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onPhotoUploadFinished(Photo photo) {
		
		// The refresh starts on its own thread, while this save runs right away on the caller's
		// thread.
		refreshAndUpdateUi();
		LPApplication.getInstance().getAccountService().getUser().saveUser();
	}
	
	@Override
	public void onPhotoUploadFailed() {
		// Rebuilding recreates the adapters, so each row's uploading state again follows
		// albumToUpload.
		this.updatePhotoAlbumUI();
	}
	
	@Override
	public void onPhotoUploadStarted() {
		
		// Existing adapters are updated in place rather than rebuilding the rows.
		for (UserPhotoAdapter upa : adapterList) {
			upa.inUploadingState = true;
			upa.notifyDataSetChanged();
		}
	}
	
	@Override
	public void cleanUp() {
		
	}
	
	/**
	 * Casts the host to UserHomeActivity and shows its toolbar with a back icon. It also hides the
	 * bottom menu when that view exists.
	 */
	private void setupActionBar() {
		
		((UserHomeActivity) getActivity()).getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
		
	    UserHomeActivity.getInstance().showToolbar();
	    if (UserHomeActivity.bottomMenuView != null)
            UserHomeActivity.bottomMenuView.setVisibility(android.view.View.GONE);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		Log.e(TAG, "onResume");
		setupActionBar();
	}

	@Override
	public void onBackEvent() {
		
		// Returning here, for example from the photo viewer where photos may have been changed,
		// restores the toolbar and reloads the albums.
		setupActionBar();
		refreshAndUpdateUi();
	}

}
