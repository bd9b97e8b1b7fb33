/*
 * Navigation goes through addFragment. It defers itself while state is saved and otherwise calls
 * showFragment, which keeps backFragments in step with the FragmentManager back stack;
 * onBackPressed pops both together. The resume callback and applyChrome match the static fragment,
 * the toolbar, the drawer lock and the bottom menu to whatever sits in home_content. Long polling
 * updates arrive in update() as JSON and change the counters, the open chat and the gallery. Push
 * tokens come from a local broadcast, from preferences and from Firebase. onDestroy always
 * releases the listeners, and releases the session's static state only when the activity is
 * finishing.
 */
package ru.zendavex.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.sebbia.query.Select;
import com.activeandroid.sebbia.query.Update;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sirenapp.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.backend.LongPollingObservable;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.Constants;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.manager.search.SearchManager;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment;
import ru.zendavex.ui.billing.trial.TrialVipFragment;
import ru.zendavex.utill.FireBaseRemoteConfigHelper;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPPopupWindow;
import ru.zendavex.utill.Settings;
import ru.zendavex.utill.StateHandler;

/**
 * The main screen of a signed-in user. It hosts every content fragment (one at a time, with a back
 * stack), the drawer and the bottom menu that open the main screens, the counters of new events
 * fed by long polling, and the popups the fragments ask for. The running instance is static, so
 * fragments, adapters and services reach it through getInstance().
 */
public class UserHomeActivity extends BaseActivity implements Observer {

    /**
     * Log tag for the long polling and push token failures logged in this class.
     */
    private static final String TAG = "UserHomeActivity";

    // Tags of the main screens; NewMessagesFragment is looked up by MESSAGES_TAG.
    public static final String SEARCH_TAG = "ru.zendavex.ui.SearchFragment";
    public static final String DATINGS_TAG = "ru.zendavex.ui.DatingsFragment";
    public static final String MESSAGES_TAG = "ru.zendavex.ui.NewMessagesFragment";
    public static final String GEO_CHATS_TAG = "ru.zendavex.ui.GeoChatFragment";
    public static final String SYMPATHY_TAG = "ru.zendavex.ui.SympathyFragment";
    public static final String VIEWS_TAG = "ru.zendavex.ui.ViewsFragment";
    public static final String MY_PROFILE_TAG = "ru.zendavex.ui.MyProfileFragment";
    public static final String KARMA_TAG = "ru.zendavex.ui.MyKarmaProfileFragment";
    public static final String STICKERS_TAG = "ru.zendavex.ui.StickerSetFragment";
    public static final String WALLET_TAG = "ru.zendavex.ui.WalletFragment";
    public static final String SETTINGS_TAG = "ru.zendavex.ui.EditMyProfileFragment";

    /** sendPendingMessages type of the unsent geo chat messages. */
    public static final int PENDING_GEO_CHAT_MESSAGES = 2;

    /**
     * Set in onCreate and onResume. onDestroy clears it only while it still points to this
     * activity, so an older instance being destroyed never clears a newer one.
     */
    private static UserHomeActivity instance;

    /** Root view of the content fragment on screen; snackbars attach to it. */
    public static View currentInflatedRoot;
    /** The content fragment on screen. */
    public static BaseFragment fragment;
    /**
     * Static so that other code can reach the bottom menu. onDestroy clears it together with
     * instance.
     */
    public static View bottomMenuView;

    // Counters of new messages, views, likes and geo chat messages shown on the bottom menu.
    public static int newmess;
    /**
     * The counters are static, so they outlive a recreation. onCreate reseeds them from the stored
     * User, update() overwrites them, and cleanUp sets them to zero.
     */
    public static int newviews;
    public static int newsymp;
    public static int newgeochatmess;

    /** Held while a sent message is swapped for the server's copy. */
    public static final Object sendMessageLock = new Object();

    /**
     * addFragment queues its transaction here while state is saved. onResume and onPause pass the
     * lifecycle on to this handler.
     */
    public final StateHandler stateHandler = new StateHandler();
    /**
     * Created once in onCreate. An AsyncTask can execute only once, so the logout dialog starts it
     * only while it is PENDING, and a second confirmation does nothing.
     */
    public LPAsyncTask<Void, Void, LPResponse> logoutTask;
    public FrameLayout frame;
    /**
     * volatile, so a token written here is seen by other threads that read it.
     */
    public volatile String pushRegistrationToken;
    /**
     * Set in sendPendingMessages and cleared in the worker's finally block. volatile makes that
     * clear visible to the thread that checks the flag next.
     */
    public volatile boolean sendPendingInProgress = false;
    /** A geo chat invitation not confirmed yet. */
    public GeoChat inviteGeochat;
    /** Faces of the search gallery. */
    public ArrayList<OtherUser> galleryPeopleList = new ArrayList<>();
    /** The last message refused for want of premium; sent again once premium is bought. */
    public ChatMessage adSupportedMessage;

    /**
     * LPDrawer is given this activity and the content frame in onCreate, and is handed to the
     * application too.
     */
    private LPDrawer drawerLayout;
    private Toolbar toolbar;
    private View loadingView;
    private TextView messagesBadge;
    private TextView geoChatsBadge;
    private TextView sympathyBadge;
    private TextView viewsBadge;
    private DrawerArrowDrawable drawerIcon;
    /**
     * Tag of the content fragment. showFragment passes it on as the next fragment's
     * previousFragmentTAG.
     */
    private String currentTag;
    /** Content fragments under the one on screen, in back stack order. */
    private final ArrayList<BaseFragment> backFragments = new ArrayList<>();
    /**
     * Set while the captcha popup is up, and cleared by the popup's dismiss listener.
     */
    private boolean captchaIsShowingNow = false;
    /** The status the server has; saveProfileSync sends the user's status when it differs. */
    private String savedStatus;
    /**
     * Non-null only while registered. releaseListeners unregisters it once and sets it back to
     * null.
     */
    private BroadcastReceiver pushTokenReceiver;
    /**
     * Records the observer registration, so repeated releaseListeners calls remove it only once.
     * On logout, cleanUp runs first and then onDestroy runs cleanUp again.
     */
    private boolean observing = false;

