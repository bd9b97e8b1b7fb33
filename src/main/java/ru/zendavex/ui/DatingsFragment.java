/*
 * Runs the dating screen, where found users are shown one at a time with a photo pager and like
 * and dislike buttons. A background search fills a stack of users, and loadNextUserPhotos pops the
 * top one, merges it with any stored copy, fills the profile views and loads the full profile if
 * needed. It also preloads the profiles and avatars of the next two users. A vote clears the pager
 * and shows the next user while the like is sent in the background; if the stack is empty, the
 * vote is sent with a new search instead. The stack, the current user and the photo position are
 * saved to the instance state and restored from it.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.sebbia.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rd.PageIndicatorView;
import com.sirenapp.app.R;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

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
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.search.SearchManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.LPViewPager;

/**
 * Dating screen: shows found users one by one to like or dislike
 */
public class DatingsFragment extends BaseFragment {

    public static final String TAG = "DatingsFragment";
    private ImageButton btnNo;
    private ImageView btnNoIcon;
    private ImageButton btnYes;
    private ImageView btnYesIcon;
    private Activity context;
    private PageIndicatorView indicator;
    private Toolbar toolbar;
    /**
     * Search results waiting to be shown; the top of the stack (the last element) is the next user
     * to show, and getNextUser reads deeper entries by their distance from the top.
     */
    private Stack<OtherUser> users = new Stack<>();
    /**
     * User on screen now, set only by loadNextUserPhotos and null when the stack was empty at the
     * last pop.
     */
    private OtherUser mUser;
    /**
     * Most recent search task; vote cancels it so that an older search result cannot replace the
     * stack after a new vote.
     */
    private AsyncTask<Void, Void, Integer> loadPhotosTask;
    private SearchManager searchManager;
    /**
     * Default result of a search task, kept when the callback gets no users or only reports an
     * exception; onPostExecute then shows the try-again dialog.
     */
    private final int SEARCH_RESULT_NO_MORE_USERS = 0;
    private final int SEARCH_RESULT_HAVE_MORE_USERS = 1;
    /**
     * True while a vote is being processed
     */
    private boolean busyNow = false;
    /**
     * Orders users by ownLike in descending order.
     */
    Comparator<OtherUser> likesComparator;
    private Album mCurrAlbum;
    private PhotoViewPagerAdapter userPhotosAdapter;
    private LPViewPager pager;
    public static final int MENU_ID_SEARCH = 1;
    /**
     * Pager position to show once the current user's album is set; restored from the instance
     * state and reset to 0 on each vote.
     */
    private int savedPhotoIndex = 0;


