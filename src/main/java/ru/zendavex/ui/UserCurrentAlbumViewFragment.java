/*
 * Full-screen pager over the photos of one album, with a position label and a manage menu for the
 * current photo. The album and start index come from setUserAlbum and setStartPos before display,
 * or from saved state through an Album loaded by its stored id. updateUi binds the album to
 * PhotoViewPagerAdapter, jumps to startPos and refreshes the label. The manage action offers
 * delete, hide or unhide, thumbnail and avatar according to the album and photo state. It then
 * runs the request in an LPAsyncTask, saves the user on success and rebinds, or goes back when the
 * album has become empty.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.activeandroid.sebbia.Model;
import com.sirenapp.app.R;

import ru.zendavex.adapter.PhotoViewPagerAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.User;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.LPViewPager;

public class UserCurrentAlbumViewFragment extends BaseFragment {
	

	private float x = -2147483648, y = -2147483648;
	private Album currentAlbum;
	private TextView tvPosition;
	/**
	 * Item id of the single options-menu entry added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	public static final int MENU_ID_MANAGE_PHOTO = 1;

	private Activity mContext;
	private User user;
	private int startPos = 0;
	private PhotoViewPagerAdapter mPhotoAdapter;
	private LPViewPager mPager;
	/**
	 * Stays true from a manage task's onPreExecute to its onPostExecute; while true,
	 * onOptionsItemSelected shows no popup.
	 */
	private boolean busyNow;	
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);

		user = LPApplication.getInstance().getAccountService().getUser();
		if (savedInstanceState != null) {
			// An album already given through setUserAlbum takes precedence over the saved id.
			if (savedInstanceState.containsKey("user_album_id") && currentAlbum == null) {
				Album album = Model.load(Album.class, savedInstanceState.getLong("user_album_id", 0));
				
				if (album != null) {
					album.initORMData();
					currentAlbum = album;
				}
				
				// startPos is restored only inside this branch, that is, when the saved state
				// holds an album id and no album was set.
				startPos = savedInstanceState.getInt("startPos");
			}
		}
		
		root = inflater.inflate(R.layout.fragment_user_photoalbum_fullscreen, null);
		mContext = getActivity();
		this.busyNow = false;
		UserHomeActivity.currentInflatedRoot = root;
		
		root.findViewById(R.id.photo_before_loading_stub).setVisibility(android.view.View.GONE);
		// Brought to front so the top panel draws above the pager.
		root.findViewById(R.id.otheruser_photoalbum_fullscreen_tab_row_up_panel).bringToFront();
		
		ImageView ivStub = (ImageView) root.findViewById(R.id.stub);
		ivStub.setImageResource(LPApplication.getInstance().getDefaultBigPhotoStubResId(user));

		mPager = ((LPViewPager) root.findViewById(R.id.user_photoalbum_pag_view_image));
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The label follows every page change, whether from swiping or from
				// setCurrentItem.
				updateNumPhotoText();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mPhotoAdapter = new PhotoViewPagerAdapter(getActivity(), root, this, mPager, LPApplication.getInstance().getDefaultBigPhotoStubResId(user));
		mPager.setAdapter(mPhotoAdapter);
		
		{
			tvPosition = (TextView) root.findViewById(R.id.otheruser_photoalbum_fullscreen_tv_position);
		}
		
		updateUi();
		
		return root;
	}
	
	private void updateUi() {
			
		if (getActivity() == null)
			return;

		mPhotoAdapter.setPhotos(currentAlbum, 0);
		mPhotoAdapter.notifyDataSetChanged();
		// The jump is made without animation, so the pager opens directly on the chosen photo.
		mPager.setCurrentItem(startPos, false);
				
		updateNumPhotoText();
	}
	
	private void updateNumPhotoText() {
		
		if (getActivity() == null)
			return;
		
		// One-based position for display: pager item 2 of 7 photos is shown as "3 <from> 7".
		int curPos = mPager.getCurrentItem() + 1;
		int allc = mPhotoAdapter.getCount();
		
		String suffix = "";
		CharSequence csSuffix = "";
		
		boolean isAvatar = false;
		boolean isHidden = false;
		
		// The suffix is built only when the current index is within the adapter's count and that
		// item holds a photo.
		if (currentAlbum != null && mPager.getCurrentItem() < allc && mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto() != null) {
			
			if (currentAlbum.isMain) {
				
				// In the main album a photo can be marked as avatar when its id matches
				// user.avatarPhotoId, and as hidden when its state is 2. With both, the suffix
				// reads " (<avatar> <and> <hidden>)" using the string resources.
				isAvatar = user.avatarPhotoId == mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().id;
				isHidden = mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().state == 2;
				
				if (isAvatar || isHidden) {
				    String avatar = isAvatar ? getResources().getText(R.string.str_avatar).toString() : "";
                    String and = (isAvatar && isHidden) ? " " + getResources().getText(R.string.str_and) + " " : "";
                    String hidden = isHidden ? getResources().getText(R.string.str_hidden).toString() : "";

                    suffix = " (" + avatar + and + hidden + ")";
					csSuffix = suffix;
				}
			} else if (currentAlbum.cover_id >= 0 && mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().id == currentAlbum.cover_id) {
				suffix = "(" + getResources().getText(R.string.str_thumbnail) + ")";
				csSuffix = suffix;
			}
		}

		if (allc == 0) {
			tvPosition.setText(R.string.str_cant_photo);
		} else {
			tvPosition.setText(curPos + " " + getResources().getText(R.string.str_from) + " " + allc + suffix);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == MENU_ID_MANAGE_PHOTO) {

            // The tapped item's icon is kept so it can be dimmed while the task runs and restored
            // afterwards.
            final Drawable busyIcon = item.getIcon();
            final PopupMenu popupMenu = new PopupMenu(mContext, root.findViewById(R.id.otheruser_photoalbum_buttons_wrapper));
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.manage_photo_popup_menu, popupMenu.getMenu());

            // Returning true consumes the tap without showing the popup when there is nothing to
            // act on or a task is still running.
            if (currentAlbum == null || mPager == null || mPager.getAdapter().getCount() == 0 || mPhotoAdapter == null || mPhotoAdapter.getCount() == 0 || busyNow)
                return true;

            boolean isHidden;
            // Here a state of 1 counts as hidden, which removes make_avatar and both the hide and
            // unhide entries.
            isHidden = (mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().state == 1);
            if (!currentAlbum.isMain || user.avatarPhotoId == mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().id || isHidden)
                popupMenu.getMenu().removeItem(R.id.make_avatar);

            // In the main album exactly one of hide and unhide remains: unhide when the state is
            // 2, hide otherwise. Outside the main album both are removed.
            if (!currentAlbum.isMain || isHidden) {
                popupMenu.getMenu().removeItem(R.id.unhide);
                popupMenu.getMenu().removeItem(R.id.hide);
            } else {
                if (mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().state == 2)
                    popupMenu.getMenu().removeItem(R.id.hide);
                else
                    popupMenu.getMenu().removeItem(R.id.unhide);

                popupMenu.getMenu().removeItem(R.id.make_thumbnail);
            }

            // make_avatar is only kept for the main album. make_thumbnail is only kept for other
            // albums, and not when the photo is already the cover. Delete is never removed.
            if (!currentAlbum.isMain) {
                popupMenu.getMenu().removeItem(R.id.make_avatar);

                boolean isThumb = currentAlbum.cover_id >= 0 && mPhotoAdapter.getItem(mPager.getCurrentItem()).getPhoto().id == currentAlbum.cover_id;
                if (isThumb) {
                    popupMenu.getMenu().removeItem(R.id.make_thumbnail);
                }
            } else {
                popupMenu.getMenu().removeItem(R.id.make_thumbnail);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    final int action = item.getItemId();
                    // The index is captured at tap time, so the request targets this photo even if
                    // the pager moves before the task runs.
                    final int currentPhotoIndex = mPager.getCurrentItem();

                    busyIcon.setAlpha(50);
                    new LPAsyncTask<Void, Void, LPResponse>(mContext) {

                        @Override
                        protected void onPreExecute() {
                            showDialog = false;
                            setCancelable(false);

                            super.onPreExecute();
                            busyNow = true;
                        }

                        @Override
                        protected LPResponse doInBackground(Void... params) {

                            // An action id that matches no case leaves this default response in
                            // place.
                            LPResponse response = new LPResponse(-1, "", null);

                            switch (action) {
                                case R.id.delete:
                                    response = LPApplication.getInstance().getAccountService().deletePhotoFromAlbum(currentAlbum, mPhotoAdapter.getItem(currentPhotoIndex).getPhoto());
                                    break;
                                case R.id.unhide:
                                case R.id.hide:
                                    response = LPApplication.getInstance().getAccountService().hidePhoto(mPhotoAdapter.getItem(currentPhotoIndex).getPhoto(), action == R.id.hide);
                                    break;
                                case R.id.make_thumbnail:
                                    response = LPApplication.getInstance().getAccountService().setThumbnail(currentAlbum, mPhotoAdapter.getItem(currentPhotoIndex).getPhoto());
                                    break;
                                case R.id.make_avatar:
                                    response = LPApplication.getInstance().getAccountService().setAvatar(mPhotoAdapter.getItem(currentPhotoIndex).getPhoto());
                                    break;
                            }
                            // The user is persisted only after a successful request, on the
                            // background thread.
                            if (response.ok)
                                LPApplication.getInstance().getAccountService().getUser().saveUser();

                            return response;
                        }

                        @Override
                        protected void onPostExecute(LPResponse response) {
                            super.onPostExecute(response);

                            if (isAdded() && response.ok) {

                                // If the action emptied the album, the viewer closes itself.
                                // Otherwise the index is clamped through setStartPos and the pager
                                // is rebound.
                                if (currentAlbum.photos.size() == 0) {
                                    getActivity().onBackPressed();
                                } else {
                                    setStartPos(currentPhotoIndex);
                                    updateUi();
                                }
                            }

                            // The icon and busy flag are reset whatever the result, so the menu
                            // becomes usable again after a failure.
                            busyIcon.setAlpha(255);
                            busyNow = false;
                        }

                    }.executeInThreadPool();
                    return true;
                }
            });
            popupMenu.show();

			return true;
		}

		return false;
	}

	@Override
	public String getActionBarTitle() {
		
		if (getActivity() != null) {
			
			// Falls back to the shared no-name album string when the album or its name is missing
			// or empty.
			if (currentAlbum != null && currentAlbum.name != null && currentAlbum.name.length() > 0)
				return currentAlbum.name;
			else
				return getActivity().getResources().getString(R.string.str_name_album_null);
		}
		else
			return null;		
	}

	public View getRoot() {
		return root;
	}
	
	public Album getUserAlbum() {
		return currentAlbum;
	}
	
	@Override
	public void cleanUp() {
		
	}
	
	public void setUserAlbum(Album mCurrentAlbum) {
		this.currentAlbum = mCurrentAlbum;
	}

	public int getStartPos() {
		return startPos;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only user_album_id and startPos are read back by onCreateView.
		if (user != null && user.getId() != null)
			outState.putLong("user_id", user.getId());
		
		if (currentAlbum != null && currentAlbum.getId() != null)
			outState.putLong("user_album_id", currentAlbum.getId());
		
		outState.putInt("startPos", startPos);
	}


	/**
	 * Clamps indexes past the end of the album. With 3 photos, 5 becomes 2; with no photos, any
	 * larger index becomes 0. An index equal to the size passes unchanged.
	 */
	public void setStartPos(int mStartPos) {
		
		if (mStartPos > currentAlbum.photos.size()) {
			
			if (currentAlbum.photos.size() != 0)
				mStartPos = currentAlbum.photos.size()-1;
			else
				mStartPos = 0;
		}
		
		this.startPos = mStartPos;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The manage item is added only while the navigation drawer is closed, and it always shows
		// as an action.
		if (getActivity() != null && !UserHomeActivity.getInstance().isDrawerIsOpened()) {
            MenuItem menuItemSearch = menu.add(0, MENU_ID_MANAGE_PHOTO, 0, getString(R.string.str_action_bar_menu_title_search));
            menuItemSearch.setIcon(R.drawable.img_settings);
            menuItemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

		return true;
	}

}