    /**
     * Catches fragments that the FragmentManager brings back by itself, such as on restore or
     * after a pop. Those never pass through showFragment, and without this callback fragment,
     * currentTag, the title and the badges would go stale.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // Fragments shown with DialogFragment.show have no container id, so a dialog never
            // becomes the content fragment.
            if (f instanceof BaseFragment && f.getId() == R.id.home_content) {
                fragment = (BaseFragment) f;
                currentTag = f.getTag();
                updateTitle();
                updateBottomMenuEventsIndicators();
            }
        }
    };

    public static UserHomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: fragments restored by super.onCreate reach this screen through it.
        instance = this;
        // fragment is static, so a previous instance may have left one behind. It is cleared
        // before super.onCreate restores the fragments.
        fragment = null;
        super.onCreate(savedInstanceState);
        LPApplication app = LPApplication.getInstance();
        app.setUserHomeActivity(this);

        // The toolbar of this layout (or a fragment's own) is the action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before setContentView, because the window refuses
        // feature requests once content is set.
        setContentView(R.layout.activity_user_home);

        drawerLayout = (LPDrawer) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        frame = (FrameLayout) findViewById(R.id.home_content);
        loadingView = findViewById(R.id.home_loading);
        bottomMenuView = findViewById(R.id.home_bottom_menu);
        messagesBadge = (TextView) findViewById(R.id.home_badge_messages);
        geoChatsBadge = (TextView) findViewById(R.id.home_badge_geo_chats);
        sympathyBadge = (TextView) findViewById(R.id.home_badge_sympathy);
        viewsBadge = (TextView) findViewById(R.id.home_badge_views);

        // Built once and reused by applyChrome as the navigation icon of every root fragment.
        drawerIcon = new DrawerArrowDrawable(this);
        drawerIcon.setColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        drawerLayout.setActivity(this);
        drawerLayout.setFrame(frame);
        // Invalidating the options menu on open and close makes onCreateOptionsMenu ask the
        // content fragment again.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        });
        app.setDrawerLayout(drawerLayout);
        // Must run after setContentView, because it looks up every menu entry in this layout.
        initMenus();

        logoutTask = createLogoutTask();

        // Seeds the counters from the stored user so the badges show something before the first
        // long polling update. With no user, the counters keep their current static values.
        User user = app.getAccountService().getUser();
        if (user != null) {
            savedStatus = user.status;
            newmess = user.newMessagesCount;
            newsymp = user.newLikesCount;
            newviews = user.lookTotalCount;
            newgeochatmess = user.newGeoMessagesCount;
        }

        // false means only fragments of this activity's own FragmentManager are tracked, not
        // fragments nested inside them.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);

        // observing records this registration so releaseListeners can remove it.
        app.getLongPollingObservable().addObserver(this);
        observing = true;
        app.startLongPollingClientService();
        registerPushTokenReceiver();

        // After recreation the FragmentManager has already put the content fragment back, so it is
        // adopted instead of opening Search. backFragments starts empty in that case. A fresh
        // start opens Search as the root and then routes the launch intent on top of it.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.home_content);
        if (savedInstanceState != null && restored instanceof BaseFragment) {
            fragment = (BaseFragment) restored;
            currentTag = restored.getTag();
            applyChrome(fragment);
        } else {
            openMainFragment(new SearchFragment(), SEARCH_TAG);
            routeIntent(getIntent());
        }

        // The gallery is fetched on every creation. showGallery hands it to Search only if Search
        // is the content by the time the answer comes.
        loadGallery();
        updateBottomMenuEventsIndicators();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras rather than the launch ones.
        setIntent(intent);
        routeIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again here, so that of two living instances the resumed one is the one other code
        // reaches.
        instance = this;
        stateHandler.resume(this);
        updateBottomMenuEventsIndicators();
    }

    @Override
    protected void onPause() {
        stateHandler.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // isFinishing tells leaving apart from recreation. On a configuration change only the
        // listeners are dropped, and the counters, the static views and the polling stay for the
        // new instance.
        if (isFinishing()) {
            cleanUp();
        } else {
            releaseListeners();
        }
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        // The static references are cleared only while they belong to this instance.
        if (instance == this) {
            instance = null;
            bottomMenuView = null;
        }
        super.onDestroy();
    }

    /**
     * Releases what the screen holds for the session: long polling, listeners, the counters and
     * the static references. The instance itself stays reachable until onDestroy.
     */
    public void cleanUp() {
        // Listeners are always released. The session state is touched only while this is the
        // current instance.
        LPApplication app = LPApplication.getInstance();
        releaseListeners();
        if (instance != this) {
            // A newer home screen (started with CLEAR_TASK) already owns the session state.
            return;
        }
        // Stops polling and detaches this screen and its drawer from the application before the
        // static state is reset.
        app.stopLongPollingClientService();
        app.setUserHomeActivity(null);
        app.setDrawerLayout(null);
        newmess = 0;
        newviews = 0;
        newsymp = 0;
        newgeochatmess = 0;
        galleryPeopleList.clear();
        inviteGeochat = null;
        adSupportedMessage = null;
        // The content fragment is cleaned up and forgotten. currentInflatedRoot is cleared with
        // it, so nothing keeps its views alive.
        if (fragment != null) {
            fragment.cleanUp();
        }
        fragment = null;
        currentInflatedRoot = null;
    }

