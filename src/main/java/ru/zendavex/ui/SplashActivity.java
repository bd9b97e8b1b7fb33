/*
 * Turns an incoming view link or push-notification extras into a "deeplink" extra on this
 * activity's own intent, then opens the user home screen. If the app status is already at
 * APP_STATUS_USER_AUTH it goes there at once; otherwise it shows a looping progress bar, checks
 * location permission and services, and runs init(), whose background result picks the next
 * screen. startUserHome reads the extras back through getIntent(), so the deep link must be
 * written there before it runs. When a link was parsed, startUserHome also sends one request to
 * the full link URL.
 */
package ru.zendavex.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.activeandroid.sebbia.query.Delete;
import com.sirenapp.app.R;

import java.util.Arrays;
import java.util.Iterator;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Constants;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.User;
import ru.zendavex.utill.Base64;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.Settings;

public class SplashActivity extends BaseActivity {
	private ProgressBar mProgressBar;
	private CountDownTimer countDownTimer;
	/**
	 * Counts timer ticks from 1 up to MAX_PROGRESS, then wraps back to 0.
	 */
	private int progress;
	private static final int MAX_PROGRESS = 10;
	
	private static final String GA_SCREEN_NAME = "first_launch";
	public static final String INIT_NEXT = "init";
	/**
	 * Set to the whole incoming link only once it yields an accepted deep link. startUserHome
	 * sends a request to it once, then clears it.
	 */
	String sendMailFeedBackUrl = null;
	/**
	 * Launch extras, read again in onRequestPermissionsResult for the INIT_NEXT flag.
	 */
	Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TEST", "SplashActivity OnCreate started");
		
		Intent intent = getIntent();
		bundle = intent.getExtras();
		
