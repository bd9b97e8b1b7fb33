/*
 * Shows the signed-in user's own profile screen and lets the user edit search preferences in
 * place. The screen includes a header with name, status, city, premium state, zodiac, city rank,
 * balance and avatar, plus age range, sought gender and purpose controls, a horizontal strip of
 * received gifts, and taps that push other screens. onCreateView wires the listeners and calls
 * refreshAndUpdateUi. That method, in a background task, saves pending edits, reloads the user and
 * albums, and then opens the camera or gallery, as chosen by startMode, or redraws the header
 * through setUserInfo. Header edits write straight into the user's "meet" block and raise the
 * application-wide profile-changed flag, which the next refresh reads to save before reloading.
 * Gift pages come through the inner endless adapter, which also writes the gift count caption.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.zendavex.adapter.IAddData;
import ru.zendavex.adapter.UserGiftHorizontalAdapter;
import ru.zendavex.adapter.UserPhotoHorizontalAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.gift.UserGift;
import ru.zendavex.data.profile.ProfileAttrOptionFields;
import ru.zendavex.data.profile.ProfileAttrOptionSingle;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.gift.GiftManager;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogResultViewModel;
import ru.zendavex.utill.LPAsyncTask;

public class MyProfileFragment extends BaseUploadPhotoFragment {

	/**
	 * Obtained at activity scope so the buy-premium dialog and this fragment share one instance; a
	 * true result triggers a full refresh.
	 */
	private BuyPremiumDialogResultViewModel buyPremiumResultViewModel;

	/**
	 * The hidden tap gesture opens the developer menu once the count exceeds this value; with 10,
	 * the eleventh counted tap opens it.
	 */
	private int devMenuLaunchCountTreshold = 10;
	private int devMenuLaunchCount = 0;
	/**
	 * Milliseconds after a touch at which a delayed check resets the tap count, unless a newer tap
	 * has raised it meanwhile.
	 */
	private int devMenuResetTimeOut = 1000;
	private View header;
    private TextView profileHeaderName;
	private long devMenuLastClickTime = 0;

	public static final int MENU_ID_USER_PROFILE_HEADER = Menu.FIRST;
	private static final int MENU_ID_SETTINGS = Menu.FIRST + 8;

	public HListView photoListView;
    public UserPhotoHorizontalAdapter photosListAdapter;

	/**
	 * User object taken from the account service in onCreateView; the header, all listeners and
	 * the gift manager read and edit this same instance.
	 */
	private User user;

	/**
	 * Start modes are one-shot: a successful refresh in camera or gallery mode opens that picker
	 * with the main album preselected, then the mode returns to normal.
	 */
	public final static int START_MODE_NORMAL = 0;
	public final static int START_MODE_TAKE_SHOT_FROM_CAMERA = 1;
	public final static int START_MODE_TAKE_SHOT_FROM_GALLERY= 2;
	private int startMode = START_MODE_NORMAL;
	private WeakReference<Fragment> currentFragment = new WeakReference<>(this);
	private UserGiftListAdapter giftListEndlessAdapter;
	/**
	 * Written by the gift load callback and read later by a runnable posted to the main thread to
	 * build the caption.
	 */
	private int countGifts;
	/**
	 * Lower (bage) and upper (tage) search ages; the picker listeners clamp each against the other
	 * so bage never exceeds tage.
	 */
	private int bage;
	private int tage;
	/**
	 * The two boxes together encode the sought gender; setLookFor turns their pair of states into
	 * one code.
	 */
	CheckBox male;
	CheckBox female;

	public MyProfileFragment() {
		isRootFragment = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The analytics screen view is sent on every view creation, including returns that
		// recreate the view.
		super.onCreateView(inflater, container, savedInstanceState);
		LPApplication.sendGoogleAnalyticsScreenView("Profile");

		buyPremiumResultViewModel = new ViewModelProvider(requireActivity(),
				requireActivity().getDefaultViewModelProviderFactory()).get(BuyPremiumDialogResultViewModel.class);
		// Observing with the view lifecycle owner drops this observer when the view is destroyed,
		// so a late dialog result can't refresh a dead view.
		buyPremiumResultViewModel.getLiveResult().observe(getViewLifecycleOwner(), it -> {
			if (it) {
				refreshAndUpdateUi();
			}
		});

        root = inflater.inflate(R.layout.fragment_my_profile, null);
		// Any exception during wiring is only printed; the partly wired root is still returned so
		// the screen shows.
		try {
            context = getActivity();
			UserHomeActivity.currentInflatedRoot = root;
			user = LPApplication.getInstance().getAccountService().getUser();
			header = root.findViewById(R.id.profile);
			setUserInfo(header);
			
			// Tints the touched view a translucent blue while pressed or dragged and white
			// otherwise; returning false lets the click listener still fire.
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            			v.setBackgroundColor(0x1F33B5E5);
					} else {
						v.setBackgroundColor(Color.WHITE);
					}
					return false; 
				}};

			View wallet = root.findViewById(R.id.wallet);

			wallet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAllowItemClick()) {
						setAllowItemClick(false);
					}
				}
			});
			// The endless adapter wraps the horizontal gift adapter, pulls pages through this
			// manager and writes the total into countGiftsView.
			GiftManager giftManager = new GiftManager(user.login);
			HListView giftsListView = (HListView) root.findViewById(R.id.gifts);
			TextView countGiftsView = (TextView) root.findViewById(R.id.count_gifts);

			UserGiftHorizontalAdapter giftsListAdapter = new UserGiftHorizontalAdapter(getActivity(), new ArrayList<>(), this, giftsListView);
			giftsListView.setAdapter(giftListEndlessAdapter = new UserGiftListAdapter(getActivity(), giftsListAdapter, giftManager, giftsListView, countGiftsView));

			root.findViewById(R.id.all_gifts_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing the click gate after pushing the fragment makes further quick taps
					// do nothing until the gate is reopened, so the screen is pushed only once.
					if (isAllowItemClick()) {
						MyGiftsFragment fragment = new MyGiftsFragment();
						fragment.setMode(1);
						fragment.setUserLogin(user.login);
						UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.MyGiftsFragment", false);
						setAllowItemClick(false);
					}
				}
			});

			root.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Pushed without the click gate and marked non-root, under the tag string
					// shown.
					ProfileSettingsFragment fragment = new ProfileSettingsFragment();
					fragment.isRootFragment = false;
					UserHomeActivity.addFragment(fragment,
									"ru.zendavex.ui.EditMyProfileFragment", false);
				}
			});


			root.findViewById(R.id.stickers).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (isAllowItemClick()) {
								UserHomeActivity.addFragment(new StickerSetFragment(), "ru.zendavex.ui.StickerSetFragment", false);
								setAllowItemClick(false);
							}
						}
					});
			wallet.setOnTouchListener(touchListener);

			// Only users without premium get a handler; setUserInfo hides this button for premium
			// users.
			if (!user.isStar) {
				root.findViewById(R.id.button_premium).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isAllowItemClick()) {
							UserHomeActivity.addFragment(new BuyPremiumDialogFragment(), null);
						}
					}
				});
			}

			// The map tap is wired only when the user has a position; setUserInfo hides the
			// location items otherwise.
			if (user.hasGeoPos()) {
				root.findViewById(R.id.profile_header_location).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isAllowItemClick()) {
							MapViewFragment fragment = new MapViewFragment();
							fragment.setUser(user);
							UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.MapViewFragment", false);
							setAllowItemClick(false);
						}
					}
				});
			}

			// The first refresh starts the background reload and installs the questionnaire child
			// fragment.
			refreshAndUpdateUi();
		    
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return root;

	}

	@Override
	public void onPhotoUploadStarted() {

	}

	@Override
	public void onPhotoUploadFinished(Photo photo) {
		// The reload runs in the background, so saveUser below stores the current user before the
		// refreshed data arrives.
		refreshAndUpdateUi();
		LPApplication.getInstance().getAccountService().getUser().saveUser();
	}

	@Override
	public void onPhotoUploadFailed() {

	}

	@Override
	public void cleanUp() {

	}

	/**
	 * Reloads the profile off the main thread and updates the screen. It returns early when
	 * detached, because there is no activity to show results in.
	 */
	private void refreshAndUpdateUi() {
		if (getActivity() == null) {
			return;
		}
    	new LPAsyncTask<Void, Void, LPResponse>(context) {
    		
    		@Override
    		protected void onPreExecute() {
    			// Runs silently: no progress dialog, and it can't be cancelled.
    			showDialog = false;
    			setCancelable(false);
    			super.onPreExecute();
    		}
    		
			@Override
			protected LPResponse doInBackground(Void... params) {
				// While an album upload is pending, the save and the reloads are skipped entirely.
				if (albumToUpload != null) {
					return new LPResponse();
				}
				// Preset to an internet failure: if the save below leaves the changed flag set,
				// initUser is skipped and this failure is returned, so unsaved local edits are not
				// overwritten by server data.
				LPResponse loadResponse =  new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
				if (LPApplication.getInstance().isProfileChanged()) {
					UserHomeActivity.getInstance().saveProfileSync();
				}
				if (!LPApplication.getInstance().isProfileChanged()) {
					loadResponse = LPApplication.getInstance().getAccountService().initUser();
				}
				// Each load runs only if the previous step succeeded: user, then main album, then
				// all albums; the first failure is the result.
				if (loadResponse.ok) {
					loadResponse = LPApplication.getInstance().getAccountService().loadUserMainAlbum();
				}
				if (loadResponse.ok) {
					loadResponse = LPApplication.getInstance().getAccountService().loadUserAllAlbum();
				}

				// The user is stored locally only on normal refreshes, not on those started to
				// take a photo.
				if (loadResponse.ok && startMode == START_MODE_NORMAL) {
					LPApplication.getInstance().getAccountService().getUser().saveUser();
				}
				return loadResponse;
			}
    		
    		@Override
    		protected void onPostExecute(LPResponse result) {
    			super.onPostExecute(result);
    			// The task finishes asynchronously, so the fragment may have been detached by
    			// then; nothing is touched unless it is still added.
    			if (result.ok && isAdded()) {
    		
    					if (startMode == START_MODE_TAKE_SHOT_FROM_CAMERA) {
							// Deferred through the activity's stateHandler; the main album is set
							// as the preselected upload album before the camera opens.
							ru.zendavex.ui.UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
								@Override
								public void run() {
                                    preSelectedAlbumToUpload = user.mainAlbum;
									openCamera();
								}
							});


    					} else if (startMode == START_MODE_TAKE_SHOT_FROM_GALLERY) {
							ru.zendavex.ui.UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
								@Override
								public void run() {
                                    preSelectedAlbumToUpload = user.mainAlbum;
									openGallery();
								}
							});
    					} else {
    						// Normal mode redraws the header from the reloaded user.
    						setUserInfo(header);
    					}
    		 
    				// The mode resets only after a successful load; on failure it stays, so the
    				// next successful refresh still opens the picker.
    				setStartMode(START_MODE_NORMAL);

    			}
    		}
    	}.executeInThreadPool();

		// The questionnaire child is replaced right away on every refresh, without waiting for the
		// background load.
		MyQuestionnaireFragment profileFragment = new MyQuestionnaireFragment();
		profileFragment.setMode(1);
		getChildFragmentManager().beginTransaction().replace(lib.base.R.id.container, profileFragment).commit();
	}

	/**
	 * Sums photos in the main album and every other album, e.g. main 3 plus albums of 2 and 4
	 * gives 9; the result is 0 when there is no user.
	 */
	private int getTotalPhotoNumber() {
		int totalPhotoNumber = 0;
		if (user != null) {
			totalPhotoNumber = totalPhotoNumber + user.mainAlbum.photos.size();
			for (Album a: user.albums) {
				totalPhotoNumber = totalPhotoNumber + a.photos.size();
			}
		}
		return totalPhotoNumber;
	}

	/**
	 * Fills the header from user and wires its editors. An exception anywhere in the try is logged
	 * and stops the rest of the wiring, but the developer tap gesture below is still attached.
	 */
	private void setUserInfo(View header) {
		try {
            // With no name a fixed placeholder is shown; otherwise the trimmed name, a comma and
            // the age, e.g. " Alex " and 30 give "Alex, 30".
            String name = user.name == null ? "имя неизвестно" : user.name.trim() + ", " + user.age;

			profileHeaderName = (TextView)header.findViewById(R.id.profile_header_name);
            profileHeaderName.setText( name );
			profileHeaderName.requestFocus();

			final EditText status = (EditText)header.findViewById(R.id.status);
			status.setText(user.getStatus());
			// When the status field loses focus, the trimmed text replaces user.status only if it
			// differs, and the changed flag makes the next refresh save it.
			status.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (!user.status.equals(status.getText().toString().trim())) {
							Log.v("TEST", "status is changed!");
							user.status = status.getText().toString().trim();
							LPApplication.getInstance().setProfileIsChanged(true);
						}
					}
				}
			});

			// Tapping anywhere in the container focuses the status field, opens the soft keyboard
			// and logs an analytics event.
			header.findViewById(R.id.status_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					status.requestFocus();
					LPApplication.showSoftKeyboard(getActivity(), InputMethodManager.SHOW_IMPLICIT, 0);
					LPApplication.sendFireBaseEvent("myprofile_show_status", null);;
				}
			});
			
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						v.setBackgroundColor(0x1F33B5E5);
					} else {
						v.setBackgroundColor(Color.WHITE);
					}
					return false;
				}};
				
			header.findViewById(R.id.status_container).setOnTouchListener(touchListener);

			((TextView)header.findViewById(R.id.profile_header_city)).setText(user.getLocationName(context));


			// INVISIBLE rather than GONE keeps the space the location items take in the layout.
			if (!user.hasGeoPos()) {
				header.findViewById(R.id.profile_header_location_item_1).setVisibility(View.INVISIBLE);
				header.findViewById(R.id.profile_header_location_item_2).setVisibility(View.INVISIBLE);
			}

			Button buyPremium = (Button) header.findViewById(R.id.button_premium);
			TextView premiumExpire = (TextView) header.findViewById(R.id.premium_expire);
			// Without premium the buy button is shown and enabled; with premium it is removed and
			// the expiry date is shown instead.
			if (!user.isStar) {
				buyPremium.setVisibility(View.VISIBLE);
				buyPremium.setEnabled(true);
			} else {
				buyPremium.setVisibility(View.GONE);
				premiumExpire.setText(context.getString(R.string.str_premium_active_until, user.getPremiumExpireDate()));
			}

			TextView profileHeaderZodiacText = (TextView)header.findViewById(R.id.profile_header_zodiac_text);
			ImageView profileHeaderZodiac = (ImageView)header.findViewById(R.id.profile_header_zodiac);
			// A zodiac value of 0 or less means none is set, so the text and icon are hidden but
			// keep their space.
			if (user.zodiac > 0) {
				profileHeaderZodiacText.setText( user.getZodiacName() );
				profileHeaderZodiac.setImageResource( user.getZodiacResId() );
				profileHeaderZodiacText.setVisibility(View.VISIBLE);
				profileHeaderZodiac.setVisibility(View.VISIBLE);
			} else {
				profileHeaderZodiacText.setVisibility(View.INVISIBLE);
				profileHeaderZodiac.setVisibility(View.INVISIBLE);
				
			}
			TextView status_site = (TextView) header.findViewById(R.id.position_site);


            status_site.setText(user.positionInCity + " " +  getString(R.string.str_place));

			final TextView bureau = (TextView) header.findViewById(R.id.wallet_amount);
			bureau.setText(user.balance + " " + context.getString(R.string.str_wallet_units));

			final ImageView image = (ImageView) header.findViewById(R.id.profile_header_photo);
			// 96 dp converted to pixels; the view is sized to it before the circular avatar is
			// loaded at the same size.
			final int defPhotoSize = LPApplication.getInstance().convertDPtoPX(96);
			ViewGroup.LayoutParams lp = image.getLayoutParams(); 
	        lp.height = defPhotoSize;
	        lp.width = defPhotoSize;

			ImageLoaderHelper.getInstance().setCircleAvatar(user, image, true, defPhotoSize, defPhotoSize, null, true, 300, null, null);

	        image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isAllowItemClick()) {
						UserHomeActivity.addFragment(new UserAlbumsFragment(), "ru.zendavex.ui.UserAlbumsFragment", false);
						setAllowItemClick(false);
					}
				}
			});
	        male = (CheckBox)header.findViewById(R.id.radio_male);
			female = (CheckBox)header.findViewById(R.id.radio_female);
			// Both ages come from the "meet" block as text; a non-numeric value throws here, and
			// the outer catch then skips all wiring below.
			bage = Integer.valueOf(user.getBlockAttributeValue("meet","m_bage"));
			tage = Integer.valueOf(user.getBlockAttributeValue("meet", "m_tage"));
			TextView tageTextView = header.findViewById(R.id.tage_text_view);
			TextView bageTextView = header.findViewById(R.id.bage_text_view);
			NumberPicker tagePicker = header.findViewById(R.id.tage_view);
			NumberPicker bagePicker = header.findViewById(R.id.bage_view);
			ImageView bageArrow = header.findViewById(R.id.bage_arrow);
			ImageView tageArrow = header.findViewById(R.id.tage_arrow);
			bageTextView.setText(getString(R.string.str_from_search) +" "+String.valueOf(bage));
			tageTextView.setText(getString(R.string.str_before_search) +" "+String.valueOf(tage));
			header.findViewById(R.id.bage_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(bagePicker.getVisibility() == View.VISIBLE) {
						bagePicker.setVisibility(View.GONE);
						bageArrow.setRotation(0);
					} else {
						bagePicker.setVisibility(View.VISIBLE);
						bageArrow.setRotation(180);
					}
				}
			});
			// Ages run from 18 to 79 with no wrap, so scrolling past 79 can't jump to 18. Blocking
			// descendant focus stops the picker's inner text field from taking focus and opening
			// the keyboard.
			bagePicker.setMinValue(18);
			bagePicker.setMaxValue(79);
			bagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			bagePicker.setValue(bage);
			bagePicker.setWrapSelectorWheel(false);
			bagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(final NumberPicker view, int oldPosition, int newPosition) {
					if(oldPosition != newPosition) {
						if(newPosition > tage){
							newPosition = tage;
							bagePicker.setValue(newPosition);
						}
						bage = newPosition;
						// The label updates after 500 ms and reads bage at that moment, so fast
						// scrolling shows only the latest value.
						view.postDelayed(new Runnable() {
							public void run() {
								bageTextView.setText(getString(R.string.str_from_search) +" "+String.valueOf(bage));
							}
						}, 500);
						// The new bound is written into the meet block, and both the block and the
						// profile are marked changed so the next refresh saves them.
						user.getBlocksMap().get("meet").getAttribut("m_bage").setValue(String.valueOf(bage));
						LPApplication.getInstance().setProfileIsChanged(true);
						user.getBlocksMap().get("meet").setChanged(true);
					}

				}
			});


			// During a drag the parent is told not to intercept, so a scrolling container can't
			// steal the gesture. The move is fed to the picker directly and consumed, while other
			// actions get normal handling.
			bagePicker.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_MOVE) {
						if (v.getParent() != null) {
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
					}

					if (event.getAction()==MotionEvent.ACTION_MOVE) {
						v.onTouchEvent(event);
						return true;
					}

					return false;
				}
			});



			header.findViewById(R.id.tage_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(tagePicker.getVisibility() == View.VISIBLE) {
						tagePicker.setVisibility(View.GONE);
						tageArrow.setRotation(0);
					} else {
						tagePicker.setVisibility(View.VISIBLE);
						tageArrow.setRotation(180);
					}
				}
			});
			tagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			tagePicker.setMinValue(18);
			tagePicker.setMaxValue(79);
			tagePicker.setValue(tage);
			tagePicker.setWrapSelectorWheel(false);
			tagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(final NumberPicker view, int oldPosition, int newPosition) {
					if(oldPosition != newPosition) {
						// Mirror of the lower-bound clamp: e.g. with bage 25, scrolling tage to 22
						// resets it to 25.
						if(newPosition < bage){
							newPosition = bage;
							tagePicker.setValue(newPosition);
						}
						tage = newPosition;
						view.postDelayed(new Runnable() {
							public void run() {
								tageTextView.setText(getString(R.string.str_before_search) + " " + String.valueOf(tage));
							}
						}, 500);
						user.getBlocksMap().get("meet").getAttribut("m_tage").setValue(String.valueOf(tage));
						LPApplication.getInstance().setProfileIsChanged(true);
						user.getBlocksMap().get("meet").setChanged(true);
					}

				}
			});


			tagePicker.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_MOVE) {
						if (v.getParent() != null) {
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
					}

					if (event.getAction()==MotionEvent.ACTION_MOVE) {
						v.onTouchEvent(event);
						return true;
					}

					return false;
				}
			});


			// Codes: 0 neither box, 1 male, 2 female, 3 both; any other value leaves the boxes as
			// they are. On the first pass no change listener is attached yet, so these calls don't
			// mark the profile changed.
			switch (Integer.valueOf(user.getBlockAttributeValue("meet","m_pol"))){
				case 0:
					male.setChecked(false);
					female.setChecked(false);
					break;
				case 1:
					male.setChecked(true);
					female.setChecked(false);
					break;
				case 2:
					male.setChecked(false);
					female.setChecked(true);
					break;
				case 3:
					male.setChecked(true);
					female.setChecked(true);
					break;
				default:
					break;
			}
			male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					setLookFor();
				}
			});
			female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					setLookFor();
				}
			});

			// The current purpose code comes from the user's meet block, and the option list from
			// the profile definition's "meet" block.
			int target = Integer.parseInt(((UserBlock) user.getBlocksMap().get("meet")).getAttributWithCheck("m_purp","0").getValue());
			Spinner target_view = header.findViewById(R.id.look_for_target);
			ProfileAttrOptionSingle attr =  (ProfileAttrOptionSingle)(ProfileManager.getBlocks().get("meet")).getElements().get("m_purp");
			// The arrays hold one extra slot for "any" at index 0 with code 0. If options with
			// keys 1, 2 and 3 are loaded and the target is 2, position 2 is selected; a target
			// matching no key leaves "any" selected.
			String[] lookForTargetOptions = new String[attr.getElements().length + 1];
			int[] lookForTargetValues = new int[attr.getElements().length + 1];
			lookForTargetOptions[0] = getString(R.string.str_search_settings_purpose_any);
			lookForTargetValues[0] = 0;
			int selectedLookForTargetPos = 0;
			// position 0 is the "any" option, options from the profile follow it
			int optionPos = 1;
			for (ProfileAttrOptionFields value : attr.getElements()) {
				lookForTargetOptions[optionPos] = value.value;
				lookForTargetValues[optionPos] = Integer.valueOf(value.key);
				if (lookForTargetValues[optionPos] == target) {
					selectedLookForTargetPos = optionPos;
				}
				optionPos = optionPos + 1;
			}
			ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.settings_text_spinner, lookForTargetOptions);
			adapter.setDropDownViewResource(R.layout.view_autocompletion);
			target_view.setAdapter(adapter);
			target_view.setSelection(selectedLookForTargetPos);
			target_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// The chosen position maps back to its code, e.g. position 0 stores "0", and
					// the block and profile are marked changed.
					user.getBlocksMap().get("meet").getAttribut("m_purp").setValue(String.valueOf(lookForTargetValues[i]));
					LPApplication.getInstance().setProfileIsChanged(true);
					user.getBlocksMap().get("meet").setChanged(true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});

		} catch (Exception e) {
			Log.e("BaseFragment", "", e);
		}

		// repeated quick taps on this view open the developer menu
		header.findViewById(R.id.dm).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each press raises the count. Above a third of the threshold (10 / 3 = 3, so from
				// the fourth tap) the name grows to 22 + count sp, e.g. 27 sp at count 5. At count
				// 11 the developer menu opens and the count returns to 0.
				if (event.getAction() ==  MotionEvent.ACTION_DOWN) {	
					if (devMenuLastClickTime < (System.currentTimeMillis() + devMenuResetTimeOut)) {
						if (++devMenuLaunchCount > devMenuLaunchCountTreshold) {
							DevMenuFragment fragment = new DevMenuFragment();
							fragment.setAllowItemClick(false);
							UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.DevMenuFragment", false);
							devMenuLaunchCount = 0;
						}
						Log.v("TEST", "karmaValue.getTextSize():" + profileHeaderName.getTextSize() + " devMenuLaunchCount:" + devMenuLaunchCount + " (devMenuLaunchCountTreshold / 2):" + (devMenuLaunchCountTreshold / 2));
						if (devMenuLaunchCount > (devMenuLaunchCountTreshold / 3)) {
							profileHeaderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22 + devMenuLaunchCount);
						}
					} else {
						devMenuLaunchCount = 0;
						profileHeaderName.setTextSize(30);
					}
				}
				// Every touch event records its time and schedules a check after the timeout. The
				// runnable keeps the count from scheduling time, and if no later tap has raised it
				// the count resets and the name returns to 30 sp.
				devMenuLastClickTime = System.currentTimeMillis();
				new Handler().postDelayed(new Runnable() {
					private final int devMenuLaunchCountSave = devMenuLaunchCount;

					@Override
					public void run() {
						if (devMenuLaunchCountSave >= devMenuLaunchCount) {
							devMenuLaunchCount = 0;
							profileHeaderName.setTextSize(30);
						}
					}
				}, devMenuResetTimeOut);
				Log.v("TEST", "hiddenMenuLaunchCount:" + devMenuLaunchCount);
				// Returning false leaves the event to the view's normal handling.
				return false;
			}
		});
    }

	/**
	 * Maps the two boxes to the m_pol code: neither 0, both 3, male only 1, female only 2; the
	 * four branches cover every combination. The block and profile are then marked changed.
	 */
	private void setLookFor() {
		if (!male.isChecked() && !female.isChecked()){
			user.getBlocksMap().get("meet").getAttribut("m_pol").setValue(String.valueOf(0));
		}else if (male.isChecked() && female.isChecked()){
			user.getBlocksMap().get("meet").getAttribut("m_pol").setValue(String.valueOf(3));
		}else if (male.isChecked() && !female.isChecked()){
			user.getBlocksMap().get("meet").getAttribut("m_pol").setValue(String.valueOf(1));
		}else if (!male.isChecked() && female.isChecked()){
			user.getBlocksMap().get("meet").getAttribut("m_pol").setValue(String.valueOf(2));
		}
		user.getBlocksMap().get("meet").setChanged(true);
		LPApplication.getInstance().setProfileIsChanged(true);
	}



	@Override
	public String getActionBarTitle() {
		// getString needs an attached activity, so a detached fragment gets a null title.
		if (getActivity() != null) {
			return getString(R.string.str_bottom_menu_my_profile);
		}
		return null;
	}
	
	public View getRoot() {
		return root;
	}
	
	/**
	 * Coming back to this screen reloads the profile and restores the toolbar color and pan-style
	 * soft input.
	 */
	@Override
	public void onBackEvent() {
		refreshAndUpdateUi();
		setupActionBar();
		LPApplication.getInstance().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The pre-draw listener is added only while the fragment is visible; the gallery row may
		// be absent from this layout, hence the null check.
		if (!isHidden()) {
			addPreDrawListener();
            LinearLayout lin_lay_list = (LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list);
            if (lin_lay_list != null) {
                lin_lay_list.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
		}
		setupActionBar();
		LPApplication.getInstance().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}



	/**
	 * Resolves a content URI to a file path through the media DATA column of the first row; when
	 * the query gives no cursor, the URI's own path is returned.
	 */
	public String getRealPathFromURI(final Uri contentUri) {
		final String[] proj = { MediaColumns.DATA };
		final Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			final int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
	}
	
	/**
	 * Call before a refresh starts: the background task and its completion both read the mode.
	 */
	public void setStartMode(int startMode) {
		this.startMode = startMode;
	}

	private void setupActionBar() {
		UserHomeActivity.getInstance().getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Endless adapter over the horizontal gift adapter. cacheInBackground fetches a page into
	 * data, and appendCachedData then moves that page into the wrapped adapter, clearing it first
	 * for a first page.
	 */
	public class UserGiftListAdapter extends LPEndlessAdapter {
		private GiftManager manager;
		private AtomicBoolean is1stPage = new AtomicBoolean(true);
		private HListView view;
		private TextView countGiftsView;
		private List<UserGift> data = new ArrayList<UserGift>();

		public UserGiftListAdapter(Context context, ListAdapter wrapped,
				GiftManager view_type, HListView view, TextView countGiftsView) {
			super(context, wrapped, R.layout.list_loading);
			this.manager = view_type;
			this.view = view;
			this.countGiftsView = countGiftsView;
		}

		public GiftManager getManager() {
			return manager;
		}

		public HListView getView() {
			return view;
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = super.getPendingView(parent);
			if (row != null) {
				row.setVisibility(View.GONE);
			}
			return row;
		}

		/**
		 * Before an append, the page is treated as first and loading starts from the top.
		 */
		@Override
		public void prepareAppendTask() {
			is1stPage.set(true);
			setFromTop(true);
		}

		@Override
		protected void cleanUpAppendTask() {
			setFromTop(false);
		}

		/**
		 * A page counts as first when the manager's offset is 0. The callback keeps the returned
		 * list and sets countGifts to its size, null giving 0. The caption is posted to the main
		 * thread, and manager.isNext() tells the adapter whether to keep loading.
		 */
		@Override
		public boolean cacheInBackground() {
			is1stPage.set(manager.offset == 0);
			manager.loadGifts(new IManagerUsersCallback() {

				@Override
				public int onFinish(List data) {
					if (data != null) {
						UserGiftListAdapter.this.data = data;
						countGifts = data.size();
					} else {
						countGifts = 0;
					}
					new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) {
								// The plural form is chosen by the count, e.g. one form for 1 and
								// another for 5.
								String caption = getResources().getQuantityString(R.plurals.plurals_gifts, countGifts, countGifts);

								countGiftsView.setText(caption);
							}
						}
					});

					Log.e("BaseFragment", "loadGifts: " + countGifts + " items");
					return UserGiftListAdapter.this.data.size();
				}

				@Override
				public void onException(LPResponse response) {
					Log.e("BaseFragment", "loadGifts error: " + response.strErr);
				}
			});
			return manager.isNext();
		}

		/**
		 * For a first page the wrapped list is cleared so a reload doesn't duplicate gifts. The
		 * buffered page is then appended and the buffer cleared so the same page can't be added
		 * twice.
		 */
		@Override
		public void appendCachedData() {
			if (is1stPage.get()) {
				((UserGiftHorizontalAdapter) getWrappedAdapter()).getItems().clear();
			}
			if (data.size() > 0) {
				((IAddData) getWrappedAdapter()).addData(data);
				data.clear();
			}

		}
	}
}