    /**
     * Marks the fragment as a root screen of the activity's fragment stack.
     */
    public DatingsFragment() {
        super();
        isRootFragment = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, so its layout params come only from the layout
        // file itself.
        root = inflater.inflate(R.layout.fragment_datings, null);
        toolbar = root.findViewById(R.id.toolbar);

        (((UserHomeActivity) getActivity())).setSupportActionBar(toolbar);
        ((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);


        // The activity is kept so that showTryAgainDialog can inflate and build the dialog later
        // from a background task's callback.
        context = getActivity();

        UserHomeActivity.currentInflatedRoot = root;

        likesComparator = new Comparator<OtherUser>() {
            @Override
            public int compare(OtherUser lhs, OtherUser rhs) {
                // Subtraction gives a descending order, for example lhs 1 and rhs 3 gives 2, so
                // rhs comes first; it relies on the difference not overflowing int.
                return rhs.ownLike - lhs.ownLike;
            }
        };

        // The search manager is built for the signed-in account user, and the same instance is
        // handed to the settings screen so that settings changes can be seen in onBackEvent.
        searchManager = new SearchManager(LPApplication.getInstance().getAccountService().getUser());
        root.findViewById(R.id.toolbar).bringToFront();


        //init view pager
        pager = (LPViewPager) root.findViewById(R.id.otheruser_photoalbum_pag_view_image_1);
        indicator = (PageIndicatorView) root.findViewById(R.id.indicator);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The count is reset on every page change because the adapter's photos are
                // replaced for each new user.
                indicator.setCount(userPhotosAdapter.getCount());
                indicator.setSelection(pos);
                updateNumPhotoText();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // Buttons are wired before the adapter exists; their listeners only reach the adapter
        // through vote, after onCreateView has finished.
        initButtons();

        //init pager adapter
        userPhotosAdapter = new PhotoViewPagerAdapter(getActivity(), root, DatingsFragment.this, pager, 0);
        pager.setAdapter(userPhotosAdapter);

        //load dating users data
        if (savedInstanceState != null && savedInstanceState.containsKey("current_photo_index")) {
            savedPhotoIndex = savedInstanceState.getInt("current_photo_index", 0);
        }

        // Restoring puts the saved stack back, then pushes the saved current user on top, so the
        // next pop shows that same user again instead of skipping to the next one.
        if (savedInstanceState != null && savedInstanceState.containsKey("dating_users_list")) {
            users.addAll((Collection<? extends OtherUser>) savedInstanceState.getSerializable("dating_users_list"));

            if (savedInstanceState.containsKey("current_user")) {
                mUser = (OtherUser) savedInstanceState.getSerializable("current_user");
                users.push(mUser);
            }
            loadNextUserPhotos();
        } else {
            // With no saved state, a fresh search is started with only the item parameter.
            loadUsers("item=1"); //first request
        }
        // The layout is adjusted once to the configuration stored in the application object.
        onConfigurationChanged(LPApplication.currentConfig);
        LPApplication.sendFireBaseEvent("game_show", null);

        return root;
    }

    /**
     * Starts a background search with the given request parameters and, when it finishes, either
     * shows the first user or offers to change the search settings.
     */
    private void loadUsers(final String... searchRequestParams) {
        loadPhotosTask = new LPAsyncTask<Void, Void, Integer>(null) {
            int searchResult = SEARCH_RESULT_NO_MORE_USERS;

            @Override
            protected void onPreExecute() {
                // The pager is emptied and the loading stub is shown before the request, so the
                // previous user's photos are not visible while the search runs.
                userPhotosAdapter.clearPhotos();
                userPhotosAdapter.notifyDataSetChanged();
                pager.setCurrentItem(0, false);
                root.findViewById(R.id.photo_before_loading_stub).setVisibility(View.VISIBLE);
                root.findViewById(R.id.image_loader_progress_container).setVisibility(View.VISIBLE);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // searchResult is read right after searchUsers returns, so a found batch counts
                // only if onFinish has set it by then.
                searchManager.searchUsers(new IManagerUsersCallback() {

                    @Override
                    public int onFinish(List result) {
                        if (result == null || result.size() == 0) {
                            return 0;
                        }
                        // A non-empty result replaces the whole stack; an empty or null result
                        // leaves the stack as it was and the result as no more users.
                        users.clear();
                        users.addAll(result);
                        Log.e("DatingsFragment", "2 mUsers size: " + users.size());
                        int usersCountBuffer = users.size();
                        searchResult = SEARCH_RESULT_HAVE_MORE_USERS;
                        return usersCountBuffer;
                    }

                    @Override
                    public void onException(LPResponse lpResponse) {
                    }
                }, searchRequestParams);

                return searchResult;
            }

            @Override
            protected void onPostExecute(Integer searchResult) {
                super.onPostExecute(searchResult);
                // Nothing is shown if the activity is gone, if another fragment has become current
                // or if the view was destroyed while the search ran.
                if (UserHomeActivity.getInstance() == null) return;
                //check cancel
                if (!(UserHomeActivity.fragment instanceof DatingsFragment) || root == null) {
                    return;
                }

                if (searchResult == SEARCH_RESULT_NO_MORE_USERS) {
                    showTryAgainDialog();
                } else {
                    loadNextUserPhotos();
                }
            }
        }.executeInThreadPool();
    }


    /**
     * Returns the user at the given distance from the top of the stack without removing it;
     * position 0 pops the top user instead. For a stack of size 5, position 1 reads index 4, which
     * is the top, and position 2 reads index 3. A position larger than the size gives null. The
     * found user is swapped for its stored database copy when one exists with the same uid;
     * otherwise it is saved so that it has a stored row.
     */
    private OtherUser getNextUser(final int nextUserPos) {
        OtherUser nextUser = null;
        if (!users.isEmpty()) {
            OtherUser buffer;
            if (nextUserPos > 0) {
                int diff = users.size() - nextUserPos;
                if (users.size() < nextUserPos || diff < 0) return null;
                buffer = users.get(diff);
            } else {
                buffer = users.pop();
            }
            // The preload flag is read first because the database copy may be a different object,
            // and the flag is copied onto whichever object is returned.
            boolean userPreloaded = buffer.profilePreloaded;
            final OtherUser user_db = new Select()
                    .from(OtherUser.class)
                    .where("uid = ?", buffer.uid)
                    .executeSingle();
            if (user_db != null) {
                user_db.initORMData();
                nextUser = user_db;
            } else {
                buffer.save();
                nextUser = buffer;
            }
            nextUser.profilePreloaded = userPreloaded;
        }
        Log.v("TEST", "dating array size:" + users.size());
        return nextUser;
    }

    /**
     * send like or dislike for the current user and show the next one
     */
    private void vote(final String likes, final ImageView likeButtonIcon, final ImageButton likeButton, final int activeIcon, final int inactiveIcon) {
        if (mUser == null) {
            Log.e("DatingsFragment", "vote: user is null");
            return;
        }
        // busyNow stays true until completeVote's delayed reset, and while it is true the search
        // menu item will not open the settings.
        setButtonActive(likeButtonIcon, likeButton, activeIcon, true);
        busyNow = true;
        // The login is copied before mUser is replaced by loadNextUserPhotos.
        final String login = new String(mUser.login);
        savedPhotoIndex = 0;
        if (loadPhotosTask != null) {
            loadPhotosTask.cancel(true);
        }
        final int prevUserId;
        // The id of the photo shown in the pager is taken before the adapter is cleared, and 0 is
        // used when no photo is at that position; it is passed to setLike with the vote.
        final int currentPhotoIndex = pager.getCurrentItem();
        if (userPhotosAdapter.getItem(currentPhotoIndex) != null) {
            prevUserId = userPhotosAdapter.getItem(currentPhotoIndex).id;
        } else {
            prevUserId = 0;
        }
        root.findViewById(R.id.photo_before_loading_stub).setVisibility(View.VISIBLE);
        root.findViewById(R.id.bottom_sheet).setVisibility(View.GONE);
        userPhotosAdapter.clearPhotos();
        userPhotosAdapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        updateNumPhotoText();

        // When no users are left, the vote is sent as part of the next search request, with login
        // and likes parameters; otherwise the next user is shown at once and setLike runs in its
        // own task.
        if (users == null || users.size() <= 0) {
            completeVote(likeButtonIcon, likeButton, inactiveIcon);
            loadUsers("item=1", "login=" + login, "likes=" + likes); //request for like
        } else {
            completeVote(likeButtonIcon, likeButton, inactiveIcon);
            loadNextUserPhotos();
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    LPApplication.getInstance().getAccountService().setLike(login, Integer.valueOf(likes), prevUserId);
                    return null;
                }
            }.execute();
        }
        LPApplication.sendFireBaseEvent("game_show_play", null);

    }

    /**
     * Shown when a search finds no users; the positive button opens the search settings. The
     * dialog is built through the activity's state handler instead of directly.
     */
    private void showTryAgainDialog() {
        root.findViewById(R.id.image_loader_progress_container).setVisibility(View.GONE);
        final View dlgView = context.getLayoutInflater().inflate(R.layout.dialog_dating_no_more_data, null);
        ((TextView) dlgView.findViewById(R.id.no_more_data_text)).setText(LPApplication.getInstance().getString(R.string.str_dating_no_data));
        UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                        .setView(dlgView)
                        .setPositiveButton(LPApplication.getInstance().getString(R.string.str_dating_change), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                showSettings();
                            }
                        })
                        .setNegativeButton(LPApplication.getInstance().getString(R.string.str_dating_cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    /**
     * The button is reset to its inactive icon and busyNow is cleared 450 ms later on the UI
     * thread; nothing happens if the fragment is no longer attached.
     */
    private void completeVote(final ImageView likeButtonIcon, final ImageButton likeButton, final int inactiveIcon) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                busyNow = false;
                                setButtonActive(likeButtonIcon, likeButton, inactiveIcon, false);
                            }
                        }, 450);
            }
        });
    }

    /**
     * The preloads run after the pop, so positions 1 and 2 are the two users after the one now
     * shown. Photos from an already loaded main album are shown at once. The profile is fetched
     * only if it was not preloaded, and the pager is filled again when that fetch succeeds.
     */
    private void loadNextUserPhotos() {
        mUser = getNextUser(0);

        preloadNextUserPhotos(1);
        preloadNextUserPhotos(2);
        if (mUser == null) {
            Log.e("DatingsFragment", "loadUserPhotos: user is null");
            return;
        }
        ImageView stub = (ImageView) root.findViewById(R.id.stub);
        stub.setImageResource(LPApplication.getInstance().getDefaultBigPhotoStubResId(mUser));
        userPhotosAdapter.setPhotoStubResId(LPApplication.getInstance().getDefaultBigPhotoStubResId(mUser));
        setUserData();
        if (mUser.mainAlbum != null && mUser.mainAlbum.photos.size() > 0) {
            mCurrAlbum = mUser.mainAlbum;
            updateUi();
        }

        if (!mUser.profilePreloaded) {
            new LPAsyncTask<Void, Void, LPResponse>(null) {
                @Override
                protected LPResponse doInBackground(Void... params) {
                    // The fetch works on the mUser field, not a copy, so a vote made before it
                    // finishes can change which user is saved and shown.
                    LPResponse response = LPApplication.getInstance().getAccountService().loadOtherUserProfile(mUser);

                    if (response.ok) {
                        mUser.saveUser();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(LPResponse response) {
                    super.onPostExecute(response);
                    if (response.ok) {
                        mCurrAlbum = mUser.mainAlbum;
                        updateUi();
                    }
                }
            }.executeInThreadPool();
        }
    }

    /**
     * Fetches the profile of the user at the given depth in the stack, saves it and puts the
     * avatar's 640x480 image into Glide's cache, so that the user can be shown at once later. The
     * user is flagged as preloaded only when the avatar is found in the main album; without it,
     * the profile is fetched again when that user is shown.
     */
    private void preloadNextUserPhotos(final int index) {
        final OtherUser preloadUser = getNextUser(index);
        if (preloadUser != null && !preloadUser.profilePreloaded) {

            new LPAsyncTask<Void, Void, LPResponse>(null) {
                @Override
                protected LPResponse doInBackground(Void... params) {
                    LPResponse response = LPApplication.getInstance().getAccountService().loadOtherUserProfile(preloadUser);

                    if (response.ok) {
                        preloadUser.saveUser();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(LPResponse response) {
                    super.onPostExecute(response);
                    if (response.ok && DatingsFragment.this.getActivity() != null) {
                        Photo avatar = preloadUser.mainAlbum.getPhotoById(preloadUser.avatarPhotoId);
                        if (avatar != null) {
                            Glide.with(DatingsFragment.this.getActivity())
                                    .load(avatar.getImage640x480())
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .skipMemoryCache(false)
                                    .preload();
                            preloadUser.profilePreloaded = true;
                        }
                    }
                }
            }.executeInThreadPool();
        } else {
            Log.e("TEST", "loadUserPhotos: user is null or preloaded");
            return;
        }
    }

    /**
     * Hides the page indicator when the adapter has fewer than two photos; with two or more, its
     * visibility is left as it was.
     */
    private void updateNumPhotoText() {
        pager.getCurrentItem();
        int count = userPhotosAdapter.getCount();
        if (count == 0) {
            indicator.setVisibility(View.GONE);
        } else if (count < 2) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the pager from mCurrAlbum with the avatar photo id and moves to savedPhotoIndex; the
     * adapter is notified here only when setPhotos returns false.
     */
    private void updateUi() {
        if (root == null) return;
        if (mCurrAlbum == null) {
            Log.e("DatingsFragment", "updateUi: album is null");
            return;
        }
        root.findViewById(R.id.photo_before_loading_stub).setVisibility(View.GONE);

        Log.e("DatingsFragment", "updateUi: mCurrAlbum.photos.size() " + mCurrAlbum.photos.size());
        if (!userPhotosAdapter.setPhotos(mCurrAlbum, mUser.avatarPhotoId)) {
            userPhotosAdapter.notifyDataSetChanged();
        }
        pager.setCurrentItem(savedPhotoIndex, false);
        updateNumPhotoText();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Fills the bottom sheet from mUser: name and age, status, zodiac sign, location and the meet
     * block text. Each part is hidden when it is empty.
     */
    private void setUserData() {
        if (getActivity() == null || !isAdded()) return;

        String name = "имя неизвестно";
        if (mUser.name != null) {
            // For example, a name of " Anna " with age 25 gives "Anna, 25".
            name = mUser.name.trim() + ", " + mUser.age;
        }

        ((TextView) root.findViewById(R.id.action_bar_user_name_status_row)).setText(name);

        TextView status = (TextView) root.findViewById(R.id.otheruser_photoalbum_fullscreen_tv_status);
        CharSequence statusWithoutNewLines = mUser.getStatus();

        if (!TextUtils.isEmpty(statusWithoutNewLines)) {
            status.setText(mUser.getStatus());
            root.findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
            root.findViewById(R.id.status_divider).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.status_layout).setVisibility(View.GONE);
            root.findViewById(R.id.status_divider).setVisibility(View.GONE);
        }

        root.findViewById(R.id.bottom_sheet).setVisibility(View.VISIBLE);
        ImageView zodiac = (ImageView) root.findViewById(R.id.profile_header_zodiac);
        TextView zodiacName = (TextView) root.findViewById(R.id.profile_header_zodiac_text);
        // A zodiac value of 0 or less hides the sign with INVISIBLE, so it keeps its space in the
        // layout.
        if (mUser.zodiac > 0) {
            zodiacName.setText(mUser.getZodiacName());
            zodiac.setImageResource(mUser.getZodiacResId());
            zodiacName.setVisibility(View.VISIBLE);
            zodiac.setVisibility(View.VISIBLE);
        } else {
            zodiacName.setVisibility(View.INVISIBLE);
            zodiac.setVisibility(View.INVISIBLE);
        }

        TextView location = (TextView) root.findViewById(R.id.location);

        String locationName = mUser.getLocationName(LPApplication.getInstance());
        if (!TextUtils.isEmpty(locationName)) {
            root.findViewById(R.id.location).setVisibility(View.VISIBLE);
            location.setText(locationName);
        } else {
            root.findViewById(R.id.location).setVisibility(View.GONE);
        }
        getActivity().supportInvalidateOptionsMenu();
        TextView mMeet = (TextView) root.findViewById(R.id.meet_block);
        String meetInfo = getMeetInfo();
        if (!TextUtils.isEmpty(meetInfo)) {
            root.findViewById(R.id.meet_divider).setVisibility(View.VISIBLE);
            root.findViewById(R.id.meet_layout).setVisibility(View.VISIBLE);
            mMeet.setText(meetInfo);
        } else {
            root.findViewById(R.id.meet_divider).setVisibility(View.GONE);
            root.findViewById(R.id.meet_layout).setVisibility(View.GONE);
        }
        // The sheet callback is set again for each user shown, and the new callback takes the
        // place of the old one.
        checkPositionBottomSheet();
    }

    /**
     * Builds the sentence for the "meet" block from four attributes: m_pol, m_bage, m_tage and
     * m_purp. Each attribute is formatted with the profile block definition from ProfileManager.
     * Attributes without a definition are skipped. If the whole block has no definition, an error
     * event is sent for each attribute. Returns null when the user has no meet block.
     */
    private String getMeetInfo() {
        UserBlock userBlock = mUser.getBlocksMap().get("meet");
        if (userBlock != null) {
            List<UserBlockAttr> blockAttrs = userBlock.getListAttr();
            String m_pol = "";
            String m_purp = "";
            String m_bage = "";
            String m_tage = "";
            String result = "";
            for (final UserBlockAttr blockAttr : blockAttrs) {
                ProfileBlock profileBlock = ProfileManager.getBlocks().get(userBlock.name);
                if (profileBlock != null) {

                    ProfileAttrAbstract profileAttrAbstract = profileBlock.getElements().get(blockAttr.name);
                    if (profileAttrAbstract == null) {
                        continue;
                    }
                    // The display value goes through the attribute's format string only when that
                    // format is non-empty; otherwise the plain converted value is used.
                    BlocksAdapter.BlockAttribut blockAttribut = new BlocksAdapter.BlockAttribut(
                            userBlock,
                            blockAttr,
                            ProfileManager.getBlocks().get(userBlock.name).getElements().get(blockAttr.name).description,
                            profileAttrAbstract.format != null && profileAttrAbstract.format.length() > 0 ? String.format(profileAttrAbstract.format, profileAttrAbstract.convertValueToString(mUser, blockAttr)) : profileAttrAbstract.convertValueToString(mUser, blockAttr),
                            null,
                            null);

                    for (int i = 0; i < blockAttrs.size(); i++) {
                        if (blockAttr.name.equals("m_pol")) {
                            m_pol = blockAttribut.value;
                            m_pol = m_pol.replace(getString(R.string.str_man_for_replace), getString(R.string.str_man_replacement));
                            m_pol = m_pol.replace(getString(R.string.str_women_for_replace), getString(R.string.str_women_replacement));
                        } else if (blockAttr.name.equals("m_bage")) {
                            m_bage = blockAttribut.value;
                        } else if (blockAttr.name.equals("m_tage")) {
                            m_tage = blockAttribut.value;
                        } else if (blockAttr.name.equals("m_purp")) {
                            // The purpose is used only when its raw value is non-empty and not
                            // zero.
                            if (!TextUtils.isEmpty(blockAttr.getValue()) && Integer.parseInt(blockAttr.getValue()) != 0) {
                                m_purp = blockAttribut.value;
                            }
                        }
                    }
                } else {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("user", mUser != null ? String.valueOf(mUser.uid) : null);
                        bundle.putString("userMeetBlock", userBlock != null ? userBlock.name : "-");
                        LPApplication.sendFireBaseEvent("DATING ERR", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String userProfile = "";
            // The template is chosen from which ages are present, and m_pol is required for any of
            // them. For example, m_pol set with m_bage "18" and an empty m_tage gives the "from"
            // template; with neither age it gives the "low" template.
            if (m_pol != null && m_pol.trim().length() > 0) {
                if (m_bage != null && m_bage.trim().length() > 0) {
                    if (m_tage != null && m_tage.trim().length() > 0) {
                        userProfile = getString(R.string.str_other_user_profile_look_for_value_full, m_pol, m_bage.trim(), m_tage.trim());
                    } else {
                        userProfile = getString(R.string.str_other_user_profile_look_for_value_from, m_pol, m_bage.trim());
                    }
                } else {
                    if (m_tage != null && m_tage.trim().length() > 0) {
                        userProfile = getString(R.string.str_other_user_profile_look_for_value_to, m_pol, m_tage.trim());
                    } else {
                        userProfile = getString(R.string.str_other_user_profile_look_for_value_low, m_pol);
                    }
                }
            }

            // The meet prefix is always added, so the result is never empty once the block exists.
            // The profile part and the purpose are lowercased and joined with spaces.
            result = getString(R.string.str_other_user_profile_meet);
            userProfile += " ";
            userProfile += m_purp.length() > 0 ? m_purp : "";
            String text = userProfile.toLowerCase();
            result += " ";
            result += text;
            return result;
        }
        return null;
    }

    /**
     * Rotates the arrow to 180 degrees when the sheet is expanded and back to 0 when it is
     * collapsed; other states leave it as it is.
     */
    private void checkPositionBottomSheet() {
        BottomSheetBehavior<View> mBottomSheet = BottomSheetBehavior.from(root.findViewById(R.id.bottom_sheet));
        mBottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Log.d("Main", "onSlide = " + newState);
                ImageView arrowImageView = root.findViewById(R.id.ic_arrow);
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    arrowImageView.setRotation(180);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    arrowImageView.setRotation(0);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Log.d("Main", "onSlide = " + slideOffset);
            }
        });
    }

    /**
     * Only the button's image is set from the given drawable id.
     */
    private void setButtonActive(ImageView view, ImageButton userAction, int imgUrl, boolean active) {
        if (userAction != null) {
            userAction.setImageResource(imgUrl);
        }
    }

    /**
     * Sets width and height to the same size for each ImageButton under the container, searching
     * nested view groups recursively.
     */
    private void setButtonSize(final ViewGroup container, final int size) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof ImageButton) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.width = size;
                params.height = size;
                v.setLayoutParams(params);
            } else if (v instanceof ViewGroup) {
                setButtonSize((ViewGroup) v, size);
            }
        }
    }

    @Override
    public void cleanUp() {

    }

    /**
     * isSearchSettingsUpdated is reset before the settings screen opens, so onBackEvent only
     * reloads users when the settings change during this visit.
     */
    private void showSettings() {
        if (getActivity() == null) return;
        SearchSettingsFragment fragment = new SearchSettingsFragment();
        fragment.setSearchManager(searchManager);
        searchManager.isSearchSettingsUpdated = false;
        UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.SearchSettingsFragment", false);
    }

    /**
     * Create menu items for fragment
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is added only while the navigation drawer is closed.
        if (getActivity() != null && !UserHomeActivity.getInstance().isDrawerIsOpened()) {
            menu.add(0, MENU_ID_SEARCH, 0, getString(R.string.str_action_bar_menu_title_search)).setIcon(R.drawable.action_bar_search_icon).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Action bar menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_SEARCH) {
            // The click is ignored while a vote is in progress, and item clicks are blocked once
            // the settings screen is opening, so it cannot be opened twice.
            if (isAllowItemClick() && !busyNow) {
                setAllowItemClick(false);
                showSettings();
            }
            return true;
        }
        return false;

    }

    /**
     * The toolbar of the activity is hidden while this screen is shown; onPause shows it again.
     */
    @Override
    public String getActionBarTitle() {
        ((UserHomeActivity) getActivity()).hideToolbar();
        return null;
    }

    private void initButtons() {
        root.findViewById(R.id.complains).setVisibility(View.GONE);
        root.findViewById(R.id.btn_open_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null && isAllowItemClick()) {
                    OtherUserProfileFragment fragment = new OtherUserProfileFragment();
                    fragment.setUser(mUser);
                    // Mode 3 is passed to the profile screen as set by this screen.
                    fragment.setMode(3);
                    UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.OtherUserProfileFragment", false);
                    setAllowItemClick(false);
                }
            }
        });

        btnYes = (ImageButton) root.findViewById(R.id.otheruser_photoalbum_fullscreen_btn_like);
        setButtonActive(btnYesIcon, btnYes, R.drawable.ic_like, false);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllowItemClick()) {
                    vote("1", btnYesIcon, btnYes, R.drawable.ic_like_activ, R.drawable.ic_like);
                    setAllowItemClick(false);
                }
            }
        });

        btnNo = (ImageButton) root.findViewById(R.id.dislike);
        setButtonActive(btnNoIcon, btnNo, R.drawable.ic_dislike, false);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllowItemClick()) {
                    vote("2", btnNoIcon, btnNo, R.drawable.ic_dislike_activ, R.drawable.ic_dislike);
                    setAllowItemClick();
                }
            }
        });
    }


    /**
     * The current user is saved only when it has a stored id. The stack is saved only when it is
     * non-empty, and the pager position is saved as well; onCreateView reads the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save current user
        if (mUser != null && mUser.getId() != null && users != null) {
            outState.putSerializable("current_user", mUser);
        }

        //save user list
        if (users != null && users.size() > 0) {
            outState.putSerializable("dating_users_list", users);
        }

        //save current photo pos
        if (pager != null) {
            outState.putInt("current_photo_index", pager.getCurrentItem());
        }
    }

    @Override
    public void onBackEvent() {
        // Coming back from the settings screen clears the stack and searches again, but only when
        // the settings were changed. The bottom sheet is hidden in both cases.
        if ("ru.zendavex.ui.SearchSettingsFragment".equals(previousFragmentTAG)) {
            if (searchManager.isSearchSettingsUpdated) {
                if (users != null) {
                    users.clear();
                }
                userPhotosAdapter.clearPhotos();
                userPhotosAdapter.notifyDataSetChanged();
                loadUsers("item=1"); //request after settings
            }
            root.findViewById(R.id.bottom_sheet).setVisibility(View.GONE);

        }
        //reapply current configuration
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onConfigurationChanged(LPApplication.getInstance().currentConfig);
            }
        }, 150);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((UserHomeActivity) getActivity()).showToolbar();
    }
}