		String action = intent.getAction();
		Uri data = intent.getData();
		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_VIEW.equals(action) || Intent.CATEGORY_BROWSABLE.equals(action)) {
			if (data != null) {
				Log.v("TEST", "UserHomeActivity is runned:" + "action" + ":" + action + " data:" + data);
				
				// Any failure while parsing the link, such as a missing "-" or "/" piece that
				// makes an index run past a split array, lands in the empty catch. The link is
				// then ignored and startup carries on.
				try {
					String baseParams = null;
					String loginAnotherUser = null;

					// the link parameters are carried base64-encoded in the "encurl" path segment
					for (String seg : data.getPathSegments()) {
						if (seg.contains("encurl")) {
							// Takes the text after the first "-" of the segment as base64 and
							// decodes it as UTF-8. The first segment containing "encurl" wins.
							String str = seg.split("-")[1];
							baseParams = new String(Base64.decode(str), "UTF-8");
							break;
						}
					}

					Log.v("TEST", "baseParams:" + baseParams);
					if (baseParams != null) {
						// Only the first "&"-separated parameter is looked at. If it contains
						// "path", its value after the first "=" is kept.
						String seg = baseParams.split("&")[0];
						if (seg.contains("path")) {
							seg = seg.split("=")[1];
						}

						Log.v("TEST", "baseParams:seg:" + baseParams);
						Log.v("TEST", "seg:" + seg);

						String extraData = null;
						final int VIEW_PIXEL = 0;
						final int VIEW_SMILE = 1;
						final int VIEW_LOOK = 2;
						final int VIEW_SEARCHLIK = 3;
						int view = -1;

						// The checks are not exclusive, so a later match overwrites view and the
						// fields set by an earlier one. For example, "a-album/u-bob/e-42" gives
						// login "bob", extraData "42" and VIEW_PIXEL.
						if (seg.contains("page")) {
							loginAnotherUser = seg.split("\\/")[1];
							view = VIEW_PIXEL;
						}
						if (seg.contains("a-page")) {
							loginAnotherUser = seg.split("\\/")[1];
							view = VIEW_PIXEL;
						}
						if (seg.contains("a-album")) {
							loginAnotherUser = seg.split("\\/")[1].split("-")[1];
							extraData = seg.split("\\/")[2].split("-")[1];
							Log.v("TEST", "login:" + loginAnotherUser + " extraData:" + extraData);
							view = VIEW_PIXEL;
						}
						if (seg.contains("a-message")) {
							loginAnotherUser = seg.split("\\/")[1].split("-")[1];
							view = VIEW_SMILE;
						}
						if (seg.contains("a-look")) {
							extraData = seg.split("\\/")[1].split("-")[1];
							view = VIEW_LOOK;
						}
						if (seg.contains("a-searchlik")) {
							// Keeps everything after the first 12 characters of seg.
							extraData = seg.substring(12);
							view = VIEW_SEARCHLIK;
						}

						// && binds tighter than ||, so there are three accepted cases: pixel or
						// smile with a non-empty login, look with or without extraData, and
						// searchlik with non-empty extraData. A view of -1 matches none of them.
						if (       (view == VIEW_PIXEL || view == VIEW_SMILE) && loginAnotherUser != null && !loginAnotherUser.isEmpty()
								|| (view == VIEW_LOOK)
						        || (view == VIEW_SEARCHLIK && !extraData.isEmpty())) {
							String deepLink = null;
							StringBuilder deepLinkBuilder = null;

							if (view == VIEW_PIXEL) {
								deepLinkBuilder = new StringBuilder();
								// With login "bob" and extraData "42", this builds
								// "<scheme>://user/view?login=bob&entry=42".
								deepLinkBuilder.append(getString(R.string.deep_link_scheme)).append("://").
										append("user").append("/").append("view").append("?").append("login").append("=").append(loginAnotherUser);
								if (extraData != null) {
									deepLinkBuilder.append("&entry").append("=").append(extraData);
								}
								deepLink = deepLinkBuilder.toString();
							}
							else if (view == VIEW_SMILE) {
								deepLink = getString(R.string.deep_link_scheme) + "://" + "user" + "/messages?login=" + loginAnotherUser;
							}
							else if (view == VIEW_LOOK) {
								deepLinkBuilder = new StringBuilder();
								deepLinkBuilder.append(getString(R.string.deep_link_scheme)).append("://").
										append("action").append("/").append("looks").append("/");
								if (extraData != null) {
									deepLinkBuilder.append("?").append("entry").append("=").append(extraData);
								}
								deepLink = deepLinkBuilder.toString();
							}
							else if (view == VIEW_SEARCHLIK) {
								deepLinkBuilder = new StringBuilder();
								deepLinkBuilder.append(getString(R.string.deep_link_scheme)).append("://").
										append("action").append("/").append("search").append("/");
								if (extraData != null) {
									deepLinkBuilder.append("?").append("entry").append("=").append(extraData);
								}
								deepLink = deepLinkBuilder.toString();
							}
							
							if (deepLink != null) {
								// Written onto the activity's own intent, because startUserHome
								// takes its extras from getIntent().
								intent.putExtra("deeplink", deepLink);
								intent.putExtra("isStartedFromNotification", true);
								Log.v("TEST", "deepLink:" + deepLink);
							}
							
							sendMailFeedBackUrl = data.toString();
						}
					}

				}
				catch (Exception e) {} 
			}
		}
		
		// Only the first of "broadcaster_login" or "open_point" found is handled; the loop then
		// stops. An empty broadcaster login adds no deep link. An open_point value other than the
		// two known ones still sets a bare "translation?" link.
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				if ("broadcaster_login".equals(key)) {
					String seg = bundle.getString(key);
					
					String deepLink = getString(R.string.deep_link_scheme) + "://" + "user" + "/translation?";
					if (seg != null && !seg.isEmpty()) {
						deepLink += "login=" + seg;
						intent.putExtra("deeplink", deepLink);
						intent.putExtra("isStartedFromNotification", true);
						// A non-zero stored timestamp is one of the conditions under which
						// startUserHome forwards the notification extras.
						Settings.getPreference(this).edit().putLong("lastNotificationTimestamp", System.currentTimeMillis()).commit();
						Log.v("TEST", "stream deepLink:" + deepLink);
					}
					break;
				}
				if ("open_point".equals(key)) {
					String seg = bundle.getString(key);
					
					String deepLink = getString(R.string.deep_link_scheme) + "://" + "user" + "/translation?";
					if ("broadcast_list".equals(seg)) {
						deepLink += "entry=broadcast_list";
					}
					else if ("start_broadcast".equals(seg)) {
						deepLink += "entry=start_broadcast";
					}
					
					intent.putExtra("deeplink", deepLink);
					intent.putExtra("isStartedFromNotification", true);
					Settings.getPreference(this).edit().putLong("lastNotificationTimestamp", System.currentTimeMillis()).commit();
					Log.v("TEST", "stream deepLink:" + deepLink);
					break;
				}
			}
		}
		
		// An already authenticated app skips the splash layout, the timer and init entirely, so
		// countDownTimer stays null.
		if (LPApplication.getInstance().getApplicationStatus() >= LPApplication.APP_STATUS_USER_AUTH) {
			startUserHome();
		}
		else {
			long t = System.currentTimeMillis();
			
			setContentView(R.layout.activity_splash);
			mProgressBar = (ProgressBar) findViewById(R.id.splash_progress);
			mProgressBar.setMax(MAX_PROGRESS);
			
			// Runs for an hour with a tick every second. It only animates the bar: with
			// MAX_PROGRESS 10, the bar fills over ten ticks and then restarts. It is cancelled on
			// every exit path.
			countDownTimer = new CountDownTimer(1000 * 60 * 60, 1000) {
				public void onTick(long millisUntilFinished) {
					++progress;
					mProgressBar.setProgress(progress);
					if (progress == MAX_PROGRESS) {
						progress = 0;
					}
				}
				@Override
				public void onFinish() {
				}
			}.start();
			
			// From API 23, the permission path is taken only when neither coarse nor fine location
			// is granted. Otherwise location services are checked with the false flag that
			// onRequestPermissionsResult names canShowLocationsServicesSettings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (   ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					checkPermission();
				}
				else {
					LPApplication.getInstance().getGeoLocation().checkIsLocationServicesEnabled(SplashActivity.this, false);
				}
			} else {
				LPApplication.getInstance().getGeoLocation().checkIsLocationServicesEnabled(SplashActivity.this, false);
			}
			
			// A launch extra INIT_NEXT set to true skips init() and goes straight to the home
			// screen.
			boolean isNextInit = bundle == null ? false : bundle.getBoolean(INIT_NEXT);
			if (isNextInit) {
				startUserHome();
			}
			else {
				init();
			}
			
			Log.i("TEST", "*** SplashActivity OnCreate completed in " + (System.currentTimeMillis() - t) + " ms");
		}
	}

	private void init() {
		new LPAsyncTask<Void, Void, Integer>(null) {


			@Override
			protected Integer doInBackground(Void... params) {
				// Marks the app as initialising, resets HTTP state, sends the API token and
				// restores cookies from storage. It also flags a reinit and sets up the profile
				// structure, all before initUser is called.
				LPApplication.getInstance().setApplicationStatus(LPApplication.APP_STATUS_INIT);

		    	LPApplication.getInstance().getAccountService().getHttpUtil().resetState();
		    	
				LPApplication.getInstance().getAccountService().sendAPIToken();
				LPCookieManager.getInstance().setupCookieFromPersistStorage();
				
				LPApplication.getInstance().setNeedReinit();

				ProfileManager.initProfileStructure();
				
				
					LPResponse response = LPApplication.getInstance().getAccountService().initUser();
			    	// Success raises the status to USER_AUTH. WORKS_ON_SERVER returns -1 without
			    	// calling LPApplication.init(). Any other failure, while the status is still
			    	// below USER_AUTH, deletes stored users, clears cookies and sends the token
			    	// again before LPApplication.init() supplies the result.
			    	if (response.ok) {
			    		LPApplication.getInstance().setApplicationStatus(LPApplication.APP_STATUS_USER_AUTH);
			    	}
			    	else {
						if (response.errno == LPResponse.WORKS_ON_SERVER) {
							return -1;
						}
						else {

							if (LPApplication.getInstance().getApplicationStatus() < LPApplication.APP_STATUS_USER_AUTH) {
								new Delete().from(User.class).execute();
								LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
								LPApplication.getInstance().getAccountService().sendAPIToken();
							}
					    }
			    	}

			    		return LPApplication.getInstance().init();

			}
			
			@Override
			protected void onPostExecute(Integer status) {
				super.onPostExecute(status);
				
				Log.v("TEST", "init app status:" + status);
				
				// -1 opens WorksOnServerStub and 0 shows a connection error and closes. 1 opens
				// the login screen and marks the user logged out. Any other value opens home, or
				// LoginCreateUserActivity2 if account creation step 2 is not done.
				switch (status) {
					case -1:
						countDownTimer.cancel();
						Intent intent = new Intent(SplashActivity.this, WorksOnServerStub.class);
						// CLEAR_TASK with NEW_TASK empties the existing task, so back navigation
						// cannot return to the splash.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
						break;
					default:
						if (Settings.isCreateAccountStep2Completed()) {
							startUserHome();
						}
						else {
							startActivity(new Intent(SplashActivity.this, LoginCreateUserActivity2.class));
						}
						break;
						
					case 0:
						countDownTimer.cancel();
						LPApplication.getInstance().showToast(R.string.err_internet_failed, Toast.LENGTH_LONG);
						finish();
						break;
						
					case 1:
						countDownTimer.cancel();
						startActivity(LPApplication.getInstance().getLoginIntent());
						Settings.setLoggedIn(false);
						finish();
						break;
				}
			}
		}.executeInThreadPool();
	}

	private void startUserHome() {
		Log.v("TEST", "init2:" + this);

		if (sendMailFeedBackUrl != null) {
			// Sent on the serial executor without a progress dialog. Clearing the field afterwards
			// makes the request go out once per parsed link.
			new LPAsyncTask<Void, Void, Void>(SplashActivity.this) {
				@Override
				protected void onPreExecute() {
					showDialog = false;
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
			    	LPApplication.getInstance().getAccountService().httpRequestWrapperFreeRequest(sendMailFeedBackUrl, null, false);
			    	sendMailFeedBackUrl = null;
					return null;
				}
			}.executeSerial();
		}
		
		Intent intent = LPApplication.getInstance().getUserHomeIntent();

		Bundle bundle = getIntent().getExtras();
		// Extras are forwarded when a notification timestamp was stored, when the push type is
		// neither incoming video call nor PUSH_TYPE_NONE, or when a deep link is present. That
		// last case covers parsed view links, which store no timestamp.
		if (bundle != null && bundle.getBoolean("isStartedFromNotification")) {
			Long timestamp = Settings.getPreference(this).getLong("lastNotificationTimestamp", 0L);
			Log.v("TEST", "launchBundle last:" + timestamp + " type:" + bundle.getInt("type"));
			
				
			if (     timestamp != 0 || (timestamp == 0 && bundle.getInt("type") != LPApplication.PUSH_TYPE_INCOMING_VIDEO_CALL && bundle.getInt("type") != LPApplication.PUSH_TYPE_NONE)
				|| bundle.getString("deeplink") != null) {
				
				Log.v("TEST", "launchBundle:" + bundle.getString("deeplink"));
				
				intent
					.putExtra("isStartedFromNotification", true)
					.putExtra("messagetimestamp", bundle.getLong("messagetimestamp"))
					.putExtra("type", bundle.getInt("type"))
					;

				if (bundle.getString("sender") != null) {
					intent.putExtra("sender", bundle.getString("sender"));
				}
				
				if (bundle.getString("message") != null) {
					intent.putExtra("message", bundle.getString("message"));
				}

				if (bundle.getString("deeplink") != null) {
					intent.putExtra("deeplink", bundle.getString("deeplink"));
					Log.v("TEST", "deepLink:2" + bundle.getString("deeplink"));
				}
				
				// Resetting to 0 keeps a later plain launch from forwarding extras on the strength
				// of an old notification.
				Settings.getPreference(this).edit().putLong("lastNotificationTimestamp", 0L).commit();
			}
		}
		
		Settings.setLoggedIn(true);
		
		startActivity(intent);
		// Null when onCreate took the authenticated path and never built the timer.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		finish();
	}

	public boolean checkPermission() {
		return checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Constants.PERMISSION_REQ_ID_WRITE_ACCESS_COARSE_LOCATION);
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		Log.v("TEST", "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
		
		switch (requestCode) {
			case Constants.PERMISSION_REQ_ID_WRITE_ACCESS_COARSE_LOCATION:
			case Constants.PERMISSION_REQ_ID_WRITE_ACCESS_FINE_LOCATION:
		        boolean canShowLocationsServicesSettings = false;
				
				// Only a granted first result checks location services and starts location
				// updates. Startup then continues exactly as onCreate would, whatever the outcome.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					canShowLocationsServicesSettings = false;
					LPApplication.getInstance().getGeoLocation().checkIsLocationServicesEnabled(this, canShowLocationsServicesSettings);

					LPApplication.getInstance().getGeoLocation().startLocationUpdates();
				}
				
				boolean isNextInit = bundle == null ? false : bundle.getBoolean(INIT_NEXT);
				if (isNextInit) {
					startUserHome();
				}
				else {
					init();
				}
				
            	break;
		}
	}
	
	public boolean checkSelfPermission(String permission, int requestCode) {
		return true;
    }
}