    /**
     * Safe to call more than once: the flag and the null check make every later call do nothing.
     */
    private void releaseListeners() {
        if (observing) {
            LPApplication.getInstance().getLongPollingObservable().deleteObserver(this);
            observing = false;
        }
        if (pushTokenReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushTokenReceiver);
            pushTokenReceiver = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Fragments

    public static void addFragment(Fragment newFragment, String tag) {
        // Same as the three-argument form with replaceCurrent false.
        addFragment(newFragment, tag, false);
    }

    /**
     * Shows newFragment in place of the content fragment. A root fragment (see
     * BaseFragment.isRootFragment) starts a new back stack; any other goes on top of the current
     * one, or takes its place in the back stack when replaceCurrent is set. A DialogFragment is
     * shown as a dialog over the content.
     */
    public static void addFragment(final Fragment newFragment, final String tag, final boolean replaceCurrent) {
        // Works on whichever instance is current. With no home screen, or a null fragment, the
        // call is dropped.
        final UserHomeActivity activity = instance;
        if (activity == null || newFragment == null) {
            return;
        }
        if (activity.getSupportFragmentManager().isStateSaved()) {
            // After onSaveInstanceState no transaction may run; it runs once the screen resumes.
            activity.stateHandler.run(new Runnable() {
                @Override
                public void run() {
                    addFragment(newFragment, tag, replaceCurrent);
                }
            });
            return;
        }
        // By this point the state is not saved, so showFragment's commit runs normally.
        activity.showFragment(newFragment, tag, replaceCurrent);
    }

    /**
     * Example: Search, a root, is on screen and Profile, not a root, opens. Search goes into
     * backFragments and the back stack has one entry. Chat then opens with replaceCurrent: the
     * Profile entry is popped, Chat is added under its own tag, Profile is cleaned up, and
     * backFragments stays [Search]. Opening Messages as a root then pops every entry, cleans up
     * Search and Chat, and empties backFragments.
     */
    private void showFragment(Fragment newFragment, String tag, boolean replaceCurrent) {
        FragmentManager fm = getSupportFragmentManager();
        // A DialogFragment leaves fragment, currentTag and the back stack untouched.
        if (newFragment instanceof DialogFragment) {
            ((DialogFragment) newFragment).show(fm, tag);
            return;
        }
        // closing is whatever was on screen before this call. It is either kept in backFragments
        // or cleaned up after the commit.
        BaseFragment closing = fragment;
        List<BaseFragment> discarded = new ArrayList<>();
        // Only a BaseFragment can be a root. Any other Fragment always goes onto the back stack.
        boolean root = newFragment instanceof BaseFragment && ((BaseFragment) newFragment).isRootFragment;

        FragmentTransaction transaction = fm.beginTransaction().setReorderingAllowed(true);
        if (root) {
            // Pops every entry, so a new root has no history under it.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            discarded.addAll(backFragments);
            backFragments.clear();
            transaction.replace(R.id.home_content, newFragment, tag);
            if (closing != null) discarded.add(closing);
        } else if (replaceCurrent) {
            // With back stack history, the current entry is popped and the new fragment takes its
            // place in the stack. With none, the root itself is replaced without an entry, so back
            // does not return to it.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                transaction.replace(R.id.home_content, newFragment, tag).addToBackStack(tag);
            } else {
                transaction.replace(R.id.home_content, newFragment, tag);
            }
            if (closing != null) discarded.add(closing);
        } else {
            // The fragment being covered is kept, in order, so onBackPressed can take the last one
            // as the fragment a pop reveals.
            if (closing != null) backFragments.add(closing);
            transaction.replace(R.id.home_content, newFragment, tag).addToBackStack(tag);
        }
        // The commit is asynchronous, so the lines below run before the new fragment is attached.
        // updateTitle waits for the resume callback, because it needs isAdded.
        transaction.commitAllowingStateLoss();

        // Cleanup comes after the commit is queued. The guard skips an object that is being shown
        // again.
        for (BaseFragment f : discarded) {
            if (f != newFragment) f.cleanUp();
        }

        // The new fragment learns the tag of the screen being left, even when that screen was just
        // discarded.
        String previousTag = currentTag;
        currentTag = tag;
        if (newFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) newFragment;
            baseFragment.previousFragmentTAG = previousTag;
            fragment = baseFragment;
            applyChrome(baseFragment);
            // This class only ever turns the loading view on. setFragmentIsLoading is public so
            // that it can be turned off from outside.
            setFragmentIsLoading(true);
            baseFragment.onInitEvent();
        }
    }

    /** Opens a main screen from the drawer or the bottom menu: it becomes the new root. */
    private void openMainFragment(BaseFragment mainFragment, String tag) {
        // An open drawer closes before the screen changes, so the drawer does not stay over the
        // new screen.
        if (isDrawerIsOpened()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Setting the flag before addFragment makes showFragment reset the back stack for this
        // screen.
        mainFragment.isRootFragment = true;
        addFragment(mainFragment, tag, false);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerIsOpened()) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (LPApplication.popupWindowInProgress && LPApplication.currentPopupWindow != null) {
            LPApplication.currentPopupWindow.dismiss();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate throws after onSaveInstanceState, so back is ignored until the
        // state is live again.
        if (fm.isStateSaved()) {
            return;
        }
        // The order of checks is: drawer, popup window, saved state, back stack, then Search as
        // the last stop.
        if (fm.getBackStackEntryCount() > 0) {
            BaseFragment closing = fragment;
            String closingTag = currentTag;
            // backFragments mirrors the back stack, so its last entry is the fragment the pop will
            // reveal. After recreation the list may be empty, and revealed is then null.
            BaseFragment revealed = backFragments.isEmpty() ? null : backFragments.remove(backFragments.size() - 1);
            if (revealed != null) {
                // The chrome is set before the fragment comes back, so that its own toolbar
                // set-up wins.
                fragment = revealed;
                applyChrome(revealed);
            }
            // The pop is immediate, so findFragmentById below already sees the fragment that came
            // back.
            fm.popBackStackImmediate();
            if (closing != null) {
                closing.cleanUp();
            }
            // The FragmentManager is the final word on what is shown. The fields are set from it
            // whether or not the guess from backFragments was right.
            Fragment shown = fm.findFragmentById(R.id.home_content);
            if (shown instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) shown;
                // applyChrome runs again only when the fragment that came back differs from the
                // expected one, for example after recreation.
                if (baseFragment != revealed) {
                    applyChrome(baseFragment);
                }
                fragment = baseFragment;
                currentTag = shown.getTag();
                baseFragment.previousFragmentTAG = closingTag;
                baseFragment.onBackEvent();
                updateTitle();
            }
            return;
        }
        // Back on any root other than Search goes to Search first. For example, Messages, then
        // back, shows Search, and back again closes the activity.
        if (!(fragment instanceof SearchFragment)) {
            openMainFragment(new SearchFragment(), SEARCH_TAG);
            return;
        }
        // Only reached on Search with an empty back stack, so the activity closes.
        super.onBackPressed();
    }

    /**
     * Puts this screen's toolbar back as the action bar: the drawer toggle for a root fragment, a
     * back arrow otherwise; the bottom menu is shown only under a root fragment.
     */
    private void applyChrome(BaseFragment f) {
        // A null fragment counts as a root, so the drawer and the bottom menu stay usable with no
        // content.
        final boolean root = f == null || f.isRootFragment;
        // Taken back as the action bar, because a fragment may have installed its own toolbar in
        // its place.
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowTitleEnabled(true);
        }
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_back_white);
        toolbar.setNavigationIcon(root ? drawerIcon : backIcon);
        // The listener is replaced on every call, so the navigation button follows the root flag
        // of the current fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(root);
            }
        });
        // Pushed screens lock the drawer closed, so a swipe cannot open it over them.
        drawerLayout.setDrawerLockMode(root ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (bottomMenuView != null) {
            bottomMenuView.setVisibility(root ? View.VISIBLE : View.GONE);
        }
    }

    private void onNavigationClick(boolean root) {
        if (!root) {
            onBackPressed();
        } else if (isDrawerIsOpened()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void updateTitle() {
        // A fragment that is not yet added is skipped. The resume callback calls this again once
        // it is.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // Fragments with a toolbar of their own hide this one while answering.
        String title = fragment.getActionBarTitle();
        // A null title leaves the previous title on the bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && title != null) {
            actionBar.setTitle(title);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /** Makes this screen's toolbar the action bar again after a fragment used its own. */
    public void setDefaultToolbar() {
        applyChrome(fragment);
        updateTitle();
    }

    public boolean isDrawerIsOpened() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void setFragmentIsLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from the content fragment every time it is invalidated. With no
        // attached fragment the menu stays empty.
        menu.clear();
        if (fragment != null && fragment.isAdded()) {
            fragment.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment gets the first chance. android.R.id.home is the action bar's navigation
        // button.
        if (fragment != null && fragment.isAdded() && fragment.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onNavigationClick(fragment == null || fragment.isRootFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initMenus() {
        // One listener serves the bottom menu and the drawer, and onMenuEntry tells the entries
        // apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuEntry(v.getId());
            }
        };
        // Every id must exist in the activity_user_home layout, because the result of findViewById
        // is used without a check.
        int[] entries = {R.id.home_bottom_search, R.id.home_bottom_messages, R.id.home_bottom_geo_chats,
                R.id.home_bottom_sympathy, R.id.home_bottom_views, R.id.home_bottom_my_profile,
                R.id.home_drawer_search, R.id.home_drawer_datings, R.id.home_drawer_messages,
                R.id.home_drawer_geo_chats, R.id.home_drawer_sympathy, R.id.home_drawer_views,
                R.id.home_drawer_my_profile, R.id.home_drawer_karma, R.id.home_drawer_stickers,
                R.id.home_drawer_wallet, R.id.home_drawer_settings, R.id.home_drawer_logout};
        for (int id : entries) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    private void onMenuEntry(int id) {
        // Every main entry builds a new fragment instance and opens it as a new root, even when
        // the same screen is already shown.
        if (id == R.id.home_bottom_search || id == R.id.home_drawer_search) {
            openMainFragment(new SearchFragment(), SEARCH_TAG);
        } else if (id == R.id.home_drawer_datings) {
            openMainFragment(new DatingsFragment(), DATINGS_TAG);
        } else if (id == R.id.home_bottom_messages || id == R.id.home_drawer_messages) {
            openMainFragment(new NewMessagesFragment(), MESSAGES_TAG);
        } else if (id == R.id.home_bottom_geo_chats || id == R.id.home_drawer_geo_chats) {
            openMainFragment(new GeoChatFragment(), GEO_CHATS_TAG);
        } else if (id == R.id.home_bottom_sympathy || id == R.id.home_drawer_sympathy) {
            openMainFragment(new SympathyFragment(), SYMPATHY_TAG);
        } else if (id == R.id.home_bottom_views || id == R.id.home_drawer_views) {
            openMainFragment(new ViewsFragment(), VIEWS_TAG);
        } else if (id == R.id.home_bottom_my_profile || id == R.id.home_drawer_my_profile) {
            openMainFragment(new MyProfileFragment(), MY_PROFILE_TAG);
        } else if (id == R.id.home_drawer_karma) {
            openMainFragment(new MyKarmaProfileFragment(), KARMA_TAG);
        } else if (id == R.id.home_drawer_stickers) {
            openMainFragment(new StickerSetFragment(), STICKERS_TAG);
        } else if (id == R.id.home_drawer_wallet) {
            openMainFragment(new WalletFragment(), WALLET_TAG);
        } else if (id == R.id.home_drawer_settings) {
            openMainFragment(new ProfileSettingsFragment(), SETTINGS_TAG);
        } else if (id == R.id.home_drawer_logout) {
            // Logout returns before the page view count below, so it never counts as a page view.
            drawerLayout.closeDrawer(GravityCompat.START);
            new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setMessage(R.string.str_really_exit)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A second yes while logout runs, or after it has finished, does
                            // nothing.
                            if (logoutTask.getStatus() == android.os.AsyncTask.Status.PENDING) {
                                logoutTask.executeInThreadPool();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return;
        }
        // A page view: every Nth (remote config) a user without premium is offered the trial, else premium.
        FireBaseRemoteConfigHelper.increasePageViewCounts();
        // With no stored user the check treats the user as lacking premium. The trial is tried
        // first, so one tap offers at most one promo.
        User user = LPApplication.getInstance().getAccountService().getUser();
        boolean premium = user != null && user.isStar;
        if (FireBaseRemoteConfigHelper.canShowTrialPromo(premium)) {
            addFragment(new TrialVipFragment(), TrialVipFragment.class.getCanonicalName(), false);
        } else if (FireBaseRemoteConfigHelper.canShowPremiumPromo(premium)) {
            addFragment(new BuyPremiumDialogFragment(), null);
        }
    }

    /** Shows the counters of new events on the bottom menu. */
    public void updateBottomMenuEventsIndicators() {
        setBadge(messagesBadge, newmess);
        setBadge(geoChatsBadge, newgeochatmess);
        setBadge(sympathyBadge, newsymp);
        setBadge(viewsBadge, newviews);
    }

    /**
     * Example: 0 or a negative count hides the badge, 7 shows "7", and 150 shows "99+". A badge
     * not found in the layout is skipped.
     */
    private static void setBadge(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Intents: deep links and pushes

    /**
     * Opens the screen that the "deeplink" extra (built by SplashActivity) or the push type names,
     * on top of the start screen. Returns whether the intent named one.
     */
    private boolean routeIntent(Intent intent) {
        // A deep link beats push extras. Push extras count only when isStartedFromNotification is
        // true.
        if (intent == null) {
            return false;
        }
        String deepLink = intent.getStringExtra("deeplink");
        if (deepLink != null && !deepLink.isEmpty()) {
            openDeepLink(Uri.parse(deepLink));
            return true;
        }
        if (!intent.getBooleanExtra("isStartedFromNotification", false)) {
            return false;
        }
        String sender = intent.getStringExtra("sender");
        // A missing type falls back to PUSH_TYPE_NONE and so to the default branch, which opens
        // nothing.
        switch (intent.getIntExtra("type", LPApplication.PUSH_TYPE_NONE)) {
            case LPApplication.PUSH_TYPE_MESSAGE:
                if (sender != null && !sender.isEmpty()) {
                    openChatWith(sender);
                } else {
                    openMainFragment(new NewMessagesFragment(), MESSAGES_TAG);
                }
                return true;
            case LPApplication.PUSH_TYPE_LIKES:
            case LPApplication.PUSH_TYPE_SINGLE_LIKES:
                openMainFragment(new SympathyFragment(), SYMPATHY_TAG);
                return true;
            case LPApplication.PUSH_TYPE_VIEWS:
                openMainFragment(new ViewsFragment(), VIEWS_TAG);
                return true;
            case LPApplication.PUSH_TYPE_GEO_CHAT_NEW_CHAT:
            case LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE:
                openMainFragment(new GeoChatFragment(), GEO_CHATS_TAG);
                return true;
            default:
                return false;
        }
    }

    /**
     * Deep links: user/view?login=X (profile), user/messages?login=X (chat), user/translation?
     * login=X (the streamer's profile), action/looks?entry=N (views of period N), action/search?
     * entry=N (the search of campaign N).
     */
    private void openDeepLink(Uri uri) {
        // Example: a link whose host is user, with the path view and the query login=anna, opens
        // Anna's profile. An unknown host or path, or a profile link with no login, opens nothing.
        String host = uri.getHost() != null ? uri.getHost() : "";
        List<String> segments = uri.getPathSegments();
        String action = segments.isEmpty() ? "" : segments.get(0);
        String login = uri.getQueryParameter("login");
        String entry = uri.getQueryParameter("entry");
        boolean hasLogin = login != null && !login.isEmpty();

        // view and translation take the same path, the profile of login.
        if ("user".equals(host) && ("view".equals(action) || "translation".equals(action)) && hasLogin) {
            openProfile(login);
        } else if ("user".equals(host) && "messages".equals(action)) {
            if (hasLogin) {
                openChatWith(login);
            } else {
                openMainFragment(new NewMessagesFragment(), MESSAGES_TAG);
            }
        } else if ("action".equals(host) && "looks".equals(action)) {
            // A missing or non-numeric entry parses as 0, so -1 is passed as the tab.
            ViewsFragment viewsFragment = new ViewsFragment();
            // Periods 1, 2, 3 (today, week, month) are the tabs 0, 1, 2.
            viewsFragment.setCurrentTabIdex(parseNumber(entry) - 1);
            openMainFragment(viewsFragment, VIEWS_TAG);
        } else if ("action".equals(host) && "search".equals(action) && parseNumber(entry) > 0) {
            // entry must parse to more than 0. The search is opened under SEARCH_TAG, taking the
            // search screen's place.
            CampaignSearchFragment campaignFragment = new CampaignSearchFragment();
            campaignFragment.searchManager = new SearchManager(LPApplication.getInstance().getAccountService().getUser());
            campaignFragment.searchManager.setCampaign(parseNumber(entry));
            openMainFragment(campaignFragment, SEARCH_TAG);
        }
    }

    /** The number at the end of text ("5", "campaign-5"), or 0. */
    private static int parseNumber(String text) {
        // Worked examples: "campaign-5" gives 5, "12abc" gives 12, and "5-6" gives 6, the last run
        // of digits. Text with no digit does not match the pattern, so replaceAll returns it
        // unchanged and parseInt fails, giving 0. A digit run beyond the int range also gives 0.
        if (text == null) {
            return 0;
        }
        String digits = text.replaceAll("^.*?(\\d+)\\D*$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void openProfile(final String login) {
        // The user is loaded off the main thread. The profile opens only if the loaded user has a
        // login.
        new LPAsyncTask<Void, Void, OtherUser>(null) {
            @Override
            protected OtherUser doInBackground(Void... params) {
                return LPApplication.getInstance().getAccountService().loadOtherUser(login);
            }

            @Override
            protected void onPostExecute(OtherUser user) {
                super.onPostExecute(user);
                if (user == null || user.login == null || user.login.isEmpty()) {
                    LPApplication.getInstance().showToast(R.string.err_message_user_not_found);
                    return;
                }
                OtherUserProfileFragment profileFragment = new OtherUserProfileFragment();
                profileFragment.setMode(2);
                profileFragment.setUser(user);
                // Not a root, so it goes on top of the current screen and back returns there.
                profileFragment.isRootFragment = false;
                addFragment(profileFragment, "ru.zendavex.ui.OtherUserProfileFragment", false);
            }
        }.executeInThreadPool();
    }

    private void openChatWith(final String login) {
        // The messages list always opens as the new root. With no user found it simply shows the
        // list.
        new LPAsyncTask<Void, Void, OtherUser>(null) {
            @Override
            protected OtherUser doInBackground(Void... params) {
                return LPApplication.getInstance().getAccountService().loadOtherUser(login);
            }

            @Override
            protected void onPostExecute(OtherUser user) {
                super.onPostExecute(user);
                NewMessagesFragment messagesFragment = new NewMessagesFragment();
                if (user != null && user.login != null && !user.login.isEmpty()) {
                    // Mode 1 opens the chat with the user as soon as the list is created.
                    messagesFragment.setMode(1);
                    messagesFragment.setOtherUser(user);
                    // Only once: when back creates the list's view again, the list shows.
                    messagesFragment.getViewLifecycleOwnerLiveData().observeForever(owner -> messagesFragment.setMode(0));
                }
                // The list replaces whatever root was shown, and any back stack is discarded.
                openMainFragment(messagesFragment, MESSAGES_TAG);
            }
        }.executeInThreadPool();
    }

    // ---------------------------------------------------------------------------------------
    // Long polling

    /** Receives the updates array (JSON text) that LongPollingObservable passes on. */
    @Override
    public void update(Observable observable, Object data) {
        // Each array element is handled by the first key it has, in the order count, mess, isread,
        // popup, gallery, and other elements are skipped. A JSONException stops the rest of the
        // array, but the badges below still refresh.
        if (data == null) {
            return;
        }
        try {
            JSONArray updates = new JSONArray(data.toString());
            for (int i = 0; i < updates.length(); i++) {
                JSONObject update = updates.optJSONObject(i);
                if (update == null) {
                    continue;
                }
                if (update.has("count")) {
                    JSONObject count = update.getJSONObject("count");
                    // The current value is the fallback, so a counter missing from the update
                    // keeps its value. Example: an update naming only the message counter leaves
                    // the likes, views and geo chat counters alone.
                    newmess = count.optInt(LongPollingObservable.VALUE_NEW_MESSAGE, newmess);
                    newsymp = count.optInt(LongPollingObservable.VALUE_NEW_SYMPATHY, newsymp);
                    newviews = count.optInt(LongPollingObservable.VALUE_NEW_VIEWS, newviews);
                    newgeochatmess = count.optInt("chatmess", newgeochatmess);
                } else if (update.has("mess")) {
                    onNewMessage(update.getJSONObject("mess"));
                } else if (update.has("isread")) {
                    onMessagesRead(update.getJSONObject("isread"));
                } else if (update.has("popup")) {
                    LPApplication.getInstance().showToast(update.getJSONObject("popup").optString("msg"), Toast.LENGTH_LONG);
                } else if (update.has("gallery")) {
                    onGalleryUpdate(update.getJSONObject("gallery"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "long polling update", e);
        }
        // Runs after every update, including updates with no count element.
        updateBottomMenuEventsIndicators();
    }

    /** The open chat, when it is the chat with login. */
    private CurrentChatFragment openChatFragment(String login) {
        // Logins are compared ignoring case. Only the content fragment is checked, so a chat in
        // the back stack does not count as open.
        if (fragment instanceof CurrentChatFragment && fragment.isAdded()) {
            OtherUser other = ((CurrentChatFragment) fragment).getOtherUser();
            if (other != null && other.login != null && other.login.equalsIgnoreCase(login)) {
                return (CurrentChatFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Looks up the stored user by login. If none is found, it builds one from prof and saves it.
     * It returns null when prof does not parse.
     */
    private OtherUser storedUser(JSONObject prof) {
        String login = prof.optString("login", "");
        OtherUser user = new Select().from(OtherUser.class).where("login = ?", login).executeSingle();
        if (user == null) {
            user = new OtherUser();
            if (!user.updateUserData(prof).ok) {
                return null;
            }
            user.saveUser();
        }
        return user;
    }

    private void onNewMessage(JSONObject mess) throws JSONException {
        JSONObject prof = mess.optJSONObject("prof");
        if (prof == null) {
            return;
        }
        String login = prof.optString("login", "");
        CurrentChatFragment chat = openChatFragment(login);
        // An open chat already holds the sender, so the database is used only when that chat is
        // not on screen. A sender that cannot be built drops the message.
        OtherUser sender = chat != null ? chat.getOtherUser() : storedUser(prof);
        if (sender == null) {
            return;
        }
        ChatMessage message = new ChatMessage();
        // The second argument is true only when this sender's chat is on screen and an activity is
        // resumed.
        message.initLongPolMessage(mess, chat != null && LPApplication.getInstance().isResumed());
        message.otherUser = sender;
        message.sent = true;
        message.save();

        if (chat != null) {
            // sendMessageLock serialises this insert with the other holders of the lock, such as
            // sendPendingGeoChatMessage.
            synchronized (sendMessageLock) {
                chat.getCurrentChatAdapter().addMessage(message);
            }
            chat.refresh();
        }
        // The list is found by tag and refreshed only while it has a view. It gets the login only
        // when that chat is the one on screen.
        NewMessagesFragment messagesFragment = (NewMessagesFragment) getSupportFragmentManager().findFragmentByTag(MESSAGES_TAG);
        if (messagesFragment != null && messagesFragment.getView() != null) {
            messagesFragment.refreshAll(new ArrayList<>(Collections.singletonList(message)), chat != null ? login : null);
        }
    }

    /** The other user read my messages up to "time". */
    private void onMessagesRead(JSONObject isRead) {
        JSONObject prof = isRead.optJSONObject("prof");
        if (prof == null) {
            return;
        }
        // A missing time means now, in seconds. Example: with time 1000, outgoing messages at 990
        // and at 1000 become read, and one at 1010 does not.
        long time = isRead.optLong("time", System.currentTimeMillis() / 1000);
        String login = prof.optString("login", "");
        CurrentChatFragment chat = openChatFragment(login);
        // An open chat is updated in memory only. Otherwise the stored rows are updated in the
        // database.
        if (chat != null) {
            chat.getCurrentChatAdapter().updateIsReaded(time);
            chat.getCurrentChatAdapterWrapper().notifyDataSetChanged();
            return;
        }
        // A sender unknown to the local database changes nothing.
        OtherUser other = new Select().from(OtherUser.class).where("login = ?", login).executeSingle();
        if (other != null) {
            new Update(ChatMessage.class)
                    .set("isRead = ?", ChatMessage.MESSAGE_READ_STATUS_READED)
                    .where("otherUser = ? and type = ? and timestamp <= ?", other.getId(), ChatMessage.MESSAGE_TYPE_OUT, time)
                    .execute();
        }
    }

    private void onGalleryUpdate(JSONObject gallery) {
        // Gallery users are kept in memory only and are not saved, unlike message senders.
        JSONObject prof = gallery.optJSONObject("prof");
        if (prof == null) {
            return;
        }
        OtherUser user = new OtherUser();
        if (!user.updateUserData(prof).ok) {
            return;
        }
        // Falls back to what updateUserData set, so a missing key keeps that value.
        user.galleryPhoto = gallery.optString("gal_foto", user.galleryPhoto);
        user.galleryNotice = gallery.optString("gal_notice", user.galleryNotice);
        // The newest entry goes first, and the list grows until loadGallery or cleanUp replaces
        // it.
        galleryPeopleList.add(0, user);
        showGallery();
    }

    private void loadGallery() {
        // The gallery is fetched off the main thread, and deleted or unparsable entries are
        // dropped.
        new LPAsyncTask<Void, Void, ArrayList<OtherUser>>(null) {
            @Override
            protected ArrayList<OtherUser> doInBackground(Void... params) {
                ArrayList<OtherUser> users = new ArrayList<>();
                LPResponse response = LPApplication.getInstance().getAccountService().loadGalleryNew();
                JSONArray data = response.ok && response.jsResponse != null ? response.jsResponse.optJSONArray("data") : null;
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject node = data.optJSONObject(i);
                    OtherUser user = new OtherUser();
                    if (node != null && user.updateUserData(node).ok && !user.isDeleted()) {
                        users.add(user);
                    }
                }
                return users;
            }

            @Override
            protected void onPostExecute(ArrayList<OtherUser> users) {
                super.onPostExecute(users);
                // An empty or failed answer leaves the current list untouched.
                if (users != null && !users.isEmpty()) {
                    galleryPeopleList.clear();
                    galleryPeopleList.addAll(users);
                    showGallery();
                }
            }
        }.executeInThreadPool();
    }

    private void showGallery() {
        // Only Search shows the gallery, and only while its view exists. Otherwise the data waits
        // in galleryPeopleList.
        if (fragment instanceof SearchFragment && fragment.getView() != null) {
            ((SearchFragment) fragment).updateGallery(galleryPeopleList);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Push token

    private void registerPushTokenReceiver() {
        // The token can arrive three ways: a local broadcast, the stored preference, or Firebase's
        // getToken. All three go through onPushToken.
        pushTokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPushToken(intent.getStringExtra(Constants.FIREBASE_TOKEN));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(pushTokenReceiver,
                new IntentFilter(Constants.FIREBASE_REGISTRATION_COMPLETE));
        // The stored token is read before Firebase answers, so a getToken result equal to it is
        // neither stored nor sent again.
        pushRegistrationToken = PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.FIREBASE_TOKEN, null);
        try {
            // The success listener is called only when Firebase produces a token.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::onPushToken);
        } catch (IllegalStateException e) {
            // No Firebase app on this device: pushes are not delivered.
            Log.w(TAG, "no push token", e);
        }
    }

    /** Keeps the push token (the logout request carries it) and tells the server. */
    private void onPushToken(String token) {
        // Empty, null and repeated tokens are dropped. Example: a stored token T followed by
        // Firebase answering T sends nothing.
        if (token == null || token.isEmpty() || token.equals(pushRegistrationToken)) {
            return;
        }
        pushRegistrationToken = token;
        // Saved before the server is told, so the next start compares against this value.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Constants.FIREBASE_TOKEN, token).apply();
        LPApplication.getInstance().getAccountService().sendServerNotify(AccountService.FIREBASE_TOKEN_NOTIFY_TYPE, token);
    }

    // ---------------------------------------------------------------------------------------
    // Account

    /**
     * Logs out: a-logout (which clears the cookies), then the local tables, the notifications and
     * this screen; the welcome screen follows.
     */
    private LPAsyncTask<Void, Void, LPResponse> createLogoutTask() {
        // Built once and reused by the logout dialog. Being an AsyncTask, it can run a single
        // time.
        return new LPAsyncTask<Void, Void, LPResponse>(this) {
            @Override
            protected void onPreExecute() {
                setCancelable(false);
                super.onPreExecute();
            }

            @Override
            protected LPResponse doInBackground(Void... params) {
                // Requests are cancelled and polling stopped before the logout call, so nothing
                // else runs alongside it.
                LPApplication app = LPApplication.getInstance();
                app.getAccountService().cancelAllHttpRequests();
                app.stopLongPollingClientService();
                LPResponse response = app.getAccountService().logoutUser();
                // The local state is reset whatever the server answers.
                app.setApplicationStatus(LPApplication.APP_STATUS_INIT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                LPApplication.clearDBandMaps();
                LPApplication.clearPushCounterData();
                return response;
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);
                Settings.setLoggedIn(false);
                cleanUp();
                LPApplication.getInstance().clearSocialAuthData();
                startActivity(LPApplication.getInstance().getLoginIntent());
                finish();
            }
        };
    }

    /**
     * Sends to the server what the user changed (status, main, settings and questionnaire blocks)
     * and clears the change marks of what the server took. Runs on the calling (background)
     * thread. A change that failed for want of a connection stays marked, so the profile stays
     * "changed" and is not overwritten by a reload.
     */
    public synchronized void saveProfileSync() {
        // synchronized, so two saves on this activity never interleave their requests.
        AccountService accountService = LPApplication.getInstance().getAccountService();
        User user = accountService.getUser();
        if (user == null) {
            return;
        }
        // Any change still marked as unsent turns this to false, and the profile then stays marked
        // as changed.
        boolean allSaved = true;
        // A null status is never sent. A failed status save uses response.ok rather than settled,
        // so any error keeps the status pending for the next save.
        if (user.status != null && !user.status.equals(savedStatus)) {
            LPResponse response = accountService.updateStatus(user.status);
            if (response.ok) {
                savedStatus = user.status;
            } else {
                allSaved = false;
            }
        }
        // The main and settings blocks each keep their mark until settled says the server is done
        // with them.
        if (user.mainBlockIsChanged) {
            LPResponse response = accountService.editMainBlock();
            if (settled(response)) user.mainBlockIsChanged = false;
            else allSaved = false;
        }
        if (user.settingsBlockIsChanged) {
            LPResponse response = accountService.editSettingsBlock();
            if (settled(response)) user.settingsBlockIsChanged = false;
            else allSaved = false;
        }
        List<UserBlock> blocks;
        // The blocks are copied under the map's lock, so the requests run without holding it.
        synchronized (user.getBlocksMap()) {
            blocks = new ArrayList<>(user.getBlocksMap().values());
        }
        for (UserBlock block : blocks) {
            if (block.isChanged()) {
                LPResponse response = accountService.editBlock(block);
                if (settled(response)) block.setChanged(false);
                else allSaved = false;
            }
        }
        // The profile is unmarked only when every change is settled.
        if (allSaved) {
            LPApplication.getInstance().setProfileIsChanged(false);
        }
        // Always saved, so marks cleared in this run persist even when other changes failed.
        user.saveUser();
    }

    /** Saved, or refused by the server (shown to the user): either way not to be sent again. */
    private static boolean settled(LPResponse response) {
        // Example: an answer with errno CONNECTION_GONE gives false and the change stays marked.
        // An error outside the three listed codes shows its text and gives true, so the change is
        // not sent again.
        if (response.ok) {
            return true;
        }
        if (response.errno == LPResponse.UNKNOWN_ERROR || response.errno == LPResponse.CONNECTION_GONE
                || response.errno == LPResponse.WORKS_ON_SERVER) {
            return false;
        }
        if (response.strErr != null) {
            LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
        }
        return true;
    }

    /**
     * The server asks for a confirmed phone ("live" user): the number, then the code from the SMS
     * (a-live_sms).
     */
    public void showGetLive() {
        // The first step asks for the phone number. askLiveStep is called again with the number to
        // ask for the code.
        askLiveStep(null);
    }

    /**
     * phone null means the number step, and a non-null phone means the code step. Each step uses
     * its own input type and hint.
     */
    private void askLiveStep(final String phone) {
        final EditText input = new EditText(this);
        input.setInputType(phone == null ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER);
        input.setHint(phone == null ? R.string.home_get_live_phone_hint : R.string.home_get_live_code_hint);
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(R.string.home_get_live_title)
                .setView(input)
                .setPositiveButton(R.string.home_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        // Blank input closes the dialog without sending anything.
                        if (!text.isEmpty()) {
                            // The number step sends the text with a null code. The code step sends
                            // the earlier number with the typed code.
                            sendLiveStep(phone == null ? text : phone, phone == null ? null : text);
                        }
                    }
                })
                .setNegativeButton(R.string.home_cancel, null)
                .show();
    }

    private void sendLiveStep(final String phone, final String code) {
        new LPAsyncTask<Void, Void, LPResponse>(this) {
            @Override
            protected LPResponse doInBackground(Void... params) {
                // The request runs off the main thread, and its answer picks the next step in
                // onPostExecute.
                return LPApplication.getInstance().getAccountService().sendCodeForLive(phone, code);
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);
                // Example: the number step answered ok opens the code step. The code step answered
                // ok shows the done message. USER_EXISTS counts as done at either step.
                if (response.errno == LPResponse.USER_EXISTS || (response.ok && code != null)) {
                    LPApplication.getInstance().showToast(R.string.home_get_live_done, Toast.LENGTH_LONG);
                } else if (response.ok) {
                    // The number is carried into the code step, so the user types it only once.
                    askLiveStep(phone);
                } else if (response.strErr != null) {
                    LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
                }
            }
        }.executeInThreadPool();
    }

    // ---------------------------------------------------------------------------------------
    // Chats

    public boolean isCaptchaIsShowingNow() {
        return captchaIsShowingNow;
    }

    public void setCaptchaIsShowingNow(boolean captchaIsShowingNow) {
        this.captchaIsShowingNow = captchaIsShowingNow;
    }

    /**
     * The server wants a captcha for msg: shows the captcha picture, and with the typed code sends
     * the text and attachments again. The unsent copy leaves the chat either way.
     */
    public void showCaptchaPopup(final CurrentChatFragment chatFragment, final String captchaUrl, final String captchaServer,
                                 final String login, final ChatMessage msg, final ArrayList<AbstractAttach> attachList) {
        // holder gives the listeners below a final reference to the popup.
        final LPPopupWindow[] holder = new LPPopupWindow[1];
        final LPPopupWindow popup = LPApplication.getInstance().showFullScreenPopup(this, R.id.captcha_layout, R.layout.popup_captcha, null,
                new android.widget.PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs on every dismissal, including the one after OK. The unsent copy is
                        // therefore always deleted and removed, and OK sends the text again as a
                        // new message.
                        setCaptchaIsShowingNow(false);
                        LPApplication.popupWindowInProgress = false;
                        LPApplication.currentPopupWindow = null;
                        LPApplication.hideSoftKeyboard(UserHomeActivity.this, 0);
                        // The row is deleted, but the Java object keeps its text, which the OK
                        // button still reads.
                        msg.delete();
                        if (chatFragment.isAdded()) {
                            chatFragment.getCurrentChatAdapter().removeItem(msg.muid);
                            chatFragment.refresh();
                        }
                    }
                });
        holder[0] = popup;
        popup.setAnimStyle(android.R.style.Animation);
        // The content views are looked up and wired each time this callback runs.
        popup.addOnConfigurationChangedListener(new LPPopupWindow.onConfigurationChanged() {
            @Override
            public void onConfigurationChanged() {
                View content = holder[0].getContentView();
                final EditText codeView = (EditText) content.findViewById(R.id.activity_captcha_code);
                final Button okButton = (Button) content.findViewById(R.id.activity_captcha_btn_ok);
                final ImageView picture = (ImageView) content.findViewById(R.id.activity_captcha_picture);
                final ProgressBar progress = (ProgressBar) content.findViewById(R.id.captcha_image_loader_progress);
                // OK starts disabled and is enabled once the code holds more than spaces.
                okButton.setEnabled(false);
                codeView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        okButton.setEnabled(s.toString().trim().length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = codeView.getText().toString().trim();
                        if (code.isEmpty()) {
                            LPApplication.getInstance().showToast(R.string.err_missed_code, Toast.LENGTH_LONG);
                            return;
                        }
                        // Dismissing first runs the listener above, which removes the old copy
                        // before the resend adds the new one.
                        holder[0].dismiss();
                        chatFragment.sendMessage(captchaServer, code, login, msg.message, attachList);
                    }
                });
                // The picture is set only when loaded. On failure just the progress disappears.
                Glide.with(UserHomeActivity.this).asBitmap().load(captchaUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        picture.setImageBitmap(resource);
                        picture.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });
        // The flag is set before the popup shows, and the dismiss listener clears it.
        setCaptchaIsShowingNow(true);
        popup.show(true);
    }

    /**
     * Premium bought (restricted false): the restriction banners leave the open chat and the
     * message refused for want of premium is sent again.
     */
    public void updateChatRestriction(boolean restricted) {
        // Only acts when a chat is the content fragment and is attached.
        if (!(fragment instanceof CurrentChatFragment) || !fragment.isAdded()) {
            return;
        }
        CurrentChatFragment chat = (CurrentChatFragment) fragment;
        chat.getCurrentChatAdapter().updateShowRestrictions(restricted);
        OtherUser other = chat.getOtherUser();
        // With restricted true only the banners change. With false the chat partner is marked and
        // saved so the restriction stays off.
        if (!restricted && other != null) {
            other.adSupported = false;
            other.saveUser();
            // The message is taken and the field cleared before resending, so a second call does
            // not send it twice.
            ChatMessage pending = adSupportedMessage;
            adSupportedMessage = null;
            if (pending != null) {
                chat.getCurrentChatAdapter().removeItem(pending.muid);
                pending.delete();
                // The old copy leaves the adapter and the database, and the text goes out as a new
                // message with a copy of its attachments.
                chat.sendMessage(null, null, other.login, pending.message, new ArrayList<>(pending.attachList));
            }
        }
        chat.refresh();
    }

    /**
     * Sends the messages still unsent, oldest first, one at a time; the open chat shows the
     * server's copy of each. A connection failure stops the run and keeps the rest for later; a
     * message the server refuses is dropped.
     */
    public void sendPendingMessages(final int type) {
        // Only PENDING_GEO_CHAT_MESSAGES is handled. A call while a run is in progress is ignored.
        if (type != PENDING_GEO_CHAT_MESSAGES || sendPendingInProgress) {
            return;
        }
        sendPendingInProgress = true;
        new LPAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Unsent outgoing geo chat messages are taken oldest first, so the server gets
                    // them in the order they were written.
                    List<GeoChatMessage> pending = new Select().from(GeoChatMessage.class)
                            .where("type = ? and sent = ?", GeoChatMessage.MESSAGE_TYPE_OUT, false)
                            .orderBy("timestamp ASC")
                            .execute();
                    for (GeoChatMessage message : pending) {
                        // The first connection failure ends the run, and the remaining messages
                        // stay unsent.
                        if (!sendPendingGeoChatMessage(message)) {
                            break;
                        }
                    }
                } finally {
                    // Cleared in finally, so an exception does not leave later runs blocked.
                    sendPendingInProgress = false;
                }
                return null;
            }
        }.executeInThreadPool();
    }

    /** Returns false when the connection failed. */
    private boolean sendPendingGeoChatMessage(final GeoChatMessage message) {
        // A message with no chat is deleted and counts as handled, so the run goes on.
        final GeoChat geoChat = message.parentGeoChat;
        if (geoChat == null) {
            message.delete();
            return true;
        }
        message.initORM();
        // Kept before sending, because a success swaps in the server's muid while the open chat
        // still lists the local one. Example: local 17 becomes server 9001, then removeItem(17)
        // and addMessage with 9001.
        final long localMuid = message.muid;
        // The request runs on the worker thread, outside the lock.
        final LPResponse response = LPApplication.getInstance().getAccountService().sendGeoChatMessage(geoChat.chat_id, message, 0);
        final boolean refused;
        // The message and its chat are rewritten under sendMessageLock, the same lock onNewMessage
        // holds while adding to a chat adapter.
        synchronized (sendMessageLock) {
            if (response.ok) {
                // With a mess object the local attachment data is cleared and the text comes from
                // the answer. Without one, the fields are read from the top level of the answer.
                JSONObject answer = response.jsResponse.optJSONObject("mess");
                if (answer != null) {
                    message.attachData = "";
                    message.attachList.clear();
                    message.msg = answer.optString("msg", message.msg);
                } else {
                    answer = response.jsResponse;
                }
                // Each field falls back to its local value when the answer lacks it.
                message.timestamp = answer.optLong("time", message.timestamp);
                message.muid = answer.optLong("muid", message.muid);
                message.user_id = answer.optLong("user_id", message.user_id);
                message.avaurl = answer.optString("avaurl", message.avaurl);
                message.sent = true;
                message.sendInProgress = false;
                message.save();
                // A successful send marks the chat subscribed and records the sender's id on it.
                geoChat.subscr = true;
                geoChat.user_id = message.user_id;
                geoChat.save();
                refused = false;
            } else if (response.errno == LPResponse.UNKNOWN_ERROR || response.errno == LPResponse.CONNECTION_GONE) {
                message.sendInProgress = false;
                message.save();
                return false;
            } else {
                message.delete();
                refused = true;
            }
        }
        // The screen work is posted to the main thread, and this method returns without waiting
        // for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refused && response.strErr != null) {
                    LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
                }
                // A sent message can still carry needpay_karma. The popup then shows the photo
                // title, with cost 0 when karmacost is missing.
                if (response.ok && response.jsResponse.optInt("needpay_karma", 0) == 1) {
                    showNeedMoreKarmaPopup(getString(R.string.str_neeed_more_karma_photo_title), response.jsResponse.optInt("karmacost", 0));
                }
                // Only an open chat with the same chat_id is touched. The local copy leaves it,
                // and only a message the server accepted comes back.
                if (fragment instanceof CurrentGeoChatFragment && fragment.isAdded()) {
                    CurrentGeoChatFragment chat = (CurrentGeoChatFragment) fragment;
                    if (chat.getGeoChat() != null && chat.getGeoChat().chat_id == geoChat.chat_id) {
                        chat.getGeoChatMessagesAdapter().removeItem(localMuid);
                        if (!refused) {
                            chat.getGeoChatMessagesAdapter().addMessage(message);
                        }
                        chat.refresh();
                    }
                }
            }
        });
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Geo chats and karma

    /** An action costs karma the user lacks; the karma rules are one tap away. */
    public void showNeedMoreKarmaPopup(String title, int karmaCost) {
        // With no stored user the message shows karma 0. Example: cost 50 with karma 20 formats
        // the message with 50 and 20, in that order.
        User user = LPApplication.getInstance().getAccountService().getUser();
        int karma = user != null ? user.karma : 0;
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(title)
                .setMessage(getString(R.string.home_need_more_karma_message, karmaCost, karma))
                .setPositiveButton(R.string.str_neeed_more_karma_karma_laws, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addFragment(new KarmaRulezFragment(), KarmaRulezFragment.class.getCanonicalName(), false);
                    }
                })
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }

    /** The rules of anonymous geo chats; declining leaves the chat. */
    public void showGeoChatAgreementPopup() {
        // Needs a stored user, because its login is read at once. The agreement is saved per
        // login.
        final String login = LPApplication.getInstance().getAccountService().getUser().login;
        // Not cancelable, so the user has to accept or decline.
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(R.string.home_geo_chat_agreement_title)
                .setMessage(R.string.home_geo_chat_agreement_text)
                .setCancelable(false)
                .setPositiveButton(R.string.home_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.setAnonymousChatAgreement(true, login);
                    }
                })
                .setNegativeButton(R.string.home_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Decline goes back only when a geo chat is the content fragment.
                        if (fragment instanceof CurrentGeoChatFragment) {
                            onBackPressed();
                        }
                    }
                })
                .show();
    }

    /**
     * Tells the user about a geo chat invitation. It stays in inviteGeochat until confirmed, so
     * the karma profile can show it again.
     */
    public void showYouInvitedToGeoChatPopup(final GeoChat geoChat) {
        if (geoChat == null) {
            return;
        }
        // Kept until OK is pressed. Closing the dialog any other way leaves it stored.
        inviteGeochat = geoChat;
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(R.string.home_invited_to_geo_chat_title)
                .setMessage(getString(R.string.home_invited_to_geo_chat, geoChat.title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared only while it still refers to this chat, so a newer invitation
                        // stored in the meantime survives.
                        if (inviteGeochat == geoChat) {
                            inviteGeochat = null;
                        }
                    }
                })
                .show();
    }
}
