/*
 * Sends the app's HTTP requests through the application's OkHttp clients and turns each reply into
 * an LPResponse, retrying failed calls and reacting to server status codes. The httpRequestWrapper
 * overloads fill in a default error code, message and api tag, call sendHttp, then pass any "warn"
 * text in the JSON reply to the HttpStateListener. sendHttp builds either a GET with query
 * parameters or a multipart form POST, waits for connectivity through InternetStatus, and loops
 * over attempts with a doubling delay. When the server asks for a token or a login, it
 * re-authenticates through the listener. The static waitForAuth and needLogout flags are shared by
 * every instance, so one re-authentication holds back the retries of other requests until it ends;
 * resetState clears both. sendMultiPart uploads a single file with name and album fields on the
 * separate upload client.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sirenapp.app.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.data.LPResponse;

public class HttpUtil {

	/**
	 * Upload kind for sendMultiPart's fileSender argument: ADD_FOTO names the file part "addfoto",
	 * and any other value names it "addfile".
	 */
	public static final int ADD_FOTO = 2;
	private InternetStatus is;
	private final HttpStateListener httpListener;
	/**
	 * Counted attempts per sendHttp call; three times this value, that is 9 counted failures in a
	 * row on this instance, makes sendHttp call quitApp.
	 */
	private static final int MAX_ATTEMPTS_COUNT = 3;
	public static final String TAG = "HTTP";
	/**
	 * Counted failures since the last successful HTTP status on this instance. It is reset only by
	 * a successful response, so it carries over from one sendHttp call to the next.
	 */
	private int totalBadRequestCount = 0;
	/**
	 * Static, so it is shared by every HttpUtil. It is true while a reAuth or sendAPIToken call is
	 * running. Meanwhile other sendHttp calls skip executing, except for the "ra" and "lo" api
	 * tags, and do not use up attempts.
	 */
	private static boolean waitForAuth = false;
	/**
	 * Holds the result of the last reAuth in sendHttp. Once it is true, every sendHttp pass that
	 * reaches the end of its loop returns a -1 response, until resetState clears it.
	 */
	private static boolean needLogout = false;
	int count = 20;
	/**
	 * Used as the non-photo upload kind; sendMultiPart only compares fileSender against ADD_FOTO.
	 */
	public static final int ADD_FILE = 1;

    /**
     * Delegates to InternetStatus, which checks the active network again on each call.
     */
    public boolean isOnline() {
		return is.isOnline();
	}

	public HttpUtil(HttpStateListener httpListener){
		this.httpListener = httpListener;
		is = new InternetStatus(LPApplication.getInstance());
	}

	/**
	 * Runs sendHttp and returns its response unchanged. If the reply was parsed as JSON and
	 * carries a non-empty "warn" string, the listener shows that string first. The action becomes
	 * sendHttp's api tag: "get" returns the raw text, and "ra" or "lo" may still run while a
	 * re-authentication is pending. post selects the multipart POST path.
	 */
	public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> postParams, int errcode, String err_msg, String action, boolean post) {
		LPResponse response = sendHttp(url, postParams, errcode, err_msg, action, post);
        String warn = null;
		if (response.jsResponse != null) {
            warn = response.jsResponse.optString("warn", null);
        }
		if (warn != null && !warn.isEmpty()) {
			httpListener.showServerWarning(warn);
		}
		return response;
	}


    /**
     * Resolves err_msg as a string resource id; zero or a negative value gives an empty fallback
     * message. The api tag is "HTTP", so the reply is parsed as JSON.
     */
    public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> postParams, int errcode, int err_msg, boolean post) {
        return httpRequestWrapper(url, postParams, errcode, (err_msg > 0) ? LPApplication.getInstance().getResources().getString(err_msg) : "", "HTTP", post);
    }

    /**
     * Uses -1 as the fallback errno when the reply has no "errno" field.
     */
    public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> postParams, int err_msg, boolean post) {
        return httpRequestWrapper(url, postParams, -1, err_msg, post);
    }

    /**
     * Defaults the fallback message to the internet-failure string resource, with errno fallback
     * -1.
     */
    public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> postParams, boolean post) {
        return httpRequestWrapper(url, postParams, R.string.err_internet_failed,  post);
    }

    /**
     * Works like the int-message overload but lets the caller choose the api tag; a null or empty
     * tag falls back to "HTTP".
     */
    public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> postParams, int errcode, int err_msg, boolean post, String TAG) {
        return httpRequestWrapper(url, postParams, errcode, (err_msg > 0) ? LPApplication.getInstance().getResources().getString(err_msg) : "",
                TAG == null || TAG.isEmpty() ? "HTTP" : TAG, post);
    }

    /**
     * Returns the first decisive server reply, or a failure LPResponse once the attempts run out.
     * With useFileSender each pair becomes a multipart form field; otherwise the pairs are
     * appended as query parameters. errcode and err_msg are only fallbacks, used when the JSON
     * reply lacks "errno" or "error".
     */
    public LPResponse sendHttp (String url, ArrayList<NameValuePair> postParams, int errcode,  String err_msg, String api, boolean useFileSender) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        MultipartBody.Builder builder = null;
        if (postParams != null) {
            String params = "";
            for (int i = 0; i < postParams.size(); i++) {
                if (useFileSender) {
                    if (builder == null) {
                        builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    }
                    builder.addFormDataPart(postParams.get(i).getName(), postParams.get(i).getValue());
                    params = params + postParams.get(i).getName() + "=" + postParams.get(i).getValue() + "&";

                } else {
                    uriBuilder.appendQueryParameter(postParams.get(i).getName() , postParams.get(i).getValue());
                }
            }
        }

        // Logs the URL through withoutQuery, so query parameter values do not reach the log.
        Log.w("TEST", "builderOk.toString():" + withoutQuery(uriBuilder.build().toString()));


        String finalUrl = uriBuilder.build().toString();
        // Every request carries the referrer, a user agent built from a resource string plus the
        // app version, and the current locale's language.
        Request.Builder requestBuilder = new Request.Builder()
                .url(finalUrl)
                .addHeader("Referer", LPApplication.getInstance().getResources().getString(R.string.REFERRER))
                .addHeader("User-Agent", LPApplication.getInstance().getResources().getString(R.string.USER_AGENT) + LPApplication.USER_AGENT_VERSION)
                .addHeader("Content-Language", LPApplication.currentLocale.getLanguage());

        // Only a non-empty form turns the request into a POST. With null or empty params the
        // multipart builder stays null, and the request goes out as a GET even when useFileSender
        // is true.
        if (useFileSender && builder != null) {
            requestBuilder.post(builder.build());
        }

        Request request = requestBuilder.build();


        // Attempts drop only while no re-authentication is pending. A request that is waiting on
        // another request's reAuth can therefore loop well past three passes.
        int attempts = MAX_ATTEMPTS_COUNT;


        // The delay between passes doubles after each one: 1 s, 2 s and 4 s for the three counted
        // attempts.
        long NETWORK_DELAY_SECONDS = 1;
        LPCookieManager.getInstance().getCookie("ext_session");
        while (attempts > 0) {
            // A new Call is made on each pass, because an OkHttp Call can be executed only once.
            Call newCall = LPApplication.getHttpClient().newCall(request);
            if (newCall.isCanceled()) {
                return new LPResponse();
            }

            Response response = null;
            if (!is.isOnline()) {
                // When offline, the listener is told only once the app has reached the
                // user-authenticated status.
                if (LPApplication.getInstance().getApplicationStatus() >= LPApplication.APP_STATUS_USER_AUTH && httpListener != null) {
                    httpListener.connectionGone();
                }
                // wait for the connection to come back
                int count = 100;
                while (count-- > 0) {
                    if (!isOnline()) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception sleep) {
                            sleep.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception sleep) {
                            sleep.printStackTrace();
                        }
                        break;
                    }
                }

                // Still offline after polling, so the call gives up with CONNECTION_GONE.
                if (!isOnline()) {
                    return new LPResponse(LPResponse.CONNECTION_GONE, LPApplication.getInstance().getResources().getString(R.string.err_no_internet), null);
                }

            } else {
                AccountService.noInternetStubAlreadyShown = false;
                // While another request is re-authenticating, only the "ra" and "lo" api tags are
                // sent. Other requests fall through to the wait at the bottom of the loop without
                // executing.
                if (!waitForAuth || "ra".equals(api) || "lo".equals(api)) {

                    try {
                        response = newCall.execute();

                        if (response.isSuccessful()) {

                            // Any successful HTTP status resets the failure count, even when the
                            // JSON reply carries an error code.
                            totalBadRequestCount = 0;
                            String serverAnswer = response.body().string();

                            // The "get" tag returns the raw body with errno 0 and no JSON object.
                            if ("get".equals(api)) {
                                return new LPResponse(0, "", serverAnswer, null);
                            }

                            JSONObject jsServerAnswer = null;
                            // A body that is not JSON throws here. It is caught below and counts
                            // as a failed attempt.
                            jsServerAnswer = new JSONObject(serverAnswer);

                            // A missing "errno" falls back to errcode. With errno 0 the error text
                            // is always empty; otherwise it is the reply's "error", or err_msg
                            // when that is missing.
                            int responseErrno = jsServerAnswer.optInt("errno", errcode);
                            String responseError = responseErrno == 0 ? "" : jsServerAnswer.optString("error", err_msg);


                            // Ends the request without retrying. The listener is told only when
                            // the app is not already in stub status.
                            if (responseErrno == LPResponse.WORKS_ON_SERVER) {                // произошла загрузка новой версии на сервер
                                if (httpListener != null && LPApplication.getInstance().getApplicationStatus() != LPApplication.APP_STATUS_STUB) {
                                    httpListener.worksOnServerStub();
                                }

                                return new LPResponse(LPResponse.WORKS_ON_SERVER, LPApplication.getInstance().getResources().getString(R.string.err_works_on_server_stub), null);
                            }

                            // The token is requested with waitForAuth set, so concurrent requests
                            // hold back, and the flag is cleared in finally even if the listener
                            // throws. On success the same request is retried without using an
                            // attempt; otherwise the reply goes on to the checks below.
                            if (responseErrno == LPResponse.MAPI_TOKEN_REQUIRED) {
                                waitForAuth = true;                                             // сделаем так, чтобы запрос авторизации был один (!)
                                boolean tokenSent;
                                try {
                                    tokenSent = httpListener.sendAPIToken();
                                } finally {
                                    waitForAuth = false;
                                }
                                if (tokenSent) {
                                    continue;
                                }
                            }

                            // Only one reAuth runs at a time, and only once the user is
                            // authenticated. A false result retries the request without using an
                            // attempt. A true result sets needLogout and leaves the loop, ending
                            // with the internet-failure response.
                            if (!waitForAuth && responseErrno == LPResponse.AUTH_REQUIRED && LPApplication.getInstance().getApplicationStatus() >= LPApplication.APP_STATUS_USER_AUTH) {
                                waitForAuth = true;                                             // сделаем так, чтобы запрос авторизации был один (!)

                                try {
                                    needLogout = httpListener.reAuth();
                                } finally {
                                    waitForAuth = false;
                                }
                                if (!needLogout) {
                                    continue;
                                }
                                break;
                            }

                            // Apart from the cases above, every errno except
                            // MAPI_REQUEST_IN_PROCESS ends the call. That code, like a
                            // non-successful HTTP status, goes on to the retry steps below.
                            if (responseErrno != LPResponse.MAPI_REQUEST_IN_PROCESS) {
                                return new LPResponse(responseErrno, responseError, serverAnswer, jsServerAnswer);
                            }
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        Log.v("TEST", "e.getMessage:" + ioe.getMessage());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!waitForAuth) {
                    attempts--;
                } else {
                    Log.v("TEST", "awaiting reauth");
                }
                // Stops retrying once the call was cancelled, for example by the dispatcher
                // cancelAll that sendMultiPart issues on AUTH_REQUIRED.
                if (newCall.isCanceled()) {
                    break;
                }

                if (response != null) {
                    if (response.code() == 502 || response.code() == 400) {
                        Settings.getLastBaseUrl();
                        LPApplication.getInstance().getResources().getString(R.string.BASE_SERVER_API_URL);
                    }
                }
                // Nine counted failures with no successful status between them, even spread across
                // several calls on this instance, make the listener quit the app.
                if (!waitForAuth) {
                    if (++totalBadRequestCount >= MAX_ATTEMPTS_COUNT * 3) {
                        httpListener.quitApp();
                        return new LPResponse(-1, "", "", new JSONObject());
                    }
                }

                // needLogout is static, so a logout decided by any request's reAuth ends this
                // request too.
                if (needLogout) {
                    Log.v("TEST", "need logout - request cancelled");
                    return new LPResponse(-1, "", "", new JSONObject());
                }

                try {
                    Thread.sleep(NETWORK_DELAY_SECONDS * 1000);
                } catch (Exception sleep) {
                    sleep.printStackTrace();
                }
                NETWORK_DELAY_SECONDS *= 2;

                // If a re-authentication is now pending, waits up to 20 s (100 × 200 ms) for
                // connectivity and stops waiting as soon as the device is online.
                if (waitForAuth) {
                    int count = 100;
                    while (count-- > 0) {
                        if (!isOnline()) {
                            try {
                                Thread.sleep(200);
                            } catch (Exception sleep) {
                                sleep.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }

            }
        }

        // Reached when the attempts run out, when the call was cancelled, or when reAuth asked for
        // a logout.
        return new LPResponse(-1, LPApplication.getInstance().getResources().getString(R.string.err_internet_failed), null);
    }


/**
 * Uploads one file with a single multipart POST on the upload client. postParams alternates names
 * and values, and the File value becomes the file part. Of the other pairs, only "name" and "num"
 * or "sys" are sent; the album part is named after whichever of "num" and "sys" came last.
 */
public LPResponse sendMultiPart(String url, Object[] postParams, int fileSender) {
    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
    ArrayList<NameValuePair> pairs = new ArrayList<>();
    File fileToSend = null;
    // postParams holds name/value pairs; a File value is the upload itself
    for (int i = 0; i < postParams.length; i++) {
        // Reads the array two entries at a time: the i++ in the body plus the loop's own i++ step
        // by two. A later File value replaces an earlier one.
        if (postParams[i + 1] instanceof File) {
            fileToSend = (File) postParams[i + 1];
        } else {
            pairs.add(new BasicNameValuePair(postParams[i].toString(), postParams[i + 1].toString()));
        }
        i++;
    }

    Log.w("TEST", "builderOk.toString():" + withoutQuery(uriBuilder.build().toString()));


    String photoName = "";
    String albumNum = "";
    String numLabel = "";
    // When neither "num" nor "sys" is given, the second part goes out with an empty field name and
    // an empty value.
    for (NameValuePair nameValuePair : pairs) {
        if  (nameValuePair.getName().equals("num") || nameValuePair.getName().equals("sys")) {
            albumNum = nameValuePair.getValue();
            numLabel = nameValuePair.getName();
        } else if (nameValuePair.getName().equals("name")) {
            photoName = nameValuePair.getValue();
        }
    }

    // Every file is sent with the image/jpeg type, whichever upload kind is chosen.
    RequestBody multiPartBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(Headers.of("Content-Disposition", "form-data; name=\"name\""), RequestBody.create(null, photoName))
            .addPart(Headers.of("Content-Disposition", "form-data; name=\"" + numLabel + "\""), RequestBody.create(null, albumNum))
            .addPart(Headers.of("Content-Disposition", "form-data; name=\"" + (fileSender == HttpUtil.ADD_FOTO ? "addfoto" : "addfile") +  "\"; filename=\"" + fileToSend.getName() + "\""), RequestBody.create(MediaType.parse("image/jpeg"), fileToSend))
            .build();


    String finalUrl = uriBuilder.build().toString();
    Request request = new Request.Builder()
            .url(finalUrl)
            .addHeader("Referer", LPApplication.getInstance().getResources().getString(R.string.REFERRER))
            .addHeader("User-Agent", LPApplication.getInstance().getResources().getString(R.string.USER_AGENT) + LPApplication.USER_AGENT_VERSION)
            .addHeader("Content-Language", LPApplication.currentLocale.getLanguage())
            .post(multiPartBody)
            .build();

    Log.v("TEST", "fileToSend:" + fileToSend.getName() + " photoName:" + photoName + " albumNum:" + albumNum + " request:" + withoutQuery(finalUrl));

    // Allows one attempt only. After a failure it still sleeps one second before returning the
    // failure response.
    int attempts = 1;
    long delay = 1;
    // Captures the session cookie before the upload, so the AUTH_REQUIRED report can show whether
    // it existed at the start.
    HttpCookie httpCookie = LPCookieManager.getInstance().getCookie("ext_session");

    while (attempts > 0) {
        Call newCall = LPApplication.getUploadHttpClient().newCall(request);
        if (newCall.isCanceled()) {
            return new LPResponse();
        }

        Response response = null;
        // Unlike sendHttp, an offline device fails at once with CONNECTION_GONE instead of
        // polling.
        if (!is.isOnline()) {
            Log.w("TEST", "device is not online");
            if (LPApplication.getInstance().getApplicationStatus() >= LPApplication.APP_STATUS_USER_AUTH && httpListener != null) {
                httpListener.connectionGone();
            }
            return new LPResponse(LPResponse.CONNECTION_GONE, LPApplication.getInstance().getResources().getString(R.string.err_no_internet), null);
        }
        try {
            long startTime = System.currentTimeMillis();
            response = newCall.execute();
            if (response.isSuccessful()) {
                String serverAnswer = response.body().string();

                StringBuilder uploadLog = new StringBuilder();
                String uploadLogTxt = response.isSuccessful() ? ("fileToSend HTTP status: " + response.code() + ", in " + (System.currentTimeMillis() - startTime) + " ms, attempts " + attempts + ",)") : "RESPONSE is NULL";
                Log.w("TEST", uploadLog.append(uploadLogTxt).append(" URI ").append(withoutQuery(finalUrl)).append(" ANSWER:").append(serverAnswer).toString());

                JSONObject jsServerAnswer = new JSONObject(serverAnswer);

                int responseErrno = jsServerAnswer.optInt("errno", -1);
                String responseError = responseErrno == 0 ? "" : jsServerAnswer.optString("error", "upload error");

                // Unlike sendHttp, the listener is told regardless of the app's status.
                if (responseErrno == LPResponse.WORKS_ON_SERVER) {
                    Log.w("TEST", "work on server");
                    if (httpListener != null) {
                        httpListener.worksOnServerStub();
                    }

                    return new LPResponse(LPResponse.WORKS_ON_SERVER, LPApplication.getInstance().getResources().getString(R.string.err_works_on_server_stub), null);
                }

                // Any reply other than AUTH_REQUIRED for an authenticated user is returned as is.
                if (responseErrno != LPResponse.AUTH_REQUIRED || LPApplication.getInstance().getApplicationStatus() < LPApplication.APP_STATUS_USER_AUTH) {
                    return new LPResponse(responseErrno, responseError, serverAnswer, jsServerAnswer);
                }

                // authorization required during upload: report the session state
                try {
                    // Records only whether cookies and session cookies exist, not their values,
                    // along with the app status, login, URL without query and raw answer. Errors
                    // while reporting are swallowed, so the re-authentication below still runs.
                    Bundle bundle = new Bundle();
                    String cookies = LPApplication.getInstance().getSharedPreferences("Cookie", Context.MODE_PRIVATE).getString("Cookie", null);
                    bundle.putString("app status", String.valueOf(LPApplication.getInstance().getApplicationStatus()));
                    bundle.putString("request", withoutQuery(finalUrl));
                    bundle.putString("COOKIES", String.valueOf(cookies != null));
                    bundle.putString("Referer", LPApplication.getInstance().getResources().getString(R.string.REFERRER));
                    bundle.putString("User-Agent", LPApplication.getInstance().getResources().getString(R.string.USER_AGENT) + LPApplication.USER_AGENT_VERSION);
                    bundle.putString("user", String.valueOf(LPApplication.getInstance().getAccountService().getUser().login));
                    bundle.putString("ext_session_curr", String.valueOf(LPCookieManager.getInstance().getCookie("ext_session") != null));
                    bundle.putString("ext_session_curr_persist", String.valueOf(LPCookieManager.getInstance().getCookieFromStorage("ext_session") != null));
                    bundle.putString("during_upload", "true");
                    bundle.putString("ext_session_onstart", String.valueOf(httpCookie != null));

                    bundle.putString("serverAnswer", String.valueOf(serverAnswer));


                    LPApplication.sendFireBaseEvent("AUTH_REQUIRED", bundle);
                } catch (Exception sfb) {
                    sfb.printStackTrace();
                }

                Log.v("TEST", "fileToSend LPResponse.AUTH_REQUIRED:" + LPApplication.getInstance().getApplicationStatus());
                // Cancels every call queued or running on the main client, so sendHttp loops stop
                // at their next cancellation check. reAuth then runs, its result is ignored, and
                // the AUTH_REQUIRED reply is returned.
                LPApplication.getHttpClient().dispatcher().cancelAll();
                httpListener.reAuth();
                return new LPResponse(responseErrno, responseError, serverAnswer, jsServerAnswer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("TEST", "fileToSend HTTP FAILED:" + attempts + " REQUEST URI " + withoutQuery(finalUrl));
        attempts--;
        try {
            Thread.sleep(delay * 1000);
        } catch (Exception sleep) {
            sleep.printStackTrace();
        }
        delay *= 2;

    }

    return new LPResponse(-1, LPApplication.getInstance().getResources().getString(R.string.err_internet_failed), null);
}




	/**
	 * Callbacks that HttpUtil uses to reach the UI and the session layer. In sendHttp, reAuth
	 * returning true means the session must be logged out, and sendAPIToken returning true means
	 * the request should be retried.
	 */
	public interface HttpStateListener {
		void connectionGone();
		void worksOnServerStub();
		void showServerWarning(String warning);
		boolean reAuth();
        boolean sendAPIToken();
        void quitApp();
		void devServerError();
	}

	public HttpStateListener getHttpListener() {
		return httpListener;
	}

	/**
	 * Rebuilds the URI with its query cleared; the scheme, host, path and fragment are kept.
	 */
	private static String withoutQuery(String url) {
		return Uri.parse(url).buildUpon().clearQuery().build().toString();
	}

	/**
	 * Clears the static flags shared by all instances, so a pending logout or re-authentication no
	 * longer holds back or ends requests.
	 */
	public void resetState() {
		waitForAuth = false;
		needLogout = false;
	}
}
