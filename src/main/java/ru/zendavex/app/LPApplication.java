/*
 * Boots the process-wide state of the Android app and keeps a large set of static caches and
 * helpers that screens and services read directly. onCreate turns on crash reporting, starts the
 * module graph, picks the API base URL, captures display metrics, chooses the locale and registers
 * the notification channel. It hands the advertising ID, Firebase, analytics and zodiac setup to
 * two background threads, so those statics stay at their defaults until the threads finish. init()
 * later rebuilds the gift, sticker and cover maps from the cached constant dictionary and asks
 * AccountService for a fresh one. An atomic status value, driven by setResumed and resume(), gates
 * user reloads, location updates and a stored task that re-runs once the app is authenticated
 * again.
 */
package ru.zendavex.app;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lokalise.sdk.Lokalise;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookiePolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lib.logic.di.LogicComponent;
import lib.logic.di.LogicProvider;
import lib.repos.di.ReposComponent;
import lib.repos.di.ReposProvider;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.backend.AccountService;
import ru.zendavex.backend.LongPollingClientService;
import ru.zendavex.backend.LongPollingObservable;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.cover.Cover;
import ru.zendavex.data.cover.CoverSet;
import ru.zendavex.data.gift.Gift;
import ru.zendavex.data.sticker.Sticker;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.data.streamgift.StreamGift;
import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;
import ru.zendavex.di.AppComponent;
import ru.zendavex.di.AppProvider;
import ru.zendavex.ui.BaseFragment;
import ru.zendavex.ui.CurrentChatFragment;
import ru.zendavex.ui.LPDrawer;
import ru.zendavex.ui.LoginMainActivity;
import ru.zendavex.ui.NewMessagesFragment;
import ru.zendavex.ui.SplashActivity;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.utill.FireBaseRemoteConfigHelper;
import ru.zendavex.utill.GeoLocationService;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.LPPopupWindow;
import ru.zendavex.utill.Settings;

/**
 * Application object for the process; the first constructed instance is kept in a static field so
 * code without a Context can reach it through getInstance(). It also supplies the three
 * dependency-injection components by delegating to a lazily built ModulesInitialization.
 */
