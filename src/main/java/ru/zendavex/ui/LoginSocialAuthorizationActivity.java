/*
 * Runs social-network sign-in in two ways and turns the outcome into a stored session cookie plus
 * a next screen. In the default path, onCreate hands a token from the launching intent's extras to
 * requestSocialAuthServer, which posts it on a background task, saves the returned "sess" value as
 * an ext_session cookie, and routes by the server's errno. When that route ends in the web
 * fallback, the activity relaunches itself with EXP_USE_OLD_WEB_AUTH set. The web path then
 * fetches a provider login URL, loads it in a WebView, and reads errno and sess from redirect URL
 * fragments. Both paths call getIntentWithParamsForRegister for errno 2, and only errno 0 sets
 * RESULT_OK.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sirenapp.app.R;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;

public class LoginSocialAuthorizationActivity extends BaseActivity {

    private static final String TAG = LoginSocialAuthorizationActivity.class
            .getSimpleName();

    public static final String PARAM_SOCIAL = "social";

    /**
     * These values are indexes into the parallel arrays SOCIAL_LIST, OSYS_SERVER_IDS and socName,
     * so a network needs an entry at the same position in each; for example FACEBOOK_SOCIAL = 2
     * selects OSYS_SERVER_IDS[2] = "4".
     */
    public static final int VK_SOCIAL = 0;
    public static final int MAILRU_SOCIAL = 1;
    public static final int FACEBOOK_SOCIAL = 2;
    public static final int ODNOCLASSNIKI_SOCIAL = 3;
    public static final int SNAP_CHAT_SOCIAL = 4;

    /**
     * EXP_SOCIAL equals PARAM_SOCIAL, so the fallback intent that requestSocialAuthServer fills
     * under PARAM_SOCIAL is read back under EXP_SOCIAL in onCreate.
     */
    public static final String EXP_SOCIAL = PARAM_SOCIAL;
    public static final String EXP_USE_OLD_WEB_AUTH = "usewebauth";
    public static final String EXP_USER_ID = "user_id";
    public static final String EXP_EXPIRES_IN = "expires_in";
    public static final String EXP_USER_EMAIL = "email";
    public static final String EXP_TOKEN = "token";

    /**
     * Relative endpoint passed to httpRequestWrapper; the REQUEST_ constants below are the
     * parameter names sent with it.
     */
    private static final String SERVER_REQUEST_URL = "a-oauth_token/";

    private static final String REQUEST_SOCIAL_ID = "osys";
    private static final String REQUEST_PARAM_TOKEN = "access_token";
    private static final String REQUEST_PARAM_USER_ID = "user_id";
    private static final String REQUEST_PARAM_EXPIRES = "expires_in";
    private static final String REQUEST_PARAM_EMAIL = "email";

    public static final String[] VK_PERMISSIONS = new String[]{"notify", "friends", "wall",
            "email"};

    public static final String[] SOCIAL_LIST = new String[]{"VK", "Mail.ru", "FB", "OK",
            "SnapChat"};

    public static final int[] RES_SOCIAL_ICONS = new int[]{R.drawable.img_vk_btn,
            R.drawable.img_mail_btn, R.drawable.img_fb_btn, R.drawable.img_ok_btn};

    /**
     * Server-side network ids ordered like the social constants; requestSocialAuthServer sends the
     * entry at the social index as the "osys" parameter.
     */
    public static final String[] OSYS_SERVER_IDS = new String[]{"3", "5", "4", "6", "23"};

    /**
     * Network names by social index, used only in the progress label of the two async tasks.
     */
    private static final String[] socName = new String[] { "\u0412\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u0435", "Mail.ru", "Facebook",
            "\u041e\u0434\u043d\u043e\u043a\u043b\u0430\u0441\u0441\u043d\u0438\u043a\u0438", "SnapChat"};

    private WebView mWebView;
    /**
     * Copied from the intent in onCreate and later written into the registration intent as
     * "social_id".
     */
    private int socialNetworkId;
    /**
     * Kept so intents can be built from the worker threads started in onPostExecute.
     */
    private Context mContext;
    /**
     * Holds the login URL between onPostExecute and the Runnable that loads it.
     */
    private String tmpResult;

    /**
     * Profile endpoint whose "detail" object carries per-network login URLs; inside
     * shouldOverrideUrlLoading the parameter named url shadows this field.
     */
    private String url = "a-myprofile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Google Analytics
        LPApplication.sendGoogleAnalyticsScreenView("login_social");

        Bundle extras = getIntent().getExtras();
        // Without the social extra there is no network to sign in to, so the activity closes at
        // once.
        if (extras == null || !extras.containsKey(EXP_SOCIAL)) {
            finish();
            return;
        }
        final int social = extras.getInt(EXP_SOCIAL);

        socialNetworkId = social;

        boolean useOldWebAuth = extras.getBoolean(EXP_USE_OLD_WEB_AUTH, false);

        // Set before any work so that every finish except an errno 0 result reports cancellation
        // to the caller.
        setResult(RESULT_CANCELED);

        Log.v("TEST", "useOldWebAuth:" + useOldWebAuth);

        // Native path: VK, Facebook and OK pass token, user id and expiry from the extras, and
        // SnapChat passes only a token; every call here passes null for email, so the VK email
        // parameter is not sent from this path.
        if (useOldWebAuth == false) {
            switch (social) {
                case VK_SOCIAL:
                    String vk_access_token = extras.getString(EXP_TOKEN);
                    String vk_user_id = extras.getString(EXP_USER_ID);
                    String vk_expires_in = extras.getString(EXP_EXPIRES_IN);
                    requestSocialAuthServer(social, vk_access_token, vk_user_id, vk_expires_in, null);
                    break;
                case FACEBOOK_SOCIAL:
                    String fb_access_token = extras.getString(EXP_TOKEN);
                    String fb_user_id = extras.getString(EXP_USER_ID);
                    String fb_expires_in = extras.getString(EXP_EXPIRES_IN);
                    requestSocialAuthServer(social, fb_access_token, fb_user_id, fb_expires_in, null);
                    break;
                case ODNOCLASSNIKI_SOCIAL:
                    String od_access_token = extras.getString(EXP_TOKEN);
                    String od_user_id = extras.getString(EXP_USER_ID);
                    String od_expires_in = extras.getString(EXP_EXPIRES_IN);
                    requestSocialAuthServer(social, od_access_token, od_user_id, od_expires_in, null);
                    break;
                case SNAP_CHAT_SOCIAL:
                    String snap_access_token = extras.getString(EXP_TOKEN);
                    requestSocialAuthServer(social, snap_access_token, null, null, null);
                    break;
            }

        } else {

            setContentView(R.layout.activity_login_social_auth);

            // The CookieSyncManager singleton is created before the WebView starts handling
            // cookies.
            CookieSyncManager.createInstance(this);
            mWebView = (WebView) findViewById(R.id.login_social_auth_webview);
            // Placeholder content shown while the login URL is being fetched.
            mWebView.loadData("loading please wait", "html/text", "utf-8");
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            // JavaScript must be enabled for onPageFinished to reach this bridge, which is exposed
            // to pages as window.HTMLOUT.
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // For VK (0) a redirect containing user_denied finishes the activity, but
                    // execution continues, so the URL is still parsed and loaded below.
                    if (url.contains("user_denied") && social == 0) {
                        finish();
                    }
                    Log.v("TEST", "Social URL:" + url);
                    // The URL fragment carries the errno code followed by the session id
                    int indx = url.indexOf("#");
                    // indx > 0 requires a fragment that does not start the URL; getParamsData
                    // keeps the leading '#'.
                    if (indx > 0) {
                        String getParamsData = url.substring(indx);

                        // For a fragment "#errno=0&sess=abc", i1 = 1 and i2 = 9.
                        int i1 = getParamsData.indexOf("errno");
                        int i2 = getParamsData.indexOf("sess");

                        // The cookie is stored only when both markers are present and the host
                        // passes isSessionDomainUrl; i2 > 0 always holds when found, because index
                        // 0 is the '#'.
                        if (i1 >= 0 && i2 > 0 && isSessionDomainUrl(url)) {
                            // Continuing the example, substring(1 + 1 + 5, 9 - 1) = substring(7,
                            // 8) gives "0", and substring(9 + 4 + 1) gives "abc"; this assumes
                            // errno comes before sess with single separators.
                            String errNoCode = getParamsData.substring(i1 + 1 + "errno".length(), i2 - 1);
                            String sessId = getParamsData.substring(i2 + "sess".length() + 1);
                            try {
                                // The cookie is scoped to the API host with a leading dot and path
                                // "/", so requests to that host and its subdomains carry it, and
                                // LPCookieManager is then asked to persist it.
                                URI link = new URI(LPApplication.BASE_SERVER_API_URL);
                                HttpCookie cookie = new HttpCookie("ext_session", sessId);
                                cookie.setVersion(0);
                                cookie.setDomain("." + link.getHost());
                                cookie.setPath("/");
                                LPCookieManager.getInstance().getCookieStore().add(link, cookie);
                                LPCookieManager.getInstance().saveCookieToPersistStorage(true);
                            } catch (Exception e) {
                                errNoCode = String.valueOf(-1);
                            }

                            Log.v("TEST", "Social URL: errnoCode " + errNoCode);

                            final String errno = errNoCode;
                            // Routing runs on a new thread; errno 0 goes to splash with RESULT_OK,
                            // 2 tries a registration intent and falls back to login, anything else
                            // goes to login.
                            Thread nextActivityStarterThread = new Thread() {
                                public void run() {
                                    Intent intent = null;
                                    switch (Integer.parseInt(errno)) {
                                        case 0:
                                            intent = LPApplication.getInstance().getSplashIntent();
                                            // Analytics
                                            LPApplication.getInstance().setUserDataForAnalytics();
                                            setResult(RESULT_OK);
                                            break;
                                        case 2:
                                            Intent createUserIntent = getIntentWithParamsForRegister();
                                            if (createUserIntent != null)
                                                intent = createUserIntent;
                                            else
                                                intent = LPApplication.getInstance().getLoginIntent();
                                            break;
                                        default:
                                            intent = LPApplication.getInstance().getLoginIntent();
                                            break;
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            };
                            nextActivityStarterThread.start();
                        }
                    }

                    // The URL is loaded in this same WebView and true is returned, keeping every
                    // redirect inside the activity so its fragment can be inspected.
                    view.loadUrl(url);
                    Log.v(TAG, url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // After each page load the page's markup is passed to HTMLOUT.processHTML,
                    // which only logs it.
                    mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            });

            // Fetches the profile endpoint in the background; the social index also selects the
            // socName label.
            new LPAsyncTask<Integer, Void, String>(this, "connect to " + socName[social]) {
                @Override
                protected String doInBackground(Integer... param) {
                    LPResponse response = LPApplication.getInstance().getAccountService()
                            .httpRequestWrapper(url, null, false);
                    JSONObject detailJson = null;
                    // Errno 1 is accepted alongside ok, so its detail object is still read.
                    if (response.ok || response.errno == 1) {
                        detailJson = response.jsResponse.optJSONObject("detail");
                    }
                    String result = null;
                    if (detailJson != null) {
                        // Only VK, Mail.ru and OK keys are read; for any other network result
                        // stays null and onPostExecute finishes the activity.
                        switch (social) {
                            case VK_SOCIAL:
                                result = detailJson.optString("vk", null);
                                break;
                            case MAILRU_SOCIAL:
                                result = detailJson.optString("mr", null);
                                break;
                            case ODNOCLASSNIKI_SOCIAL:
                                result = detailJson.optString("od", null);
                                break;
                        }
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A non-null URL is loaded through a Runnable on the UI thread; a null one
                    // closes the activity.
                    if (result != null) {
                        tmpResult = result;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(tmpResult);
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }.executeInThreadPool(social);
        }
    }

    /**
     * Posts the provider token to SERVER_REQUEST_URL, then on a separate thread stores the session
     * cookie and starts the screen chosen by errno; email is sent only for VK.
     */
    private void requestSocialAuthServer(final int social_id, final String token, final String user_id,
                                         final String expires_in, final String email) {

        new LPAsyncTask<Integer, Void, LPResponse>(this, "connect to " + socName[social_id]) {
            @Override
            protected LPResponse doInBackground(Integer... param) {
                ProfileManager.initProfileStructure();
                // This local shadows the outer social_id, but holds the same value because
                // executeInThreadPool(social_id) passes it in.
                Integer social_id = param[0];
                ArrayList<NameValuePair> request_params = new ArrayList<>();
                // For example ODNOCLASSNIKI_SOCIAL = 3 sends osys = "6".
                String osys_server_id = OSYS_SERVER_IDS[social_id];
                NameValuePair nvp1 = new BasicNameValuePair(REQUEST_SOCIAL_ID, osys_server_id);
                request_params.add(nvp1);
                NameValuePair nvp2 = new BasicNameValuePair(REQUEST_PARAM_TOKEN, token);
                request_params.add(nvp2);

                // Optional parameters are left out entirely when null or empty rather than sent
                // blank.
                if (user_id != null && user_id.isEmpty() == false) {
                    NameValuePair nvp3 = new BasicNameValuePair(REQUEST_PARAM_USER_ID, user_id);
                    request_params.add(nvp3);
                }
                if (expires_in != null && expires_in.isEmpty() == false) {
                    NameValuePair nvp4 = new BasicNameValuePair(REQUEST_PARAM_EXPIRES, expires_in);
                    request_params.add(nvp4);
                }
                if (social_id == VK_SOCIAL && email != null && email.isEmpty() == false) {
                    NameValuePair nvp5 = new BasicNameValuePair(REQUEST_PARAM_EMAIL, email);
                    request_params.add(nvp5);
                }
                LPResponse response = LPApplication.getInstance().getAccountService()
                        .httpRequestWrapper(SERVER_REQUEST_URL, request_params, false);
                Log.v("TEST", "Social response: errno " + response.errno);

                return response;
            }

            @Override
            protected void onPostExecute(final LPResponse response) {
                super.onPostExecute(response);
                Thread nextActivityStarterThread = new Thread() {
                    public void run() {
                        Intent intent = null;
                        // Starts from the server errno but is overridden below if the session
                        // cannot be stored.
                        int errnoCode = response.errno;

                        try {
                            // Reads "sess" from "detail" when present, else from the root; a
                            // missing sess or unparsable body throws, turning even a server errno
                            // 0 into -1 and the default branch.
                            JSONObject respJson = new JSONObject(response.strServerResponse);
                            JSONObject detailJson = null;
                            if (respJson.has("detail"))
                                detailJson = respJson.getJSONObject("detail");
                            else
                                detailJson = respJson;

                            String sessId = detailJson.getString("sess");
                            URI uri = new URI(LPApplication.BASE_SERVER_API_URL);
                            HttpCookie sessCookie = new HttpCookie("ext_session", sessId);
                            sessCookie.setVersion(0);
                            sessCookie.setDomain("." + uri.getHost());
                            sessCookie.setPath("/");
                            LPCookieManager.getInstance().getCookieStore().add(uri, sessCookie);
                            LPCookieManager.getInstance().saveCookieToPersistStorage(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                            errnoCode = -1;
                        }

                        // Codes 12, and 2 without a registration intent, break out to the web
                        // fallback below; 0 and other codes return after starting their screen.
                        switch (errnoCode) {
                            case 0:
                                intent = LPApplication.getInstance().getSplashIntent();
                                // Analytics
                                LPApplication.getInstance().setUserDataForAnalytics();
                                setResult(RESULT_OK);
                                startActivity(intent);
                                finish();
                                return;
                            case 12:
                                break;
                            case 2:
                                Intent createIntent = getIntentWithParamsForRegister();
                                if (createIntent != null) {
                                    startActivity(createIntent);
                                    finish();
                                    return;
                                }
                                break;
                            default:
                                // Unknown codes clear stored social data before sending the user
                                // to the login screen.
                                LPApplication.getInstance().clearSocialAuthData();
                                intent = LPApplication.getInstance().getLoginIntent();
                                startActivity(intent);
                                finish();
                                return;
                        }

                        // Fall back to the web based authorization
                        LPApplication.getInstance().clearSocialAuthData();
                        // Relaunching with EXP_USE_OLD_WEB_AUTH true and the same network makes
                        // onCreate take the WebView path.
                        Intent intent1 = new Intent(mContext,
                                LoginSocialAuthorizationActivity.class);
                        intent1.putExtra(LoginSocialAuthorizationActivity.EXP_USE_OLD_WEB_AUTH, true);
                        intent1.putExtra(PARAM_SOCIAL, social_id);
                        startActivity(intent1);
                        finish();

                        // The analytics event carries the raw server response and the server's
                        // original errno, not the local override.
                        Bundle params = new Bundle();
                        params.putString("serverResponse", response.strServerResponse);
                        params.putString("social_id", String.valueOf(social_id));
                        params.putString("expires_in", expires_in);
                        params.putString("response.errno", String.valueOf(response.errno));

                        LPApplication.sendFireBaseEvent("requestSocialAuthServer", params);
                    }
                };
                nextActivityStarterThread.start();
            }
        }.executeInThreadPool(social_id);
    }

    /**
     * Matches the session host case-insensitively, either exactly or as a subdomain; the dot in
     * the suffix check keeps a host that merely ends with the same letters from matching, and a
     * URL without a host returns false.
     */
    private static boolean isSessionDomainUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("appserver.example") || host.endsWith(".appserver.example");
    }

    /**
     * Builds the intent for the registration or login screen from server user info; getUserInfo is
     * called synchronously, which is why callers invoke this from worker threads.
     */
    private Intent getIntentWithParamsForRegister() {
        Intent createUserIntent = null;
        LPResponse response = LPApplication.getInstance().getAccountService().getUserInfo();
        // Only errno 0 or 4 continues; any other code is reported to analytics and yields null, so
        // callers choose the login screen or the web fallback.
        if (response.errno != 0 &&
                response.errno != 4) {
            try {
                Bundle params = new Bundle();
                params.putString("serverResponse", response.strServerResponse);
                params.putString("response.errno", String.valueOf(response.errno));

                LPApplication.sendFireBaseEvent("requestSocialAuthServer 2", params);
            } catch (Exception e) {
            }
            return null;
        }

        String social_name = null;
        String email = null;
        String user_login = null;
        String user_birthday = null;
        String user_gender = null;
        String user_looking_for = null;
        // Starts empty rather than null because "photourl" is always put on the intent.
        String user_profile_photo_url = "";
        try {
            JSONObject respJson = new JSONObject(response.strServerResponse);
            JSONObject detailJson = null;
            if (respJson.has("detail"))
                detailJson = respJson.getJSONObject("detail");
            else
                detailJson = respJson;

            // Email comes from the launching intent's extras, not from the user info response.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                email = extras.getString(EXP_USER_EMAIL);
            }
            if (detailJson.has("login"))
                user_login = detailJson.getString("login");

            if (detailJson.has("name"))
                social_name = detailJson.getString("name");

            if (detailJson.has("pol"))
                user_gender = detailJson.getString("pol");

            if (detailJson.has("looksex"))
                user_looking_for = detailJson.getString("looksex");

            // Birthday is built only when day, month and year are all present, joined as
            // day.month.year with dots.
            if (detailJson.has("bday") && detailJson.has("bmonth") && detailJson.has("byear"))
                user_birthday = String.format("%s.%s.%s",
                        detailJson.getString("bday"),
                        detailJson.getString("bmonth"),
                        detailJson.getString("byear"));

            if (detailJson.has("foto"))
                user_profile_photo_url = detailJson.getString("foto");

        } catch (JSONException e) {
            Log.v(TAG, e.toString());
            return null;
        }

        // Errno 4 with a known login opens LoginAuthorizationActivity flagged as social; every
        // other case opens LoginCreateUserActivity.
        if (response.errno == 4 && user_login != null) {
            createUserIntent = new Intent(mContext,
                    LoginAuthorizationActivity.class);
            createUserIntent.putExtra("social", true);
        } else
            createUserIntent = new Intent(mContext,
                    LoginCreateUserActivity.class);

        // Optional fields below are added only when the server supplied them, so the target screen
        // must handle absent extras.
        createUserIntent.putExtra("social_auth", true);

        if (user_login != null)
            createUserIntent.putExtra("login", user_login);
        if (social_name != null)
            createUserIntent.putExtra("nick", social_name);
        if (user_birthday != null)
            createUserIntent.putExtra("birthday", user_birthday);
        if (user_gender != null)
            createUserIntent.putExtra("sex", user_gender);
        if (user_looking_for != null)
            createUserIntent.putExtra("lookfor", user_looking_for);
        if (email != null)
            createUserIntent.putExtra("email", email);

        createUserIntent.putExtra("photourl", user_profile_photo_url);
        createUserIntent.putExtra("social_id", socialNetworkId);

        return createUserIntent;
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            Log.v("TEST", "HTML:" + html);
        }

    }
}