public class LPApplication extends Application
    implements ReposProvider, LogicProvider, AppProvider {

  private static final String TAG = "LPApplication";
  /**
   * Starts with a built-in value, but getHttpClient() overwrites it with the USER_AGENT_VERSION
   * entry from the manifest meta-data when it first builds the client.
   */
  public static String USER_AGENT_VERSION="2.84.14";
  /**
   * Character pool for generatePassword; every character is picked uniformly from these 76
   * symbols.
   */
  static final String AB =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*()_+{}";
  /**
   * Each preference file below is opened under the same string it uses as its key, so the file
   * name and the key match.
   */
  private static final String PREF_NOTIFICATION_SOUND = "notificationSound";
  private static final String PREF_CHAT_COUNTER = "chat_counter";
  private static final String PREF_KEYBOARD_NAME = "keyboard";
  private static final String PREF_KEYBOARD_PORTRAIT_HEIGHT = "keyboardHeightPortrait";
  private static final String PREF_KEYBOARD_LANDSCAPE_HEIGHT = "keyboardHeightLandscape";
  private static final String TRACKING_PREF_KEY = "trackingPreference";
  public static final String PREF_NOTIFICATION = "notification";
  /**
   * Filled in onCreate from a string resource and possibly replaced by the last stored base URL.
   */
  public static String BASE_SERVER_API_URL = "";

  /**
   * Copied from USER_AGENT_VERSION at class load, so later changes to that field do not carry over
   * here.
   */
  public static String APP_VERSION = USER_AGENT_VERSION;

  /**
   * Both IDs are set on the startup background thread; the MD5 form is computed only when the
   * platform returns an ID, so either may be null for a while or stay null.
   */
  public static String android_id = null;
  public static String android_id_md5 = null;

  /**
   * Filled asynchronously in onCreate; stays null when the lookup fails or the user has limited ad
   * tracking.
   */
  public String GAID;

  private static final int GA_DISPATCH_PERIOD = 300; // Seconds
  private static final boolean GA_IS_DRY_RUN = false;
  private static final int GA_LOG_VERBOSITY = 0;
  /**
   * The analytics instance and tracker are created by initGoogleAnalytics on a background thread;
   * the send helpers below do nothing until the tracker exists.
   */
  private static GoogleAnalytics googleAnalytics;
  private static Tracker googleAnalyticsTracker;

  /**
   * Task stored by setAsyncTask and started at the end of a successful resume() if it has not run
   * yet.
   */
  private LPAsyncTask<Void, Void, Void> asyncTask;

  public static FirebaseAnalytics firebaseAnalytics;

  private CountDownTimer countDownTimer;
  /**
   * Set only by the first constructor call, so later instances never replace it.
   */
  private static LPApplication instance;
  public static Locale currentLocale;
  public static Configuration currentConfig;
  public static DisplayMetrics displayMetrics;
  /**
   * Parsed from Settings in init(); getGiftData, getStickerData and getCoverData read their
   * sections from it.
   */
  public static JSONObject constantDictionary;
  public static boolean justRegistered = false;

  private boolean hiddenStatusBar;

  /**
   * In-memory chat caches shared across the app; clearDBandMaps empties all seven of these maps.
   */
  public static Map<Long, TreeMap<Long, GeoChatMessage>> geoChatMap = new HashMap<>();
  public static Map<Integer, ArrayList<OtherUser>> chatUsersListMap = new HashMap<>();
  public static Map<Integer, ArrayList<GeoChat>> geoChatListMap = new HashMap<>();
  public static Map<Integer, ArrayList<OtherUser>> chatSympathyMap = new HashMap<>();
  public static Map<Integer, Integer> chatSympathyMap1 = new HashMap<>();
  public static Map<Integer, ArrayList<OtherUser>> chatViewsMap = new HashMap<>();
  public static Map<Integer, Integer> chatViewsMap1 = new HashMap<>();
  public static ArrayList<OtherUser> dom2userArray = new ArrayList<>();
  /**
   * Makes onCreate run its setup only once per process, even if it is called again.
   */
  private static boolean isOnCreated;

  /**
   * TreeMaps, so iterating these catalogues yields entries in ascending id order; the gift,
   * sticker and cover maps are rebuilt from the constant dictionary.
   */
  public static Map<Integer, Gift> giftMap = new TreeMap<>();
  public static Map<Integer, ArrayList<Gift>> giftGroupMap = new TreeMap<>();
  public static Map<Integer, String> giftGroupNameMap = new TreeMap<>();
  public static Map<Integer, StreamGift> streamGiftMap = new TreeMap<>();
  public static Map<Integer, ArrayList<StreamGift>> streamGiftGroupMap = new TreeMap<>();
  public static Map<Integer, Sticker> stickerMap = new TreeMap<>();
  public static Map<Integer, StickerSet> stickerSetMap = new TreeMap<>();
  public static Map<Integer, Cover> coverMap = new TreeMap<>();
  public static Map<Integer, CoverSet> coverSetMap = new TreeMap<>();
  public static final String STREAM_OPEN_POINT_BROADCAST_LIST = "broadcast_list";
  public static final String STREAM_OPEN_POINT_START_BROADCAST = "start_broadcast";
  public static final String VIDEO_CALL_INCOMING = "videocall";

  public static boolean isKeyboardAppearPortrait = false;
  public static boolean isKeyboardAppearLandscape = false;
  /**
   * Set from the resource configuration in onCreate; getSearchPhotoWidth reads it to choose which
   * drawer width to subtract on tablets.
   */
  public static int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
  public static boolean isStatusBarInHiddenState = false;
  private boolean profileIsChanged = false;
  public static int currentRequestedOrientation = Configuration.ORIENTATION_PORTRAIT;
  /**
   * Comes from the is_tablet boolean resource in detectTabletDevice, not from the computed screen
   * diagonal.
   */
  public static boolean isTablet = false;

  public static double deviceDiagonalInInch = 0;

  private LPDrawer mDrawerLayout;

  public static String[] languages =
      new String[]{"ru", "en", "tr", "de", "it", "es", "fr", "ja", "nl", "pt", "sv", "zh", "fi", "ko"};

  public AccountService mAccountService;
  private GeoLocationService mLocation;
  private LongPollingObservable mObservable;

  /**
   * Three search columns by default; onCreate raises it to 5 on tablets.
   */
  public static int SEARCH_COLUMNS_COUNT = 3;
  public static int MAX_PEOPLE_NEAR_ME_COUNT = 35;
  private static boolean isSKUDetailsInProgress;
  public static boolean isSKUDetailsReady;
  public static boolean isGooglePlayServicesAvailable = true;
  public Map<String, String> SKUList = new HashMap<>();

  public static String[] zodiac;
  public static Map<String, Integer> zodiacMap = new HashMap<>();

  public static final int SKU_MONTH_STAR_SUBSCRIBE_WOMAN_TRIAL = 0;
  public static final int SKU_MONTH_STAR_SUBSCRIBE_MAN_TRIAL = 1;
  public static int ANGEL_GUARDIAN_SKU_DAYS = 90;
  public static int ANGEL_GUARDIAN_SKU_INDEX = 4;

  /**
   * Intervals in milliseconds: 54,000,000 is 15 hours, 7,200,000 is 2 hours and 86,400,000 is 24
   * hours.
   */
  public static final long FREE_PREMIUM_SHOW_TIME_INTERVAL = 54000000L;
  public static final long SHOW_GEO_CHAT_AD_INTERVAL = 7200000L;
  public static final long SHOW_VOTE_TIME_INTERVAL = 86400000L;

  public static String GOOGLE_PUBLIC_KEY_1 = "";
  public static String GOOGLE_PUBLIC_KEY_2 = "";
  public static String GOOGLE_PUBLIC_KEY_3 = "";
  public static String GOOGLE_PUBLIC_KEY_4 = "";

  /**
   * Fixed-size arrays whose slots start as null until something assigns them.
   */
  public static String[] GOOGLE_SKU_LIST = new String[4];
  public static String[] GOOGLE_SKU_SUBS_LIST = new String[13];
  private static OkHttpClient okHttpClient;
  private ModulesInitialization modulesInitialization = null;
  private static JavaNetCookieJar okHttpCookieJar;

  public static Object eventLock = new Object();
  public static boolean isGoogleVendingReady;
  /**
   * Lookup table used by declineOfNum to turn the last digit of a number into an index into its
   * titles array.
   */
  private static int[] declineCasesIndex = new int[]{2, 0, 1, 1, 1, 2};
  private static String GA_PROPERTY_ID = "";
  /**
   * Atomics, because the lifecycle callbacks and the background work in resume() read and write
   * these flags from different threads.
   */
  private AtomicBoolean resumed = new AtomicBoolean();
  private AtomicInteger status = new AtomicInteger(APP_STATUS_UNKNOWN);
  /**
   * Serializes the background part of resume(), so overlapping resumes never reload or save the
   * user at the same time.
   */
  private Object lock = new Object();

  /**
   * Only the first instance resets the static init flags and registers itself; an instance created
   * later leaves the existing state alone.
   */
  public LPApplication() {
    super();
    if (instance == null) {
      isInitialized = false;
      isOnCreated = false;
      instance = this;
    }
  }

  /**
   * Creates the module initializer lazily under a class-level lock, so concurrent DI lookups from
   * any thread share one instance.
   */
  private ModulesInitialization getModulesInitialization() {
    synchronized (ModulesInitialization.class) {
      if (modulesInitialization != null) return modulesInitialization;

      modulesInitialization = new ModulesInitialization(this);
    }
    return modulesInitialization;
  }

  /**
   * Process start-up entry point. The early return below keeps a second call from repeating any of
   * this work.
   */
  @Override public void onCreate() {
    super.onCreate();

    if (isOnCreated) return;

    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

    // Builds the module graph before anything that may ask for the DI components.
    getModulesInitialization().start();

    Lokalise.init(this, "YOUR_LOKALISE_SDK_TOKEN",
        "YOUR_LOKALISE_PROJECT_ID");
    Lokalise.setPreRelease(true);
    Lokalise.updateTranslations();

    Log.e(TAG, "*** LPApplication.onCreate() started " + this);
    long startMillis = System.currentTimeMillis();

    // Russian is the starting locale; it stays that way only for the builds matched by
    // isThisDom2App.
    currentLocale = new Locale("ru");

    ActiveAndroid.setLoggingEnabled(false);

    BASE_SERVER_API_URL = getString(R.string.BASE_SERVER_API_URL);

    // A stored base URL replaces the resource value only when it is non-empty and contains the
    // REFERRER string followed by "/api/"; any other stored value is ignored.
    if (Settings.getLastBaseUrl() != null
        && !Settings.getLastBaseUrl().isEmpty()
        && Settings.getLastBaseUrl().contains(getString(R.string.REFERRER) + "/api/")) {
      BASE_SERVER_API_URL = Settings.getLastBaseUrl();
    }

    // Must be set before the background thread below calls initGoogleAnalytics, which builds the
    // tracker from this ID.
    GA_PROPERTY_ID = getString(R.string.GA_PROPERTY_ID);

    // Must run before anything reads isTablet or displayMetrics; convertDPtoPX and the width
    // helpers depend on the metrics captured here.
    detectTabletDevice();

    if (isTablet) {
      SEARCH_COLUMNS_COUNT = 5;
    }
    currentConfig = getResources().getConfiguration();
    currentOrientation = currentConfig.orientation;

    // For other builds, the device language must be one of the fourteen listed codes. Anything
    // else, for example "pl", switches the default locale and the app resources to English (GB).
    if (!isThisDom2App()) {
      currentLocale = currentConfig.locale;
      if (!("ru".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "de".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "en".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "es".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "fr".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "it".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "nl".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "pt".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "sv".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "tr".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "zh".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "ja".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "fi".equals(getResources().getConfiguration().locale.getLanguage()) ||
          "ko".equals(getResources().getConfiguration().locale.getLanguage()))) {
        currentLocale = new Locale("en", "GB");
        Locale.setDefault(currentLocale);
        Configuration conf = new Configuration();
        conf.locale = currentLocale;
        getApplicationContext().getResources().updateConfiguration(conf, null);
      } else {
        currentLocale = getResources().getConfiguration().locale;
      }
    }

    // Fetching the advertising ID blocks and cannot run on the main thread, so it gets its own
    // thread.
    new Thread(new Runnable() {
      public void run() {
        GAID = getGAID(getApplicationContext());
        Log.v("TEST", "GAID:" + GAID);
      }
    }).start();

    // Heavier start-up work runs off the main thread. Fields such as android_id, firebaseAnalytics
    // and zodiacMap stay unset until it finishes, so readers that run early may see null or empty
    // values.
    new Thread(new Runnable() {
      public void run() {
        FirebaseApp.initializeApp(LPApplication.this);
        FireBaseRemoteConfigHelper.getInstance(); //Initial configuration
        android_id =
            android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (android_id != null) android_id_md5 = md5(android_id);

        isGooglePlayServicesAvailable =
            GooglePlayServicesUtil.isGooglePlayServicesAvailable(instance)
                == ConnectionResult.SUCCESS;
        Log.i(TAG, "about to call initGoogleAnalytics");
        initGoogleAnalytics();
        firebaseAnalytics = FirebaseAnalytics.getInstance(LPApplication.getInstance());
        Log.i(TAG, "about to call setAppsFlyerKey");

        createZodiacMap();

        ImageLoaderHelper.getInstance();
      }
    }).start();

    // Notification channels exist only from API 26, and notifications posted to
    // notificationChannelId need this channel to be shown there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId,
          getString(R.string.app_name),
          NotificationManager.IMPORTANCE_HIGH);
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    isOnCreated = true;

    long endMillis = System.currentTimeMillis();
    Log.e(TAG, "*** LPApplication.onCreate() completed in " + (endMillis - startMillis) + " ms");
  }

  public static LPApplication getInstance() {
    return instance;
  }

  /**
   * Installs MultiDex before anything else in the app runs, so classes from secondary dex files
   * can be loaded.
   */
  @Override public void attachBaseContext(Context base) {
    MultiDex.install(base);
    super.attachBaseContext(base);
  }

  /**
   * Ordered so that range checks work: PAUSED (4) still counts as at least USER_AUTH (2), and STUB
   * (-1) sits below UNKNOWN.
   */
  public static final int APP_STATUS_STUB = -1;
  public static final int APP_STATUS_UNKNOWN = 0;
  public static final int APP_STATUS_INIT = 1;
  public static final int APP_STATUS_USER_AUTH = 2;
  public static final int APP_STATUS_PAUSED = 4;

  /**
   * Returns a new animation on each call, so callers never share a running instance.
   */
  public RotateAnimation getRotateAnimation() {
    return createAnimation();
  }

  public void setAsyncTask(LPAsyncTask<Void, Void, Void> asyncTask) {
    this.asyncTask = asyncTask;
  }

  public int getApplicationStatus() {
    return status.get();
  }

  public void setApplicationStatus(int value) {
    status.set(value);
  }

  public boolean getResumed() {
    return resumed.get();
  }

  /**
   * Going to the background moves the status to PAUSED only when the user is authenticated (status
   * 2 or 4); for example, status INIT (1) stays 1. Coming back always calls resume(true).
   */
  public void setResumed(boolean val) {
    resumed.set(val);

    if (!val) {
      if (getApplicationStatus() >= APP_STATUS_USER_AUTH) {
        setApplicationStatus(APP_STATUS_PAUSED);
      }
    } else {
      resume(true);
    }
  }

  /**
   * With isInitialized true, resuming only requires status of at least USER_AUTH. With false, the
   * status must be exactly PAUSED. The only call shown passes true.
   */
  private void resume(final boolean isInitialized) {

    if (getApplicationStatus() < APP_STATUS_USER_AUTH) return;

    if (!isInitialized && getApplicationStatus() != APP_STATUS_PAUSED) {
      return;
    }

    // The background part loads the user if none is in memory and otherwise refreshes it. When the
    // profile has unsaved changes, it saves them instead, so a refresh cannot overwrite local
    // edits.
    new LPAsyncTask<Boolean, Void, Boolean>(null) {

      @Override protected Boolean doInBackground(Boolean... params) {
        synchronized (lock) {
          boolean b = false;

          if (getInstance().getAccountService().getUser() == null) {
            b = true;
            getInstance().getAccountService().initUser();
          }

          if (!profileIsChanged) {
            if (!b) refreshUser();
          } else if (getUserHomeActivity() != null) {
            UserHomeActivity.getInstance().saveProfileSync();
          }

          if (getAccountService().getUser() != null) {
            googleAnalyticsTracker.set("&uid", String.valueOf(getAccountService().getUser().uid));
          }
          resumeServices();
        }
        // Returns the isInitialized flag it was given, which onPostExecute uses as the gate for
        // running the stored task.
        return params[0];
      }

      @Override protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs on the main thread after the background work, giving every BaseFragment of the home
        // screen its onPostResume callback.
        if (UserHomeActivity.getInstance() != null) {
          FragmentManager fragmentManager = UserHomeActivity.getInstance().getSupportFragmentManager();
          if (fragmentManager != null && fragmentManager.getFragments() != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
              if (fragment == null) continue;
              if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onPostResume();
              }
            }
          }
        }

        // A task that has already finished is dropped, because an AsyncTask cannot be executed
        // twice; a pending one is started now, and a running one is left alone.
        if (result && asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
          if (asyncTask.getStatus() == AsyncTask.Status.FINISHED) asyncTask = null;
          else {
            try {
              asyncTask.executeInThreadPool();
            } catch (Exception e) {
              Log.e(TAG, "", e);
            }
          }
        }

        // Always ends in USER_AUTH, which also clears a PAUSED status.
        setApplicationStatus(LPApplication.APP_STATUS_USER_AUTH);
      }

    }.executeInThreadPool(isInitialized);
  }

  /**
   * True only when the resumed flag is set and the status is exactly USER_AUTH, so a PAUSED status
   * gives false.
   */
  public boolean isResumed() {
    return getResumed() && getApplicationStatus() == APP_STATUS_USER_AUTH;
  }

  /**
   * Builds the shared client once under the class lock. If the manifest meta-data lookup fails,
   * the version fields keep their earlier values. Cookies are kept in LPCookieManager, which
   * accepts all cookies; timeouts are 5 s to connect and 20 s to read, with no HTTP cache.
   */
  public static synchronized OkHttpClient getHttpClient() {
    if (okHttpClient == null) {
      Log.i(TAG, "about to create OKHttp client");

      try {
        USER_AGENT_VERSION = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
            PackageManager.GET_META_DATA).metaData.getString("USER_AGENT_VERSION");
        APP_VERSION = "0.3.8";
        Log.v("TEST", "USER_AGENT_VERSION:" + USER_AGENT_VERSION + " APP_VERSION:" + APP_VERSION);
      } catch (Exception e) {
        e.printStackTrace();
      }

      LPCookieManager.getInstance().setCookiePolicy(CookiePolicy.ACCEPT_ALL);
      okHttpCookieJar = new JavaNetCookieJar(LPCookieManager.getInstance());

      okHttpClient = new OkHttpClient.Builder()
          .connectTimeout(5000, TimeUnit.MILLISECONDS)
          .readTimeout(20000, TimeUnit.MILLISECONDS)
          .cookieJar(okHttpCookieJar)
          .cache(null)
          .followSslRedirects(true)
          .build();
    }
    return okHttpClient;
  }

  /**
   * Returns a new client on every call, with longer timeouts of 15 s to connect and 40 s to read.
   * It reuses the cookie jar created in getHttpClient, so getHttpClient must have run first.
   */
  public static synchronized OkHttpClient getUploadHttpClient() {
    LPCookieManager.getInstance().setCookiePolicy(CookiePolicy.ACCEPT_ALL);

    return new OkHttpClient.Builder()
        .connectTimeout(15000, TimeUnit.MILLISECONDS)
        .readTimeout(40000, TimeUnit.MILLISECONDS)
        .cookieJar(okHttpCookieJar)
        .cache(null)
        .build();
  }

  /**
   * Cleared by setNeedReinit and set at the end of init(), making init() a no-op until a reinit is
   * requested.
   */
  public static boolean isInitialized;
  private volatile UserHomeActivity userHomeActivity;

  public void setNeedReinit() {
    isInitialized = false;
  }

  /**
   * Once initialized, it only returns the current status. Otherwise it logs the first launch (only
   * while status is below INIT), rebuilds the catalogues from the cached dictionary and, while
   * status is at most INIT, requests a fresh dictionary. It never changes the status itself.
   */
  public int init() {

    Log.i("TEST", "*** LPApplication.init() started isInitialized:" + isInitialized +
        " status:" + getApplicationStatus());

    if (isInitialized) {
      return getApplicationStatus();
    }

    long startMillis = System.currentTimeMillis();

    if (getApplicationStatus() < LPApplication.APP_STATUS_INIT && Settings.isFirstLaunch()) {
      Settings.discardFirstLaunch();
      sendGoogleAnalyticsEvent("event", "application", "first_launch", null);
    }

    // A corrupt cached dictionary is caught and logged, so init still goes on to request a new
    // copy.
    try {
      String constDict = Settings.getConstDictionary();
      if (constDict != null) {
        constantDictionary = new JSONObject(constDict);
        getGiftData();
        getStickerData();
        getCoverData();
        Log.v("TEST", "Get constant dictionary from preferences");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Log.v("TEST", "init() getApplicationStatus():" + getApplicationStatus());

    if (getApplicationStatus() <= LPApplication.APP_STATUS_INIT) {
      Log.i(TAG, "about to call getConstantDictionaryAsync()");
      getAccountService().getConstantDictionaryAsync();
    }

    Log.i("TEST", "about to call mAccountService.init");

    Log.i("TEST", "Settings.getUser(this) " + getAccountService().getUser());

    long endMillis = System.currentTimeMillis();
    Log.i(TAG, "*** LPApplication.init() completed in " +
        (endMillis - startMillis) +
        " ms, status:" +
        status);
    isInitialized = true;
    return status.get();
  }

  /**
   * Synchronized on the application object, like getStickerData and getCoverData, so two rebuilds
   * of these catalogues never interleave. The three base image URLs go to Gift slots 0, 1 and 2.
   */
  public synchronized void getGiftData() {
    if (constantDictionary != null && constantDictionary.has("gifts")) {
      JSONObject jsonObject = constantDictionary.optJSONObject("gifts");
      JSONArray giftcatJsonArray = jsonObject.optJSONArray("giftcat");
      String img_small = jsonObject.optString("img_small");
      String img_big = jsonObject.optString("img_big");
      String img_huge = jsonObject.optString("img_huge");
      Gift.setGiftBaseURL(0, img_small);
      Gift.setGiftBaseURL(1, img_big);
      Gift.setGiftBaseURL(2, img_huge);

      // The maps are cleared only when a category array is present. Categories and gifts with a
      // missing or negative id are skipped. Every valid gift goes into giftMap, but only gifts
      // with show equal to 1 join their category list. For example, category 3 with gifts 10 (show
      // 1) and 11 (show 0) puts both into giftMap and only 10 into giftGroupMap[3].
      if (giftcatJsonArray != null) {
        giftMap.clear();
        giftGroupMap.clear();
        for (int i = 0; i < giftcatJsonArray.length(); i++) {
          JSONObject giftcatJsonObj = giftcatJsonArray.optJSONObject(i);
          if (giftcatJsonObj != null) {
            int id = giftcatJsonObj.optInt("id", -1);
            String nameStr = giftcatJsonObj.optString("name", "");
            JSONArray giftJsonArray = giftcatJsonObj.optJSONArray("gifts");
            if (id >= 0) {
              ArrayList<Gift> giftArray = new ArrayList<>();
              if (giftJsonArray != null) {
                for (int j = 0; j < giftJsonArray.length(); j++) {
                  JSONObject jsonOb = giftJsonArray.optJSONObject(j);
                  if (jsonOb != null) {
                    int giftID = jsonOb.optInt("id", -1);
                    String giftName = jsonOb.optString("name", "");
                    int showGift = jsonOb.optInt("show");
                    if (giftID >= 0) {
                      Gift gift = new Gift(giftID, giftName, showGift, id);
                      giftMap.put(giftID, gift);
                      if (showGift == 1) {
                        giftArray.add(gift);
                      }
                    }
                  }
                }
              }
              giftGroupMap.put(id, giftArray);
              giftGroupNameMap.put(id, nameStr);
            }
          }
        }
      }
    }
  }

  /**
   * Scans the values and matches on the giftId field rather than the map key; returns null when
   * nothing matches.
   */
  public StreamGift findStreamGiftById(int id) {
    for (StreamGift streamGift : streamGiftMap.values()) {
      if (streamGift.giftId == id) return streamGift;
    }
    return null;
  }

  /**
   * Merges sticker sets with the rows already stored through ActiveAndroid. An existing set, found
   * by stickerSetId, gets its name, cost and "new" flag (any non-zero value means new) updated;
   * otherwise a new set is created. Each set is saved back to the database after its stickers are
   * added.
   */
  public synchronized void getStickerData() {
    if (constantDictionary != null && constantDictionary.has("sticks")) {
      JSONObject jsonObject = constantDictionary.optJSONObject("sticks");
      JSONArray setsJsonArray = jsonObject.optJSONArray("sets");
      StickerSet.img_sticker_url_base = jsonObject.optString("img_stick");
      StickerSet.img_stickerset_url_base = jsonObject.optString("img_set");
      StickerSet.img_stickerset_panel_icon_url_base = jsonObject.optString("img_setico");

      if (setsJsonArray != null) {
        stickerMap.clear();
        stickerSetMap.clear();
        for (int i = 0; i < setsJsonArray.length(); i++) {
          JSONObject setJsonObj = setsJsonArray.optJSONObject(i);
          if (setJsonObj != null) {
            int stickerSetID = setJsonObj.optInt("id", -1);
            String nameStr = setJsonObj.optString("name", "");
            int newInt = setJsonObj.optInt("new", 0);
            boolean isSetNew = newInt != 0;
            int cost = setJsonObj.optInt("cost", 0);
            JSONArray stickJsonArray = setJsonObj.optJSONArray("set");

            if (stickerSetID >= 0) {
              StickerSet stickerSet =
                  new Select().from(StickerSet.class)
                      .where("stickerSetId = ?", stickerSetID)
                      .executeSingle();

              if (stickerSet == null) {
                stickerSet = new StickerSet(stickerSetID, nameStr, isSetNew, cost);
              } else {
                stickerSet.stickerSetName = nameStr;
                stickerSet.isNew = isSetNew;
                stickerSet.cost = cost;
              }

              if (stickJsonArray != null) {
                for (int j = 0; j < stickJsonArray.length(); j++) {
                  JSONObject stickJsonObj = stickJsonArray.optJSONObject(j);
                  if (stickJsonObj != null) {
                    int stickID = stickJsonObj.optInt("id", -1);
                    int x = stickJsonObj.optInt("x");
                    int y = stickJsonObj.optInt("y");
                    if (stickID >= 0) {
                      Sticker sticker = new Sticker(stickID, stickerSetID, x, y);
                      stickerSet.addSticker(sticker);
                      stickerMap.put(stickID, sticker);
                    }
                  }
                }
              }

              stickerSetMap.put(stickerSetID, stickerSet);
              stickerSet.save();
            }
          }
        }
      }
    }
  }

  /**
   * Cover sets are rebuilt from scratch on every call and kept only in memory. Each valid cover
   * starts its own thread that asks Glide to download the original-size image, so the images are
   * already in the cache before they are shown.
   */
  public synchronized void getCoverData() {
    if (constantDictionary != null && constantDictionary.has("covers")) {
      JSONObject jsonObject = constantDictionary.optJSONObject("covers");
      JSONArray setsJsonArray = jsonObject.optJSONArray("sets");
      CoverSet.img_cover_url_base = jsonObject.optString("img");

      if (setsJsonArray != null) {
        coverMap.clear();
        coverSetMap.clear();
        for (int i = 0; i < setsJsonArray.length(); i++) {
          JSONObject setJsonObj = setsJsonArray.optJSONObject(i);
          if (setJsonObj != null) {
            int coverSetID = setJsonObj.optInt("id", -1);
            JSONArray coversJsonArray = setJsonObj.optJSONArray("background");

            if (coverSetID >= 0) {
              CoverSet coverSet = new CoverSet(coverSetID);

              if (coversJsonArray != null) {
                for (int j = 0; j < coversJsonArray.length(); j++) {
                  JSONObject coverJsonObj = coversJsonArray.optJSONObject(j);
                  if (coverJsonObj != null) {
                    int coverID = coverJsonObj.optInt("id", -1);
                    if (coverID >= 0) {
                      Cover newCover = new Cover(coverID, coverSetID);
                      coverSet.addCover(newCover);
                      coverMap.put(coverID, newCover);

                      new Thread(new Runnable() {
                        public void run() {
                          Glide.with(LPApplication.this).load(newCover.getCoverImageURL())
                              .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        }
                      }).start();
                    }
                  }
                }
              }
              coverSetMap.put(coverSetID, coverSet);
            }
          }
        }
      }
    }
  }

  /**
   * Runs only for an authenticated user and starts from a failure response carrying the internet
   * error message. If the profile is still marked as changed after the synchronous save, initUser
   * is skipped and the method returns at the failure check. On success, it copies the user's push
   * and sound flag masks into the preferences.
   */
  public void refreshUser() {
    if (getApplicationStatus() < APP_STATUS_USER_AUTH) return;

    Log.i(TAG, "*** LPApplication.refreshUser() started");
    long startMillis = System.currentTimeMillis();
    Log.i(TAG, "about to call updateUserData");
    LPResponse lpResponse =
        new LPResponse(-1, getInstance().getString(R.string.err_internet_failed), "");
    if (getInstance().isProfileChanged()) UserHomeActivity.getInstance().saveProfileSync();
    if (!getInstance().isProfileChanged()) lpResponse = getInstance().getAccountService().initUser();
    if (!lpResponse.ok) {
      Log.e(TAG, "init user error: " + lpResponse.strErr);
      return;
    }

    setNotification(getAccountService().getUser().pushNotifyFlags);
    setNotificationSound(getAccountService().getUser().pushSoundFlags);

    long endMillis = System.currentTimeMillis();
    Log.i(TAG, "*** LPApplication.refreshUser() completed in " +
        (endMillis - startMillis) +
        " ms, status " +
        status);
  }

  /**
   * Starts location updates when sending the location is enabled and, from API 23, coarse or fine
   * location permission is granted. Updates are stopped only when the setting is off; with the
   * setting on but no permission, nothing changes. Any exception is logged and swallowed.
   */
  public void resumeServices() {
    try {
      Log.i(TAG, "*** LPApplication.resumeServices() started");
      long startMillis = System.currentTimeMillis();
      Log.i(TAG, "about to call getGeoLocation().startLocationUpdates()");
      if (getGeoLocation() != null && Settings.getSendUserLocationPermissionIsEnabled()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
              == PackageManager.PERMISSION_GRANTED
              || ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
              == PackageManager.PERMISSION_GRANTED) {
            getGeoLocation().startLocationUpdates();
          }
        } else {
          getGeoLocation().startLocationUpdates();
        }
      } else {
        getGeoLocation().stopLocationUpdates();
      }

      long endMillis = System.currentTimeMillis();
      Log.i(TAG, "*** LPApplication.resumeServices() completed in " +
          (endMillis - startMillis) +
          " ms, status " +
          status);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  public void setUserHomeActivity(UserHomeActivity userHomeActivity) {
    this.userHomeActivity = userHomeActivity;
  }

  public UserHomeActivity getUserHomeActivity() {
    return userHomeActivity;
  }

  /**
   * GA_PROPERTY_ID must already be set, which onCreate does on the main thread before it starts
   * the thread that calls this method.
   */
  private void initGoogleAnalytics() {
    googleAnalytics = GoogleAnalytics.getInstance(this);
    googleAnalytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
    googleAnalytics.setDryRun(GA_IS_DRY_RUN);
    googleAnalytics.getLogger().setLogLevel(GA_LOG_VERBOSITY);
    googleAnalyticsTracker = googleAnalytics.newTracker(GA_PROPERTY_ID);
  }

  /**
   * Resets the stacked count to 1, not 0, for five of the push types.
   */
  public static void clearPushCounterData() {
    Settings.setPushStackDataCount(LPApplication.PUSH_TYPE_MESSAGE, 1);
    Settings.setPushStackDataCount(LPApplication.PUSH_TYPE_LIKES, 1);
    Settings.setPushStackDataCount(LPApplication.PUSH_TYPE_VIEWS, 1);
    Settings.setPushStackDataCount(LPApplication.PUSH_TYPE_GEO_CHAT_NEW_CHAT, 1);
    Settings.setPushStackDataCount(LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE, 1);
  }

  /**
   * Takes the app's data directory as the parent of the cache directory and deletes everything in
   * it except lib, databases and shared_prefs. Glide's clearDiskCache must be called off the main
   * thread, so this method has the same requirement.
   */
  public void clearApplicationData() {
    File cacheDirectory = getCacheDir();
    File applicationDirectory = new File(cacheDirectory.getParent());
    clearDir(applicationDirectory);
    Glide.get(this).clearDiskCache();
  }

  private void clearDir(File appDir) {
    if (appDir.exists()) {
      String[] children = appDir.list();
      for (String file : children) {
        if (file.equals("lib") ||
            file.equals("databases") ||
            file.equals("shared_prefs")) continue;
        deleteDir(new File(appDir, file));
        Log.i("TEST", "appDir:" + appDir + " File:" + file + " DELETED");
      }
    }
  }

  /**
   * Deletes depth-first and stops at the first child that cannot be removed, returning false and
   * leaving the remaining entries in place; a null argument also returns false.
   */
  private static boolean deleteDir(File dir) {
    if (dir != null) {
      if (dir.isDirectory()) {
        String[] children = dir.list();
        if (children != null) {
          for (int i = 0; i < children.length; i++) {
            boolean success = deleteDir(new File(dir, children[i]));
            if (!success) {
              return false;
            }
          }
        }
      }
      return dir.delete();
    } else return false;
  }

  /**
   * Lazily creates one AccountService per application, guarded by the instance lock.
   */
  public synchronized AccountService getAccountService() {
    if (mAccountService == null) {
      mAccountService = new AccountService();
    }
    return mAccountService;
  }

  public void stopServices() {
    try {
      Intent intent = new Intent(this, LongPollingClientService.class);
      stopService(intent);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  public void startLongPollingClientService() {
    Intent intent = new Intent(this, LongPollingClientService.class);
    startService(intent);
  }

  public void stopLongPollingClientService() {
    try {
      Intent intent = new Intent(this, LongPollingClientService.class);
      stopService(intent);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  public synchronized GeoLocationService getGeoLocation() {
    if (mLocation == null) {
      mLocation = new GeoLocationService();
    }
    return mLocation;
  }

  public synchronized LongPollingObservable getLongPollingObservable() {
    if (mObservable == null) {
      mObservable = new LongPollingObservable(this);
    }
    return mObservable;
  }

  /**
   * Does nothing until the startup thread has created the tracker. The screen name set here
   * remains on the tracker for later hits.
   */
  public static void sendGoogleAnalyticsScreenView(String screenName) {
    if (googleAnalyticsTracker != null) {
      googleAnalyticsTracker.setScreenName(screenName);
      googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  public static void sendGoogleAnalyticsEvent(String screenName, String category, String action, String label) {
    if (googleAnalyticsTracker != null) {
      googleAnalyticsTracker.setScreenName(screenName);
      googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).
          setLabel(label).build());
    }
  }

  /**
   * Relies on firebaseAnalytics, which the startup background thread sets, so calling this before
   * that thread finishes has no instance to log to.
   */
  public static void sendFireBaseEvent(String name, Bundle extraParams) {
    firebaseAnalytics.logEvent(name, extraParams);
  }

  /**
   * True only while the home activity is registered and its current fragment is a chat screen or
   * the new-messages screen.
   */
  public boolean isInChat() {
    return userHomeActivity != null && (UserHomeActivity.fragment instanceof CurrentChatFragment ||
        UserHomeActivity.fragment instanceof NewMessagesFragment);
  }

  /**
   * A null user gets the generic stub; sexId 1 gets the male stub, and any other value gets the
   * female stub.
   */
  public int getDefaultBigPhotoStubResId(AbstractUser abstractUser) {

    return abstractUser == null ? R.drawable.stub_default_big_photo : abstractUser.sexId == 1 ?
        R.drawable.stub_default_user_male_big:
        R.drawable.stub_default_user_female_big;
  }

  public void showToast(int resourceId) {
    showToast(resourceId, Toast.LENGTH_SHORT);
  }

  public void showToast(int resourceId, int duration) {
    try {
      showToast(this.getText(resourceId).toString(), duration);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  public void showToast(String text) {
    showToast(text, Toast.LENGTH_SHORT);
  }

  /**
   * Accepts non-blank text with LENGTH_SHORT, LENGTH_LONG or any positive duration; negative
   * durations are dropped. The toast is shown in onPostExecute, which AsyncTask runs on the main
   * thread. The duration travels through params so doInBackground can store it before
   * onPostExecute reads it.
   */
  public void showToast(String text, int duration) {
    if (text != null && text.trim().length() != 0 &&
        (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG || duration > 0)) {
      new LPAsyncTask<Object, Void, String>(null) {

        private int duration;

        @Override
        protected String doInBackground(Object... params) {
          duration = (Integer) params[1];
          return (String) params[0];
        }

        @Override
        protected void onPostExecute(String result) {
          try {
            super.onPostExecute(result);
            Toast.makeText(LPApplication.this, result, duration).show();
          } catch (Exception e) {
            Log.e(TAG, "", e);
          }
        }
      }.executeInThreadPool(text, duration);
    }
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  public Intent getLoginIntent() {
    return new Intent(this, LoginMainActivity.class);
  }

  /**
   * Clears the task, so the home screen becomes the only activity in a fresh task.
   */
  public Intent getUserHomeIntent() {
    Intent intent = new Intent(this, UserHomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  public Intent getSplashIntent() {
    Intent intent = new Intent(this, SplashActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    return intent;
  }

  public static void showSoftKeyboard(Context context, int showFlags, int hideFlags) {
    if (context != null) {
      InputMethodManager imm =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.toggleSoftInput(showFlags, hideFlags);
    }
  }

  /**
   * Hides the keyboard using the window token of the focused view; when nothing has focus, nothing
   * happens. Errors are logged at debug level only.
   */
  public static void hideSoftKeyboard(Activity activity, int hideFlags) {
    if (activity == null) return;
    try {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        if (activity != null && activity.getCurrentFocus() != null) {
          IBinder windowToken = activity.getCurrentFocus().getWindowToken();
          if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, hideFlags);
          }
        }
      }
    } catch (Exception e) {
      Log.d(TAG, "", e);
    }
  }

  /**
   * Uses the token of the given view instead of the focused one; a null view throws inside the try
   * and is only logged.
   */
  public static void hideSoftKeyboard(Activity activity, int hideFlags, View view) {
    if (activity == null) return;
    try {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        if (activity != null && view.getWindowToken() != null) {
          IBinder windowToken = view.getWindowToken();
          if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, hideFlags);
          }
        }
      }
    } catch (Exception e) {
      Log.d(TAG, "", e);
    }
  }

  /**
   * Returns 0 when the theme does not define actionBarSize.
   */
  public int getActionBarHeight() {
    int actionBarHeight = 0;
    TypedValue tv = new TypedValue();
    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    }
    return actionBarHeight;
  }

  /**
   * Fallback status bar heights in pixels, used only when the platform dimension is missing.
   */
  private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
  private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
  private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

  /**
   * Tries the platform status_bar_height dimension first. Otherwise it maps the density: LOW gives
   * 19, HIGH gives 38 and any other density, xhdpi for example, gives 25. If displayMetrics is
   * null, the catch leaves the earlier result of 0.
   */
  public static int getStatusBarHeight(Activity activity) {
    int result = 0;
    int resourceId = 0;
    try {
      resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        result = activity.getResources().getDimensionPixelSize(resourceId);
      }
      if (result > 0) {
        return result;
      }
    } catch (Exception e) {
      Log.d(TAG, "", e);
    }
    try {
      int density = displayMetrics.densityDpi;
      result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
      switch (density) {
        case DisplayMetrics.DENSITY_LOW:
          result = LOW_DPI_STATUS_BAR_HEIGHT;
          break;
        case DisplayMetrics.DENSITY_MEDIUM:
          result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
          break;
        case DisplayMetrics.DENSITY_HIGH:
          result = HIGH_DPI_STATUS_BAR_HEIGHT;
          break;
      }
    } catch (Exception e) {
      Log.d(TAG, "", e);
    }
    return result;
  }

  public boolean isStatusBarHidden() {
    return hiddenStatusBar;
  }

  /**
   * When visible is true, hides the action bar and locks the drawer closed; when false, shows the
   * action bar and leaves the drawer lock unchanged. Before API 13 it returns without recording
   * the flag; otherwise the flag stores the argument even if a step throws.
   */
  public void switchStatusBarVisibility(Activity activity, boolean visible) {
    if (activity == null) return;
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) return;

      ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        if (visible) {
          actionBar.hide();
        } else {
          actionBar.show();
        }
      }
      if (mDrawerLayout != null && visible) {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }

    hiddenStatusBar = visible;
  }

  public int getBorderWidth() {
    return convertDPtoPX(2);
  }

  public int getStarBorderWidth() {
    return convertDPtoPX(1);
  }

  public int getRoundedCornerSize() {
    return convertDPtoPX(4);
  }

  /**
   * Empties the in-memory chat caches and deletes every row of the listed tables. The gift,
   * sticker and cover maps in memory are not touched, even though the StickerSet table is wiped.
   */
  public static void clearDBandMaps() {
    geoChatMap.clear();
    chatUsersListMap.clear();
    geoChatListMap.clear();
    chatSympathyMap.clear();
    chatSympathyMap1.clear();
    chatViewsMap.clear();
    chatViewsMap1.clear();
    new Delete().from(User.class).execute();
    new Delete().from(OtherUser.class).execute();
    new Delete().from(Photo.class).execute();
    new Delete().from(Album.class).execute();
    new Delete().from(UserBlock.class).execute();
    new Delete().from(UserBlockAttr.class).execute();
    new Delete().from(ChatMessage.class).execute();
    new Delete().from(GeoChat.class).execute();
    new Delete().from(GeoChatMessage.class).execute();
    new Delete().from(StickerSet.class).execute();
  }

  public static final int PUSH_TYPE_NONE = 0;
  public static final int PUSH_TYPE_MESSAGE = 1;
  public static final int PUSH_TYPE_LIKES = 2;
  public static final int PUSH_TYPE_VIEWS = 3;
  public static final int PUSH_TYPE_GEO_CHAT_NEW_CHAT = 4;
  public static final int PUSH_TYPE_GEO_CHAT_NEW_MESSAGE = 5;
  public static final int PUSH_TYPE_SINGLE_LIKES = 6;
  public static final int PUSH_TYPE_MEETING = 7;
  public static final int PUSH_TYPE_POPUP = 8;
  public static final int PUSH_TYPE_CUSTOM = 9;
  public static final int PUSH_TYPE_UNKNOWN = 10;
  public static final int PUSH_TYPE_INVITE = 11;
  public static final int PUSH_TYPE_NEW_STREAM = 20;
  public static final int PUSH_TYPE_OPEN_GAME = 24;
  public static final int PUSH_TYPE_INCOMING_VIDEO_CALL = 21;

  public static final String FIREBASE_PUSH_STREAM_TYPE_1 = "broadcaster_login";
  public static final String FIREBASE_PUSH_STREAM_TYPE_2 = "open_point";
  public static final String DEEP_LINK_CID_META_NEAR = "near";
  public static final String DEEP_LINK_CID_META_NEW = "new";
  public static final String DEEP_LINK_EDGE_PAGE = "page";
  public static final String DEEP_LINK_EDGE_VIEW = "view";

  public static final String DEEP_LINK_ENTRY_INVITE_FRIEND = "invite";
  public static final String DEEP_LINK_ACTION_VIEW_TYPE_UP = "up";
  public static final String DEEP_LINK_ACTION_VIEW_TYPE_SEARCH = "search";
  public static final String DEEP_LINK_ACTION_VIEW_TYPE_VIEWS = "looks";
  public static final String DEEP_LINK_EDGE_PHOTOS = "photos";
  public static final String DEEP_LINK_EDGE_MESSAGES = "messages";
  public static final String DEEP_LINK_EDGE_STREAM = "translation";
  public static final String DEEP_LINK_EDGE_OPEN_GAME = "liking";
  public static final String DEEP_LINK_ENTRY_CHAR_CHATS_POPULAR = "chats";
  public static final String DEEP_LINK_ENTRY_CHAR_CHATS_NEAR = "chats_near";
  public static final String DEEP_LINK_ENTRY_CHAR_CHATS_MY = "chats_member"; //My chats
  public static final String DEEP_LINK_ENTRY_USER_LOOKS = "looks";
  public static final String DEEP_LINK_ENTRY_USER_LIKES = "likes";
  public static final String DEEP_LINK_ENTRY_USER_LIKES_THEIR = "likes_their";
  public static final String DEEP_LINK_ENTRY_USER_LIKES_MUTUAL = "likes_mutual";
  public static final String DEEP_LINK_ENTRY_USER_LIKES_NEAR = "near";
  public static final String DEEP_LINK_ENTRY_USER_CONTACTS = "contacts";
  public static final String DEEP_LINK_ENTRY_USER_CONTACTS_FAV = "contacts_favorites";
  public static final String DEEP_LINK_FIELD_ENTRY = "entry";
  public static final String DEEP_LINK_FIELD_LOGIN = "login";
  public static final String DEEP_LINK_FIELD_CID = "cid";
  public static final String DEEP_LINK_FIELD_STREAM_ID = "translation";
  public static final String DEEP_LINK_FIELD_STREAM_CHAT_ID = "chat_id";
  public static final String DEEP_LINK_FIELD_VIDEO_CALL_INPUT_CHANEL = "input";
  public static final String DEEP_LINK_FIELD_VIDEO_CALL_OUTPUT_CHANEL = "output";
  public static final String DEEP_LINK_FIELD_TYPE = "pushtype";
  public static final String DEEP_LINK_PUSH_STAT_PARAM_PUSH_TYPE = "pushtype";
  public static final String DEEP_LINK_PUSH_STAT_PARAM_PUSH_ID = "pushid";
  public static final String DEEP_LINK_NODE_CHAT = "chat";
  public static final String DEEP_LINK_NODE_USER = "user";
  public static final String DEEP_LINK_NODE_ACTION = "action";
  public static final String DEEP_LINK_ACTION_VIEW_TYPE_GAME = "game";
  public static final String DEEP_LINK_ACTION_VIEW_TYPE_PREMIUM = "premium";
  public static final String DEEP_LINK_ACTION_VIEW_TYPE_TRIAL = "trial";
  public static final String DEEP_LINK_EVENT_ID = "event_id";

  /**
   * Depends on R.array.zodiac having at least twelve entries in the order Aries to Pisces. The
   * keys are localized strings, so the map matches the locale active when this runs.
   */
  public void createZodiacMap() {
    zodiac = getResources().getStringArray(R.array.zodiac);

    zodiacMap.clear();
    zodiacMap.put(zodiac[0], R.drawable.zodiac_aries);
    zodiacMap.put(zodiac[1], R.drawable.zodiac_taurus);
    zodiacMap.put(zodiac[2], R.drawable.zodiac_gemini);
    zodiacMap.put(zodiac[3], R.drawable.zodiac_cancer);
    zodiacMap.put(zodiac[4], R.drawable.zodiac_leo);
    zodiacMap.put(zodiac[5], R.drawable.zodiac_virgo);
    zodiacMap.put(zodiac[6], R.drawable.zodiac_libra);
    zodiacMap.put(zodiac[7], R.drawable.zodiac_scorpion);
    zodiacMap.put(zodiac[8], R.drawable.zodiac_sagittarius);
    zodiacMap.put(zodiac[9], R.drawable.zodiac_capricorn);
    zodiacMap.put(zodiac[10], R.drawable.zodiac_aquarius);
    zodiacMap.put(zodiac[11], R.drawable.zodiac_pisces);
  }

  /**
   * One full turn about the view's centre every 600 ms, repeating without end.
   */
  private RotateAnimation createAnimation() {
    RotateAnimation animation = new RotateAnimation(0, 360,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(600);
    animation.setRepeatMode(Animation.RESTART);
    animation.setRepeatCount(Animation.INFINITE);
    return animation;
  }

  /**
   * Gives every tab a dark gray title and then switches the current tab's title to white. Only the
   * current tab gets the selected background; before API 16 this uses the older
   * setBackgroundDrawable call.
   */
  public void setUpTabsStyle(TabHost tabhost) {
    for (int i = 0; i < tabhost.getTabWidget().getTabCount(); i++) {
      View v = tabhost.getTabWidget().getChildAt(i);
      TextView tab = (TextView) v.findViewById(android.R.id.title);
      if (tab != null) {
        v.setBackgroundResource(R.drawable.tab_indicator_ab_zendavex);
        tab.setTextColor(getResources().getColorStateList(R.color.dark_gray));
        if (i == tabhost.getCurrentTab()) {
          tab.setTextColor(getResources().getColor(R.color.white));
        }
      }
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      tabhost.getTabWidget()
          .getChildAt(tabhost.getCurrentTab())
          .setBackgroundDrawable(
              getResources().getDrawable(R.drawable.tab_selected_zendavex));
    } else {
      tabhost.getTabWidget()
          .getChildAt(tabhost.getCurrentTab())
          .setBackground(getResources().getDrawable(R.drawable.tab_selected_zendavex));
    }
  }

  public LPDrawer getDrawerLayout() {
    return mDrawerLayout;
  }

  public void setDrawerLayout(LPDrawer drawerLayout) {
    this.mDrawerLayout = drawerLayout;
  }

  /**
   * Splits the available width into equal photo cells. Example on a phone with width 1080 px and
   * density 3, margin 8 dp, spacing 4 dp and 3 photos: 1080 − 2·24 − 3·12 = 996, and 996 / 3 = 332
   * px. Tablets first subtract the drawer width in landscape or the icon row width in portrait. A
   * count of 0 throws ArithmeticException.
   */
  public int getSearchPhotoWidth(int left_right_margin_dp, int horizontal_spacings_dp,
      int critical_photo_count) {
    int width;
    if (isTablet) {
      int devWidth = 0;
      if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        devWidth =
            getResources().getDimensionPixelSize(R.dimen.nav_drawer_width);
      } else {
        devWidth =
            getResources().getDimensionPixelSize(R.dimen.nav_driver_icon_row_width);
      }

      width = (displayMetrics.widthPixels - devWidth) -
          2 * convertDPtoPX(left_right_margin_dp) -
          critical_photo_count * convertDPtoPX(horizontal_spacings_dp);
    } else {
      width = displayMetrics.widthPixels - 2 * convertDPtoPX(left_right_margin_dp) -
          critical_photo_count * convertDPtoPX(horizontal_spacings_dp);
    }
    width = width / critical_photo_count;
    return width;
  }

  /**
   * Same arithmetic as getSearchPhotoWidth, but based on the supplied window width with no drawer
   * subtracted.
   */
  public int getSearchPhotoWidthInWindow(int left_right_margin_dp, int horizontal_spacings_dp,
      int critical_photo_count, int windowsWidth) {
    int width = windowsWidth - 2 * convertDPtoPX(left_right_margin_dp) -
        critical_photo_count * convertDPtoPX(horizontal_spacings_dp);
    width = width / critical_photo_count;
    return width;
  }

  /**
   * Rounds up, so 2 dp at density 2.625 gives 5.25, which becomes 6 px. Needs displayMetrics from
   * detectTabletDevice.
   */
  public int convertDPtoPX(int dp) {
    return (int) Math.ceil(dp * displayMetrics.density);
  }

  /**
   * BitmapFactory returns null when the stream cannot be decoded.
   */
  public Bitmap loadRawBitmap(int rawId) {
    InputStream stream = getResources().openRawResource(rawId);
    return BitmapFactory.decodeStream(stream);
  }

  /**
   * Uses the metrics last captured by detectTabletDevice rather than the live configuration.
   */
  public boolean isPortrait() {
    return displayMetrics.heightPixels > displayMetrics.widthPixels;
  }

  /**
   * Reads the stored height for the current orientation, 0 if none was saved yet, and caches it in
   * the matching field.
   */
  public int getCurrentKeyboardHeight() {
    if (isPortrait()) {
      keyboardHeightPortrait =
          getSharedPreferences(PREF_KEYBOARD_NAME, 0).getInt(PREF_KEYBOARD_PORTRAIT_HEIGHT, 0);
      return keyboardHeightPortrait;
    } else {
      keyboardHeightLandscape =
          getSharedPreferences(PREF_KEYBOARD_NAME, 0).getInt(PREF_KEYBOARD_LANDSCAPE_HEIGHT, 0);
      return keyboardHeightLandscape;
    }
  }

  private int keyboardHeightPortrait = 0;
  private int keyboardHeightLandscape = 0;

  /**
   * commit() writes synchronously, so the height is on disk before the method returns; it also
   * marks that the keyboard has appeared in this orientation.
   */
  public void setCurrentKeyboardHeight(int height) {
    if (isPortrait()) {
      keyboardHeightPortrait = height;
      getSharedPreferences(PREF_KEYBOARD_NAME, 0).edit()
          .putInt(PREF_KEYBOARD_PORTRAIT_HEIGHT, keyboardHeightPortrait)
          .commit();
      isKeyboardAppearPortrait = true;
    } else {
      keyboardHeightLandscape = height;
      getSharedPreferences(PREF_KEYBOARD_NAME, 0).edit()
          .putInt(PREF_KEYBOARD_LANDSCAPE_HEIGHT, keyboardHeightLandscape)
          .commit();
      isKeyboardAppearLandscape = true;
    }
  }

  public boolean videoStreamFragmentInProgress = false;

  /**
   * From API 17, real metrics include the system bars. The diagonal is only logged and stored;
   * isTablet comes from the resource. Example: 1080×1920 at 420 dpi on both axes gives 2.571 and
   * 4.571 inches, and √(6.61 + 20.90) ≈ 5.25 inches.
   */
  public void detectTabletDevice() {
    if (Build.VERSION.SDK_INT >= 17) {
      displayMetrics = new DisplayMetrics();
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    } else {
      displayMetrics = getResources().getDisplayMetrics();
    }

    int wpixels = displayMetrics.widthPixels;
    int hpixels = displayMetrics.heightPixels;

    isTablet = getResources().getBoolean(R.bool.is_tablet);

    float x = displayMetrics.xdpi;
    float y = displayMetrics.ydpi;
    float widthInches = (wpixels / x);
    float lengthInches = (hpixels / y);
    double diagonal = Math.sqrt((widthInches * widthInches) + (lengthInches * lengthInches));
    deviceDiagonalInInch = diagonal;

    Log.v("TEST", "isTablet:" + isTablet + " deviceDiagonalInInch:" + deviceDiagonalInInch);
  }

  /**
   * Treats the stored value as a bit mask that defaults to 5 when unset. A type is enabled only
   * when all its bits are set: type 4 gives 5 & 4 = 4, so true; type 2 gives 0, so false; type 0
   * is always true.
   */
  public boolean isNotificationSoundEnabled(int type) {
    int i = getSharedPreferences(PREF_NOTIFICATION_SOUND, 0).getInt(PREF_NOTIFICATION_SOUND, 5);
    return (i & type) == type;
  }

  /**
   * Stores the whole mask, replacing every previous bit rather than adding one.
   */
  public void setNotificationSound(int type) {
    getSharedPreferences(PREF_NOTIFICATION_SOUND, 0).edit().putInt(PREF_NOTIFICATION_SOUND, type).commit();
  }

  public boolean isNotificationEnabled(int type) {
    int i = getSharedPreferences(PREF_NOTIFICATION, 0).getInt(PREF_NOTIFICATION, 5);
    return (i & type) == type;
  }

  public void setNotification(int type) {
    getSharedPreferences(PREF_NOTIFICATION, 0).edit().putInt(PREF_NOTIFICATION, type).commit();
  }

  public void setChatCounter(int i) {
    getSharedPreferences(PREF_CHAT_COUNTER, 0).edit().putInt(PREF_CHAT_COUNTER, i).commit();
  }

  public int getChatCounter() {
    return getSharedPreferences(PREF_CHAT_COUNTER, 0).getInt(PREF_CHAT_COUNTER, 0);
  }

  /**
   * Appends ".json" to the name and sizes the buffer from available(), then decodes it as UTF-8;
   * returns null on any I/O error.
   */
  public String loadJSONFromAsset(String assetName) {
    System.gc();
    String json = null;

    try {
      AssetManager asset = getAssets();

      InputStream is = asset.open(assetName + ".json");

      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      System.gc();
      json = new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }

    return json;
  }

  public boolean isProfileChanged() {
    return profileIsChanged;
  }

  /**
   * Records the time on every call, including when the flag is being cleared.
   */
  public void setProfileIsChanged(boolean isChanged) {
    this.profileIsChanged = isChanged;
    profileLastChangedTimeStamp = System.currentTimeMillis();
  }

  public long profileLastChangedTimeStamp = 0;

  /**
   * Removes all WebView cookies. The CookieSyncManager instance is created first because older
   * platforms need it before CookieManager can be used; failures are ignored.
   */
  public void clearSocialAuthData() {
    try {
      CookieSyncManager.createInstance(this);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
    } catch (Exception e) {
    }
  }

  /**
   * Takes a Unix time in seconds and turns it into localized text. Under 1 hour, including future
   * times, gives "recently"; under 2 hours gives "an hour ago". On the same calendar day, the hour
   * fields are subtracted: now 15:10 and 10:50 give 5, so the multi-hour template is used.
   */
  public String getRelativeTime(final long timeStamp) {
    String result = null;
    Long relevantTimeStamp = timeStamp * 1000;

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(relevantTimeStamp);

    int relevantDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    int relevantYear = calendar.get(Calendar.YEAR);
    int relevantHour = calendar.get(Calendar.HOUR_OF_DAY);
    int relevantMinute = calendar.get(Calendar.MINUTE);
    int relevantMonth = calendar.get(Calendar.MONTH) + 1;
    int relevantDay = calendar.get(Calendar.DATE);

    long currentTimeStamp = System.currentTimeMillis();
    calendar.setTimeInMillis(currentTimeStamp);

    int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    int nowYear = calendar.get(Calendar.YEAR);
    int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
    int nowMinute = calendar.get(Calendar.MINUTE);

    long differenceInMillis = currentTimeStamp - relevantTimeStamp;

    if (differenceInMillis < 60 * 60 * 1000) { // 1 час
      result = getInstance().getString(R.string.str_recently);
    } else if (differenceInMillis < 2 * 60 * 60 * 1000) { // 2 часа
      result = getInstance().getString(R.string.str_hour_ago);
    } else if (nowYear == relevantYear && nowDayOfYear == relevantDayOfYear) {
      int hours = nowHour - relevantHour;

      result = String.format(getInstance().getString(
          hours <= 4 ? R.string.str_N_hours_ago : R.string.str_NN_hours_ago),
          hours);
    } else if (differenceInMillis < (nowHour + 24) * 60 * 60 * 1000 + nowMinute * 60 * 1000) { // вчера
      result = String.format("%s, %02d:%02d",
          getInstance().getString(R.string.str_yesterday),
          relevantHour,
          relevantMinute);
    } else if (differenceInMillis < (nowHour + 48) * 60 * 60 * 1000 + nowMinute * 60 * 1000) { // позавчера
      result = String.format("%s, %02d:%02d",
          getInstance().getString(R.string.str_before_yesterday),
          relevantHour,
          relevantMinute);
    } else {
      // Older times show day and month, adding the year only when it differs from the current one.
      if (nowYear == relevantYear) {
        result = String.format("%02d.%02d, %02d:%02d",
            relevantDay, relevantMonth, relevantHour, relevantMinute);
      } else {
        result = String.format("%02d.%02d.%d, %02d:%02d",
            relevantDay, relevantMonth, relevantYear, relevantHour, relevantMinute);
      }
    }

    return result;
  }

  public static SecureRandom rnd = new SecureRandom();

  /**
   * Builds a string of len characters drawn uniformly from AB with SecureRandom; len 0 returns an
   * empty string.
   */
  public static String generatePassword(int len) {
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++)
      sb.append(AB.charAt(rnd.nextInt(AB.length())));
    return sb.toString();
  }

  /**
   * Returns 32 lowercase hex digits, with each byte padded to two digits (0x0a becomes "0a");
   * returns null if MD5 is unavailable. The bytes use the platform default charset.
   */
  public static final String md5(final String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++) {
        String h = Integer.toHexString(0xFF & messageDigest[i]);
        while (h.length() < 2) h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * True when the package_name string resource equals either of the two listed package names.
   */
  public boolean isThisDom2App() {
    return "ru.dom2.app".equals(getString(R.string.package_name)) ||
        "ru.zendavex.rambler".equals(getString(R.string.package_name));
  }

  /**
   * Replaces only the last occurrence, so ("a.b.c", ".", "-") gives "a.b-c"; when there is no
   * match, the input comes back unchanged.
   */
  public static String replaceFromEnd(String origin, String what, String into) {
    if (origin == null) return null;
    int index = origin.lastIndexOf(what);
    StringBuilder sb = new StringBuilder(origin);

    if (index >= 0) {
      sb.replace(index, index + what.length(), into);
    }

    return sb.toString();
  }

  /**
   * Replaces occurrences right to left, searching the whole string again after each step, and
   * stops after at most 21 replacements even if matches remain. The cap matters when into contains
   * what, since the search could otherwise go on forever. Example: ("a,b,c", ",", ";") gives
   * "a;b;c" after 2 passes.
   */
  public static String replaceAllFromEnd(String origin, String what, String into) {
    if (origin == null) return null;
    int index = origin.lastIndexOf(what);
    StringBuilder sb = new StringBuilder(origin);

    int staticCount = 20; // ограничим число проходов по строке значением 20
    while (true) {
      if (index >= 0) {
        sb.replace(index, index + what.length(), into);
      }
      String str = sb.toString();
      index = str.lastIndexOf(what);

      sb.delete(0, sb.length());
      sb = sb.append(str);

      if (index >= 0 && staticCount-- > 0) {
        continue;
      } else {
        break;
      }
    }
    return sb.toString();
  }

  public static boolean isInitialized() {
    return isInitialized;
  }

  /**
   * Appends the elements of each array in argument order without copying nested values; with no
   * arguments it returns an empty array.
   */
  public JSONArray concatJSONArray(JSONArray... arrs) throws JSONException {
    JSONArray result = new JSONArray();
    for (JSONArray arr : arrs) {
      for (int i = 0; i < arr.length(); i++) {
        result.put(arr.get(i));
      }
    }
    return result;
  }

  /**
   * Returns the value of the first pair with the given name; a null list and a missing name both
   * give "", so they cannot be told apart from an empty value.
   */
  public static String getValueFromNVP(ArrayList<NameValuePair> params, String name) {
    if (params == null) return "";
    for (int i = 0; i < params.size(); i++) {
      if (params.get(i).getName().equals(name)) return params.get(i).getValue();
    }
    return "";
  }

  /**
   * Removes the last pair with the given name and appends the new pair at the end, which changes
   * the order. For example, [a=1, b=2, a=3] becomes [a=1, b=2, a=new]. Nothing is added when the
   * name is absent.
   */
  public static void replaceValueFromNVP(ArrayList<NameValuePair> params,
      String name, String newValue) {
    if (params == null) return;
    int candidateIndex = -1;
    for (int i = 0; i < params.size(); i++) {
      if (params.get(i).getName().equals(name)) candidateIndex = i;
    }
    if (candidateIndex >= 0) {
      params.remove(candidateIndex);
      params.add(new BasicNameValuePair(name, newValue));
    }
  }

  /**
   * Separates frames with a literal backslash followed by n, two characters, not a newline
   * character.
   */
  public static String getStackTraceAsString(Exception e) {
    StringBuilder sb = new StringBuilder();
    for (StackTraceElement stackTrace : e.getStackTrace()) {
      sb.append(stackTrace).append("\\n");
    }
    return sb.toString();
  }

  /**
   * Sorts entries in ascending order of value; Collections.sort is stable, so equal values keep
   * their original order, and the LinkedHashMap preserves the sorted order. A null value throws.
   */
  public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
    List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
    Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
      @Override
      public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
        return (o1.getValue()).compareTo(o2.getValue());
      }
    });

    Map<K, V> result = new LinkedHashMap<>();
    for (Map.Entry<K, V> entry : list) {
      result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  /**
   * Distance is in metres; 0 or less returns null. For the two country ids listed, it shows miles,
   * using the fractional template below 1 mile (1000 m ≈ 0.62 mi). Otherwise 850 m stays in
   * metres, 2500 m becomes 2.5 km, and 10 km or more uses the third template.
   */
  public String getDistanceText(long distance) {
    int countryId = getAccountService().getUser().countryId;

    if (distance <= 0) return null;

    if (countryId == 616 || countryId == 5681) {
      double miles = getMiles(distance);
      if (miles < 1) {
        return String.format(getString(R.string.str_distance_from_me_miles_2), (float) miles);
      } else {
        return String.format(getString(R.string.str_distance_from_me_miles_3), (float) miles);
      }
    } else {
      if (distance < 1000) {
        return String.format(getString(R.string.str_distance_from_me_1), distance);
      } else if (distance < 10 * 1000) {
        return String.format(getString(R.string.str_distance_from_me_2), (float) distance / 1000);
      } else {
        return String.format(getString(R.string.str_distance_from_me_3), (float) distance / 1000);
      }
    }
  }

  public static double getMeters(double miles) {
    return miles * 1609.344;
  }

  public static double getMiles(double meters) {
    return meters * 0.000621371192;
  }

  /**
   * Maps the "origin" parameter to a base event name and appends a suffix for the step. For
   * example, wallet with step 1 gives "myprofile_wallet_buy_sucess". An unknown or missing origin
   * gives an empty base, so step 0 yields just "_buy_try"; steps outside 0–3 add no suffix.
   */
  public static String getFireBaseEventName(ArrayList<NameValuePair> params, int step) {
    String result = "premium_promo";
    String origin = getValueFromNVP(params, "origin");
    if ("organic".equals(origin)) {
      result = "myprofile_premium";
    } else if ("usermessages".equals(origin)) {
      result = "message_block";
    } else if ("usermessagesblocked".equals(origin)) {
      result = "message_block";
    } else if ("likeslist".equals(origin)) {
      result = "sympathy_show";
    } else if ("promotrial".equals(origin)) {
      result = "premium_promo";
    } else if ("promotrial".equals(origin)) {
      result = "premium_promo";
    } else if ("wallet".equals(origin)) {
      result = "myprofile_wallet";
    } else if ("organic_up".equals(origin)) {
      result = "upprofile";
    } else if ("prompt_up".equals(origin)) {
      result = "upprofile_promo";
    } else {
      result = "";
    }

    String suffix = "";
    switch (step) {
      case 0:
        suffix = "_buy_try";
        break;
      case 1:
        suffix = "_buy_sucess";
        break;
      case 2:
        suffix = "_buy_failed";
        break;
      case 3:
        suffix = "_buy_refusal";
        break;
      default:
        suffix = "";
    }
    result += suffix;
    return result;
  }

  /**
   * Picks titles[2] when number % 100 is between 5 and 19; otherwise it picks the table entry for
   * the last digit, with all digits from 5 to 9 sharing the last slot. Examples: 1 gives
   * titles[0], 3 gives titles[1], 12 gives titles[2], 22 gives titles[1]. Negative numbers, or
   * titles with fewer than three entries, land in the catch and fall back to titles[0], or "" when
   * titles is empty.
   */
  public static String declineOfNum(int number, String[] titles) {
    String result;
    try {
      result = titles[(number % 100 > 4 && number % 100 < 20) ?
          2 : declineCasesIndex[(number % 10 < 5) ? number % 10 : 5]];
    } catch (Exception e) {
      result = titles.length > 0 ? titles[0] : "";
    }
    return result;
  }

  /**
   * Every failure is swallowed, so calling this before a user is loaded or before
   * firebaseAnalytics is set does nothing.
   */
  public void setUserDataForAnalytics() {
    try {
      User user = getInstance().getAccountService().getUser();
      firebaseAnalytics.setUserProperty("crc", String.valueOf(user.uid));
      firebaseAnalytics.setUserProperty("sex", user.sexId == 1 ? "m" : "f");
      firebaseAnalytics.setUserProperty("age", String.valueOf(user.age));
      firebaseAnalytics.setUserId(String.valueOf(user.uid));
    } catch (Exception e) {
    }
  }

  /**
   * mutate() gives this drawable its own state, so the multiply tint does not spread to other
   * drawables loaded from the same resource.
   */
  public Drawable wrapSelectorView(int drawableId) {
    Drawable d = DrawableCompat.wrap(getResources().getDrawable(drawableId));
    d = d.mutate();
    DrawableCompat.setTintMode(d, PorterDuff.Mode.MULTIPLY);
    DrawableCompat.setTintList(d,
        ContextCompat.getColorStateList(this, R.drawable.drawable_wrap_selector));
    return d;
  }

  public Drawable wrapSelectorView(Drawable d) {
    d = DrawableCompat.wrap(d);
    d = d.mutate();
    DrawableCompat.setTintMode(d, PorterDuff.Mode.MULTIPLY);
    DrawableCompat.setTintList(d,
        ContextCompat.getColorStateList(this, R.drawable.drawable_wrap_selector));
    return d;
  }

  public static boolean softButtonsBarIsVisible = false;

  /**
   * Measures the navigation bar as real height minus usable height. Returns 0 when the visibility
   * flag is off, the activity is null or the API is below 17.
   */
  public static int getSoftButtonsBarSizePort(Activity activity) {
    if (!softButtonsBarIsVisible) return 0;

    if (activity == null || Build.VERSION.SDK_INT < 17) return 0;

    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int usableHeight = metrics.heightPixels;
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
    int realHeight = metrics.heightPixels;

    return (realHeight > usableHeight) ? realHeight - usableHeight : 0;
  }

  /**
   * Loads the image as a bitmap. If loading fails, it shows a text-only snackbar and returns true
   * so Glide does not pass the failure on to the target. On success, it shows a round avatar half
   * the width of a large notification icon, drawn over the first of two leading spaces. Both paths
   * do nothing while no root view is registered and ignore any errors.
   */
  public void showSnackBar(final String text, String imgUrl, final String actionText,
      final View.OnClickListener clickListener) {
    Glide.with(getBaseContext())
        .asBitmap()
        .load(imgUrl)
        .listener(new RequestListener<Bitmap>() {
          @Override public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            try {
              if (UserHomeActivity.currentInflatedRoot == null) return true;
              Snackbar snackbar =
                  Snackbar.make(UserHomeActivity.currentInflatedRoot, text, 5000);
              View view = snackbar.getView();
              TextView tv = view.findViewById(R.id.snackbar_text);
              tv.setTextColor(getResources().getColor(R.color.white));
              view.setBackgroundColor(getResources().getColor(R.color.action_bar_color));
              snackbar.setAction(actionText, clickListener);
              snackbar.show();
            } catch (Exception e1) {
            }
            return true;
          }

          @Override public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            return false;
          }
        })
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(final Bitmap resource,
              Transition<? super Bitmap> transition) {
            try {
              if (UserHomeActivity.currentInflatedRoot == null) return;
              int diameter = getResources()
                  .getDimensionPixelSize(android.R.dimen.notification_large_icon_width) / 2;
              Bitmap b = ImageLoaderHelper.getInstance()
                  .makeCircleBitmap(resource, 0, null, diameter, diameter, null,
                      Glide.get(getInstance()).getBitmapPool());
              Drawable drawable = new BitmapDrawable(getResources(), b);
              drawable.setBounds(0, 0, diameter, diameter);
              SpannableStringBuilder ssb = new SpannableStringBuilder();
              ssb.append("  " + text);
              ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1,
                  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              Snackbar snackbar =
                  Snackbar.make(UserHomeActivity.currentInflatedRoot, ssb, 5000);
              View view = snackbar.getView();
              TextView tv = view.findViewById(R.id.snackbar_text);
              tv.setTextColor(getResources().getColor(R.color.white));
              view.setBackgroundColor(getResources().getColor(R.color.action_bar_color));
              snackbar.setAction(actionText, clickListener);
              snackbar.show();
            } catch (Exception e1) {
            }
          }
        });
  }

  public void setSoftInputMode(int state) {
    if (userHomeActivity != null) userHomeActivity.getWindow().setSoftInputMode(state);
  }

  public static boolean popupWindowInProgress = false;
  public static LPPopupWindow currentPopupWindow;

  /**
   * The default dismiss listener hides the keyboard and resets the popup flags; a caller-supplied
   * listener replaces it, so the flags stay set unless that listener clears them. The btn_back
   * view always dismisses the popup.
   */
  public LPPopupWindow showFullScreenPopup(final AppCompatActivity activity, int layoutId,
      int animId, View contentContainer,
      PopupWindow.OnDismissListener dismissListener) {

    if (dismissListener == null) {
      dismissListener = new PopupWindow.OnDismissListener() {
        @Override public void onDismiss() {
          hideSoftKeyboard(UserHomeActivity.getInstance(),
              InputMethodManager.HIDE_IMPLICIT_ONLY);
          popupWindowInProgress = false;
          currentPopupWindow = null;
        }
      };
    }

    final LPPopupWindow popupWindow =
        new LPPopupWindow(activity, layoutId, animId, 0,
            dismissListener);

    popupWindow.addViewListener(R.id.btn_back, new View.OnClickListener() {
      @Override public void onClick(View v) {
        popupWindow.dismiss();
      }
    });

    popupWindowInProgress = true;
    currentPopupWindow = popupWindow;

    return popupWindow;
  }

  /**
   * Same as showFullScreenPopup, except that the popup window is created with a reduced size.
   */
  public LPPopupWindow showPopup(final AppCompatActivity activity, int layoutId,
      int animId, View contentContainer,
      PopupWindow.OnDismissListener dismissListener) {

    if (dismissListener == null) {
      dismissListener = new PopupWindow.OnDismissListener() {
        @Override public void onDismiss() {
          hideSoftKeyboard(UserHomeActivity.getInstance(),
              InputMethodManager.HIDE_IMPLICIT_ONLY);
          popupWindowInProgress = false;
          currentPopupWindow = null;
        }
      };
    }

    final LPPopupWindow popupWindow =
        new LPPopupWindow(activity, layoutId, animId, 0,
            dismissListener);
    popupWindow.setReduceWindowSize(true);

    popupWindow.addViewListener(R.id.btn_back, new View.OnClickListener() {
      @Override public void onClick(View v) {
        popupWindow.dismiss();
      }
    });

    popupWindowInProgress = true;
    currentPopupWindow = popupWindow;

    return popupWindow;
  }

  /**
   * A JSONObject.NULL input gives an empty map. If conversion fails, the empty map is returned
   * rather than a partial one, because the assignment never completes.
   */
  public static Map<String, String> jsonToMap(JSONObject jsonobj) {
    Map<String, String> map = new HashMap<>();
    if (jsonobj == JSONObject.NULL) {
      return map;
    } else {
      try {
        map = toMap(jsonobj);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return map;
  }

  /**
   * Stores every value as String.valueOf, so nested objects and arrays become their JSON text and
   * JSON null becomes "null".
   */
  public static Map<String, String> toMap(JSONObject jsonobj) throws JSONException {
    Map<String, String> map = new HashMap<>();
    Iterator<String> keys = jsonobj.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      map.put(key, String.valueOf(jsonobj.get(key)));
    }
    return map;
  }


  /**
   * Drops the first and last characters, removes all double quotes, splits on commas and then on
   * colons. For example, {"a":"1","b":"2"} gives {a=1, b=2}. A value that contains a comma or
   * colon is cut at it, and a part with no colon throws ArrayIndexOutOfBoundsException.
   */
  public Map<String, String> convertStringToHashMap(String input) {
    String[] parts = input.substring(1, input.length() - 1).replace("\"", "").split(",");
    Map<String, String> map = new HashMap<>();

    for (String part : parts) {
      String[] keyValue = part.split(":");
      map.put(keyValue[0].trim(), keyValue[1].trim());
    }
    return map;
  }

  /**
   * Blocking call that must run off the main thread. Returns null when the lookup throws or the
   * user has limited ad tracking.
   */
  public static String getGAID(Context _context) {
    String idGA = null;
    AdvertisingIdClient.Info adInfo = null;
    try {
      adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
        idGA = adInfo.getId();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return idGA;
  }

  @Override
  public LogicComponent getLogicComponent() {
    return getModulesInitialization().getLogicComponent();
  }

  @Override
  public ReposComponent getReposComponent() {
    return getModulesInitialization().getReposComponent();
  }

  @Override
  public AppComponent getAppComponent() {
    return getModulesInitialization().getAppComponent();
  }

  /**
   * Initialized at class load, so the ID is available when onCreate creates the channel.
   */
  public static String notificationChannelId = "com.sirenapp.app";
}
