/*
 * Collects sign-up data (email login, password, nickname, birthday and a gender pairing), checks
 * it locally, then registers the account on a background task and signs in. It works either as a
 * plain email sign-up or, when the SOCIAL_AUTH extra is true, prefilled from a social network with
 * login and password locked. The click listener stored in createListener drives the flow: it
 * validates the input, runs the create-then-authorize task, and maps server error codes to toasts,
 * a location screen, or a captcha popup. The captcha popup saves captchaToken and enteredCode and
 * then calls createListener again, so the next request carries them. Location updates start in
 * onCreate or once permission is granted, and stop after the create request so its coordinates
 * come from the last known fix.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sirenapp.app.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.LPResponse;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.LPPopupWindow;
import ru.zendavex.utill.Settings;
import ru.zendavex.view.SpinnerDatePickerDialog;

/**
 * Registration screen. Its fields hold the values read at submit time, so the background task, the
 * error handling and the intent for the location screen all see the same values.
 */
public class LoginCreateUserActivity extends BaseActivity implements OnClickListener {

    /**
     * Same object as the activity; it is used as the context for the async task and for intents
     * built inside anonymous classes.
     */
    private final Activity mContext = this;

    /**
     * Extra keys passed to the location screen on a region error. onCreate reads social extras
     * with the same literal strings ("nick", "login", "birthday", "sex", "sexpref", "photourl",
     * "social_id").
     */
    public final static String EXP_NICK = "nick";
    public final static String EXP_EMAIL = "email";
    public final static String EXP_M_PURP = "m_purp";
    public final static String EXP_SEX = "sex";
    public final static String EXP_SEX_PREF = "sexpref";
    public final static String EXP_BIRTHDAY = "birthday";
    public final static String EXP_LOGIN = "login";
    public final static String EXP_PASSWORD = "pwd";
    public final static String EXP_MG = "mGroup";
    public final static String EXP_PHOTO_URL = "photourl";
    public final static String EXP_SOCIAL_ID = "social_id";
    public final static String EXP_LOOK_FOR = "lookfor";

    /**
     * Boolean extra: true means social sign-up, which skips email and password checks and sends
     * null for both.
     */
    public static final String SOCIAL_AUTH = "social_auth";
    public static final String SOCIAL_NAME = "social_name";
    /**
     * Used both as the request code for the location screen and as the result code passed back up
     * the chain in onActivityResult.
     */
    private static final int CHILD = 1;

    /***
     * Код для выбора даты.
     ***/
    static final int DATE_DIALOG_ID = 0;

    private static final String TAG = "LoginCreateUserActivity";

    /**
     * Read once in onCreate from the SOCIAL_AUTH extra; false when the intent has no extras.
     */
    private boolean createUserFromSocialData; // Создавать нового пользователя с передачей данных из соц. сетей
    /**
     * Index into LoginSocialAuthorizationActivity.SOCIAL_LIST; only set in social mode.
     */
    private int socialId;
    /**
     * Kept in a field so the captcha popup can call the same submit logic again after a code is
     * entered.
     */
    private View.OnClickListener createListener;

    /**
     * Captcha values: both stay null until the server answers with errno 16, then they are sent
     * with every later createNewUser call.
     */
    private String captchaToken;
    private String enteredCode;

    // Данные пользователя
    private String userLogin;
    private String userNickname;
    private String userPassword;
    private String userBirthday;
    private String sex;
    private String lookfor;
    /**
     * Defaults to empty so the location-screen intent has a value even outside social mode.
     */
    private String socialNetworkName = "";

    private EditText userCreateLogin;
    private EditText userCreateNickname;
    private EditText userCreatePassword;

    /**
     * Default birthday, 18 years before launch, set once in onCreate and never changed afterward;
     * the picker listener falls back toward these values.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


    /**
     * Nulled in onDestroy so the picker listener and its delayed runnable can tell that the screen
     * is gone.
     */
    TextView datePicker;
    private View datepickerTitle;

    private Button createButton;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LPApplication.sendGoogleAnalyticsScreenView("signup");

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
        setContentView(R.layout.activity_create_account);
        // Stored for hideSoftKeyboard calls made inside the anonymous listener.
        mActivity = this;

        findViewById(R.id.btn_back).setOnClickListener(this);
        // A cancelled result is set up front, so the caller sees it unless onActivityResult later
        // replaces it with CHILD.
        setResult(Activity.RESULT_CANCELED);

        // Asks for location permissions; if they are missing, updates start from
        // onRequestPermissionsResult instead.
        checkPermission();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // extras stays null when the intent has none; every later extras access is guarded by
        // createUserFromSocialData, which is false in that case.
        createUserFromSocialData = (extras != null) ? extras.getBoolean(SOCIAL_AUTH) : false;

        userCreateLogin = (EditText) findViewById(R.id.userCreateLogin);
        userCreatePassword = (EditText) findViewById(R.id.userCreatePassword);

        // Started here so a location fix may exist by the time createNewUser reads
        // getLastX/getLastY.
        LPApplication.getInstance().getGeoLocation().startLocationUpdates();

        if (createUserFromSocialData) {

            socialId = extras.getInt("social_id");

            // Login
            userCreateLogin.setText(extras.getString("login"));
            // Social login and password are shown but locked; they are not sent anyway, because
            // the task passes null for both in social mode.
            userCreateLogin.setEnabled(false);

            // Password
            userCreatePassword.setEnabled(false);

            // For social id 4 the login row is hidden and the locked password field gets fixed
            // text, which only fills the field; it is not sent.
            if (socialId == 4) {
                userCreateLogin.setVisibility(View.GONE);
                findViewById(R.id.userCreateLogin_header).setVisibility(View.GONE);
                userCreatePassword.setText("1234567890123456");
            }

        }

        // Settings for created from another social network
        if (createUserFromSocialData) {

            // Photo load
            if (extras.getString("photourl") != null && extras.getString("photourl").length() > 0) {
                // Loads the social profile photo into the header; this only runs when the photourl
                // extra is non-empty.
                ImageLoaderHelper.getInstance().loadAndDisplayImage(
                        (String) extras.getString("photourl"),
                        (ImageView) findViewById(R.id.profile_header_photo),
                        R.drawable.stub_default_photo,
                        false, 300, null, null, 5);
                findViewById(R.id.profile_header_photo).setVisibility(View.VISIBLE);
            }

            // Header setup
            TextView tvHeader = ((TextView) findViewById(R.id.actionbar_title));

            tvHeader.setText(R.string.str_create_account_from_social);

            // Social network name

            socialNetworkName = socialId >= 0 && socialId < LoginSocialAuthorizationActivity.SOCIAL_LIST.length ? LoginSocialAuthorizationActivity.SOCIAL_LIST[socialId] : "not detected";

            // Replaces the plain title set just above with the same text followed by the network
            // name.
            tvHeader.setText(LPApplication.getInstance().getResources().
                    getString(R.string.str_create_account_from_social) + " " + socialNetworkName);
        } else {
            // Plain sign-up has no photo, so the header image is removed from the layout.
            findViewById(R.id.profile_header_photo).setVisibility(View.GONE);
        }

        userCreateNickname = (EditText) findViewById(R.id.userCreateNickname);

        if (createUserFromSocialData) {
            String nickName = extras.getString("nick");
            if (nickName != null) {
                userCreateNickname.setText(nickName);
            }
        }

        // Submit handler. It is also called with a null view from the captcha popup, which is fine
        // because v is never read.
        createListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Проверяем доступность сети
                AccountService accountService = LPApplication.getInstance().getAccountService();
                // When offline it returns before the button is disabled, so the form stays usable.
                if (!accountService.isOnline(true)) {
                    return;
                }

                // Disabled to block double submission. Every validation failure and every server
                // error turns it back on; on success it stays off.
                createButton.setEnabled(false);
                //TODO Переделать на более Common код

                userLogin = userCreateLogin.getText().toString().trim().replaceAll("\r", "").replaceAll("\n", "");
                userNickname = userCreateNickname.getText().toString().trim().replaceAll("\r", "").replaceAll("\n", "");
                userPassword = userCreatePassword.getText().toString().trim().replaceAll("\r", "").replaceAll("\n", "");

                // TODO переделать на системный формат в Helper
                userBirthday = ((TextView) findViewById(R.id.user_birthday)).getText().toString().trim().replace('.', '/');

                // ПРОВЕРЯЕМ ЧТО ЕСТЬ ЛОГИН НУЖНОГО ФОРМАТА

                if (!createUserFromSocialData && (userLogin == null || userLogin.length() == 0 ||
                        !Patterns.EMAIL_ADDRESS.matcher(userLogin).matches())) {

                    // A non-empty login that fails the email pattern gets the "not valid" message;
                    // an empty one gets "not specified".
                    if (userLogin != null && userLogin.length() != 0) {
                        LPApplication.getInstance().showToast(R.string.err_registration_email_not_valid, Toast.LENGTH_SHORT);
                    } else {
                        LPApplication.getInstance().showToast(R.string.err_registration_email_not_specified, Toast.LENGTH_SHORT);
                    }

                    createButton.setEnabled(true);
                    return;
                    // ПРОВЕРЯЕМ ЧТО ЕСТЬ ПАРОЛЬ НУЖНОГО ФОРМАТА
                } else if (!createUserFromSocialData &&
                        (userPassword == null ||
                                userPassword.length() == 0 ||
                                userPassword.length() < 8 ||
                                userPassword.length() > 16)) {

                    // The length must be 8 to 16 inclusive: 7 characters are rejected, 16 pass, 17
                    // are rejected. This check is skipped in social mode.
                    LPApplication.getInstance().showToast(getString(R.string.err_registration_pass_not_specified), Toast.LENGTH_SHORT);

                    createButton.setEnabled(true);
                    return;
                    // ПРОВЕРЯЕМ ЧТО ЕСТЬ ИМЯ НУЖНОГО ФОРМАТА
                } else if (userNickname == null || userNickname.length() == 0) {

                    LPApplication.getInstance().showToast(getString(R.string.err_registration_name_not_specified), Toast.LENGTH_SHORT);

                    createButton.setEnabled(true);
                    return;
                    // ПРОВЕРЯЕМ ЧТО ЕСТЬ ДАТА НУЖНОГО ФОРМАТА
                } else if (userBirthday == null || userBirthday.length() == 0) {

                    // Birthday is empty only if the field was never filled, because opening the
                    // picker pre-fills it.
                    LPApplication.getInstance().showToast(getString(R.string.err_registration_date_not_specified), Toast.LENGTH_SHORT);

                    createButton.setEnabled(true);
                    return;
                }

                // Читаем данные пола пользователя и ищем пол
                final Spinner sPinnerLookForGender = (Spinner) findViewById(R.id.look_for_gender);
                // Я парень, пока так
                sex = String.valueOf(sPinnerLookForGender.getSelectedItemId() == 0 ? 1 : 2);
                // The spinner's item 0 is the man-seeking-woman text, which gives sex "1" and
                // lookfor "2"; item 1 swaps them to "2" and "1".
                lookfor = String.valueOf(sPinnerLookForGender.getSelectedItemId() == 0 ? 2 : 1);

                LPApplication.hideSoftKeyboard(mActivity, 0);

                // Создание аккаунта в БД

                LPAsyncTask<String, Void, LPResponse> task = new LPAsyncTask<String, Void, LPResponse>(mContext) {
                    @Override
                    protected LPResponse doInBackground(String... params) {

                        LPResponse response;

                        // Local data and session cookie state are reset before registering, so the
                        // new request and the sign-in that follows start without a previous
                        // session.
                        LPApplication.clearDBandMaps();

                        LPCookieManager.getInstance().prevSession = null;
                        LPCookieManager.getInstance().currSession = null;
                        // Zeroing the last update time goes with nulling both sessions, so no
                        // earlier session timing is carried over.
                        LPCookieManager.getInstance().lastSessionUpdate = 0L;

                        // Регистрируем пользователя в БД
                        response = LPApplication.getInstance().getAccountService().createNewUser(
                                (createUserFromSocialData) ? null : userLogin, (createUserFromSocialData) ? null : userPassword, userNickname,
                                userBirthday, sex, lookfor, null, null, null, createUserFromSocialData,
                                "2", LPApplication.getInstance().getGeoLocation().getLastX(),
                                LPApplication.getInstance().getGeoLocation().getLastY(), captchaToken, enteredCode, null);

                        // Выключаем gps
                        LPApplication.getInstance().getGeoLocation().stopLocationUpdates();

                        // Авторизовываем пользователя в БД
                        if (response.ok) {

                            // Plain sign-up then logs in with the same credentials. Social sign-up
                            // calls initUser instead. The result of this second call replaces the
                            // create response, so onPostExecute reports the later step.
                            if (!createUserFromSocialData) {
                                response = LPApplication.getInstance().getAccountService().authUser(userLogin, userPassword, true, false, false, false);
                            } else {
                                //TODO переходим на экран с созданием пользователя
                                response = LPApplication.getInstance().getAccountService().initUser();
                            }
                        }
                        // If createNewUser fails, its response is returned unchanged, and the
                        // server error code drives the handling in onPostExecute.
                        return response;
                    }

                    @Override
                    protected void onPostExecute(LPResponse response) {

                        super.onPostExecute(response);
                        // Success path. Analytics runs only when a positive uid is present, and
                        // any exception there is swallowed so it cannot block navigation.
                        if (response.ok) {
                            // Set google analytics user ID and other data
                            try {
                                if (LPApplication.getInstance().getAccountService().getUser().uid > 0) {
                                    LPApplication.getInstance().setUserDataForAnalytics();
                                    LPApplication.sendFireBaseEvent("registration_send", null);
                                }
                            } catch (Exception ignore) {
                            }
                            // Залогинился
                            LPApplication.justRegistered = true;
                            Settings.setLastUserLogin(userLogin);
                            // The credentials are saved for later logins; in social mode these are
                            // the contents of the locked fields.
                            Settings.setLastUserPassword(userPassword);

                            Intent intent = null;
                            intent = new Intent(LoginCreateUserActivity.this, LoginCreateUserActivity2.class);
                            // Opens the next registration step without finishing this screen, so
                            // it stays on the back stack.
                            startActivity(intent);

                            return;

                        } else {

                            // Every failure is reported to Firebase first, and the button is
                            // enabled again so the user can retry.
                            LPApplication.sendFireBaseEvent("registration_try", null);
                            createButton.setEnabled(true);

                            // Нет региона разрешенного -> errno=3 & region
                            if (response.errno == 3 &&

                                    (response.strServerResponse.indexOf("region") != -1 ||
                                            response.strServerResponse.indexOf("city") != -1 ||
                                            response.strServerResponse.indexOf("country") != -1)) {

                                // A region, city or country rejection with errno 3 opens the
                                // location screen with every value entered so far. It uses CHILD
                                // as the request code so its result can close this screen.
                                Intent intentForCreatingUser = new Intent(mContext, LoginCreateUserLocationActivity.class);
                                intentForCreatingUser.putExtra(EXP_LOGIN, userLogin);
                                intentForCreatingUser.putExtra(EXP_PASSWORD, userPassword);
                                intentForCreatingUser.putExtra(EXP_NICK, userNickname);
                                intentForCreatingUser.putExtra(EXP_BIRTHDAY, userBirthday);
                                intentForCreatingUser.putExtra(EXP_SEX, sex);
                                intentForCreatingUser.putExtra(EXP_SEX_PREF, lookfor);
                                intentForCreatingUser.putExtra(SOCIAL_AUTH, createUserFromSocialData);
                                intentForCreatingUser.putExtra(SOCIAL_NAME, socialNetworkName);

                                startActivityForResult(intentForCreatingUser, CHILD);

                                return;
                            }

                            // Иногда так возвращаем wrong year
                            if (response.errno == 3 &&
                                    // Проверка на год не прошла
                                    response.strServerResponse.indexOf("byear") != -1) {

                                // These checks run in order and the first match wins. Errno 3 is
                                // tested for "byear", "iphonecrc" and "login"; errno 5 for "name"
                                // and "password"; then errno 4 and errno 16 on their own.
                                LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_year), Toast.LENGTH_SHORT);
                            } else if (response.errno == 3 &&
                                    response.strServerResponse.indexOf("iphonecrc") != -1) {
                                LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_iphonerc), Toast.LENGTH_SHORT);

                            } else if (response.errno == 3 &&
                                    response.strServerResponse.indexOf("login") != -1) {

                                LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_login), Toast.LENGTH_SHORT);

                            } else if (response.errno == 5 &&
                                    response.strServerResponse.indexOf("name") != -1) {

                                LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_name), Toast.LENGTH_SHORT);

                            } else if (response.errno == 5 &&
                                    response.strServerResponse.indexOf("password") != -1) {

                                LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_pass), Toast.LENGTH_SHORT);

                            } else if (response.errno == 4) {        // Уже зарегистрирован юзер

                                LPApplication.getInstance().
                                        showToast(getString(R.string.err_registration_user_exists), Toast.LENGTH_SHORT);

                            } else if (response.errno == 16) {      // Нужна капча

                                // The captcha image URL comes from detail.cappic and the token
                                // from detail.capserv. Without a detail object, no popup is shown.
                                JSONObject detailOfError = response.jsResponse.optJSONObject("detail");
                                if (detailOfError != null) {

                                    String captchaURL = detailOfError.optString("cappic");
                                    captchaToken = detailOfError.optString("capserv");

                                    showCaptchaPopup(captchaURL, createListener);
                                }

                                // Enabled here as well, so tapping the main button re-sends the
                                // request with the stored captcha values.
                                createButton.setEnabled(true);
                            } else {
                                LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_SHORT);

                                // Other errors clear cookies, then report the inputs and server
                                // reply to Firebase.
                                LPCookieManager.getInstance().clearCookiesFromClientsAndPref();

                                try {
                                    Bundle params = new Bundle();
                                    params.putString("createUserFromSocialData", String.valueOf(createUserFromSocialData));
                                    params.putString("mLogin", String.valueOf(userLogin));
                                    params.putString("userNickname", String.valueOf(userNickname));
                                    params.putString("userBirthday", String.valueOf(userBirthday));
                                    params.putString("sex", String.valueOf(sex));
                                    params.putString("lookfor", String.valueOf(lookfor));

                                    // The checksum covers the login followed by a fixed suffix,
                                    // and is added only when both login and password are non-null.
                                    if (userLogin != null && userPassword != null) {
                                        CRC32 crc32 = new CRC32();
                                        crc32.update((userLogin + ".reg-mediaphone").getBytes());
                                        params.putString("iphone", String.valueOf(crc32.getValue()));
                                    }

                                    params.putString("serverAnswer", String.valueOf(response.strServerResponse));

                                    LPApplication.sendFireBaseEvent("IPHONEREG", params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                };
                // Задачу нельзя отменить
                task.setCancelable(false);

                task.executeInThreadPool();
            }
        };

        createButton = (Button) findViewById(R.id.login_create_new_btn_ok);

        createButton.setOnClickListener(createListener);

        // date 18 years ago
        final Calendar calendar = Calendar.getInstance();
        // The default birthday is the current date minus 18 years; it is used as the picker's
        // starting value and the field pre-fill.
        calendar.add(Calendar.YEAR, -18);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The custom title view is inflated without a parent so the date dialog can own it.
        datepickerTitle = getLayoutInflater().inflate(R.layout.view_custom_datepicker_title, null);

        datePicker = (TextView) findViewById(R.id.user_birthday);

        // dialog opened by a click on the birthday field
        final SpinnerDatePickerDialog dpd = new SpinnerDatePickerDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog), null, mYear, mMonth, mDay);

        dpd.setCustomTitle(datepickerTitle);

        final DatePicker datePickerDlg = dpd.getDatePicker();
        datePickerDlg.setSpinnersShown(true);
        datePickerDlg.setCalendarViewShown(false);
        // Sets a lower bound in epoch milliseconds on the dates the spinners allow.
        datePickerDlg.setMinDate(-2145916800000l);

        datePickerDlg.setCalendarViewShown(false);
        datePickerDlg.setVisibility(View.VISIBLE);

        // init sets the starting date and the change listener together, so every spinner move
        // rewrites the birthday text.
        datePickerDlg.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // After onDestroy the field is null and the change is ignored.
                if (datePicker == null) {
                    return;
                }
                Log.v("TEST", "1 mYear:" + mYear + " mMonth:" + mMonth + " mDay:" + mDay + " c:" + String.valueOf(calendar));

                // Exits early when the picked date equals the stored default; monthOfYear is
                // zero-based, hence the +1.
                if (mYear == year && mMonth == (monthOfYear + 1) && mDay == dayOfMonth) {
                    return;
                }

                final Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -18);
                // The cutoff is recalculated at each change as now minus 18 years, and the picked
                // day is built with the cutoff's hour and minute.
                Calendar userSelectedCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, c.get(Calendar.HOUR), c.get(Calendar.MINUTE));

                // less 18 years
                if (userSelectedCalendar.getTimeInMillis() > c.getTimeInMillis()) {
                    final int setYear = mYear != year ? mYear : year;
                    final int setMonth = mMonth != (monthOfYear + 1) ? mMonth : monthOfYear;
                    final int setDay = mDay != dayOfMonth ? mDay : dayOfMonth;
                    year = setYear;
                    monthOfYear = setMonth;
                    dayOfMonth = setDay;
                    Handler hndl = new Handler();
                    hndl.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // The delayed reset may run after onDestroy; the null check stops it
                            // from touching a destroyed screen.
                            if (datePicker == null) {
                                return;
                            }

                            view.updateDate(setYear, setMonth, setDay);
                            datePicker.setText(new StringBuilder().append(setDay).append("/")
                                    .append((setMonth + 1)).append("/").append(setYear));
                        }
                    }, 1500);
                }

                // Writes d/M/yyyy with a one-based month, for example day 5 of monthOfYear 2 in
                // some year y becomes "5/3/y".
                if (datePicker != null)
                    datePicker.setText(new StringBuilder().append(dayOfMonth).append("/")
                            .append((monthOfYear + 1)).append("/").append(year));
            }
        });

        datePickerDlg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move events are handed to the picker itself and consumed, so scrolling the
                // spinners is not stolen by parent views.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.onTouchEvent(event);
                    return true;
                }
                // Hover and outside events are consumed and dropped; everything else returns false
                // and is dispatched normally.
                if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                        event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_HOVER_MOVE)
                    return true;
                return false;
            }
        });

        datePicker.setOnClickListener(new OnClickListener() { // Висит Listener на кнопку открыть calendar
            @Override
            public void onClick(View v) {
                LPApplication.hideSoftKeyboard(LoginCreateUserActivity.this, 0);

                // A tap while the dialog is already showing does nothing, which prevents stacking
                // a second show.
                if (dpd.isShowing()) {
                    return;
                } else {
                    // The first open pre-fills the default date. For example, mDay 7 and mMonth 0
                    // give "7/1/" followed by mYear.
                    if (datePicker.getText().length() == 0) {
                        datePicker.setText(new StringBuilder()
                                // Month is 0 based so add 1
                                .append(mDay).append("/").append(mMonth + 1).append("/")
                                .append(mYear));
                    }

                    dpd.show();
                }
            }
        });

        if (createUserFromSocialData) {

            // A social birthday overrides any picker pre-fill; dots in it are converted when the
            // form is submitted.
            String birthday = extras.getString("birthday");
            if (birthday != null) {
                datePicker.setText(birthday);
            }

            String userSex = extras.getString("sex");
            if (userSex != null) {

            }

            String userSexPref = extras.getString("sexpref");
            if (userSexPref != null) {


            }
        }


        findViewById(R.id.show_terms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Picks the Russian terms URL when the current locale's language is "ru",
                    // otherwise the English one.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString("ru".equals(LPApplication.currentLocale.getLanguage()) ? R.string.str_intro_terms_url : R.string.str_intro_terms_url_en)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // With no app able to open the link, the error is only logged.
                    Log.e(TAG, "Show terms", e);
                }
            }
        });

        findViewById(R.id.show_privacy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same locale rule as the terms link, applied to the privacy URL.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString("ru".equals(LPApplication.currentLocale.getLanguage()) ? R.string.str_intro_privacy_url : R.string.str_intro_privacy_url_en)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Show privacy", e);
                }
            }
        });

        // Tapping empty space hides the keyboard through onClick.
        findViewById(R.id.mainLayout).setOnClickListener(this);

        Spinner sPinnerLookForGender = (Spinner) findViewById(R.id.look_for_gender);

        String[] sexPeriods = {getResources().getString(R.string.str_man_seeking_woman),
                getResources().getString(R.string.str_woman_seeking_man)};
        // The order sets the meaning of the selected item: position 0 maps to sex "1" in the
        // submit handler.
        ArrayAdapter<String> adapterLookForGender = new ArrayAdapter<String>(this, R.layout.spinner_lookfor, sexPeriods);

        sPinnerLookForGender.setAdapter(adapterLookForGender);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On a configuration change the container's side margins are reset to login_screen_offset.
        View appRootView = findViewById(R.id.activity_container);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) appRootView.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.login_screen_offset);
        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.login_screen_offset);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // When the location screen finishes with result CHILD, that result is passed on and this
        // screen closes, so the chain unwinds together.
        if (requestCode == CHILD && resultCode == CHILD) {
            setResult(CHILD);
            finish();
        }
    }

    /***
     * Response on events.
     ***/
    @Override
    public void onClick(View v) {
        // Handles the back button and taps on the main layout; both were registered with this
        // activity as the listener.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.mainLayout:
                LPApplication.hideSoftKeyboard(this, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling this field is what the date listener and the delayed runnable check before they
        // update the text.
        datePicker = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Leaving the form clears cookies, so a partly created session is not carried back to the
        // previous screen.
        LPCookieManager.getInstance().clearCookiesFromClientsAndPref();

        // Slide-out animation, the reverse of the one set in onCreate.
        overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);

        if (createUserFromSocialData) {
            // Social sign-up data is cleared only when this screen was opened in social mode.
            LPApplication.getInstance().clearSocialAuthData();
        }
    }


    /**
     * Shows a full-screen captcha prompt on the UI thread. A valid code is stored in enteredCode
     * and retryListener is called, which re-runs the whole create request.
     */
    public void showCaptchaPopup(String captchaURL, final OnClickListener retryListener) {

        LoginCreateUserActivity.this.runOnUiThread(new Runnable() {
            // Listener for tapping the captcha image; it is assigned before loadCaptcha attaches
            // it to the image.
            View.OnClickListener updateCaptcha;

            @Override
            public void run() {

                // Dismissing the popup has no side effects; captchaToken stays stored for the next
                // submit.
                PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                };

                final LPPopupWindow captchaPopup = LPApplication.getInstance().showFullScreenPopup(LoginCreateUserActivity.this, R.id.captcha_layout, R.layout.popup_captcha, null, dismissListener);

                captchaPopup.setAnimStyle(android.R.style.Animation);
                // All view wiring happens inside the popup's configuration-change callback, and
                // views are looked up from its current content view each time it fires.
                captchaPopup.addOnConfigurationChangedListener(new LPPopupWindow.onConfigurationChanged() {
                    @Override
                    public void onConfigurationChanged() {

                        final View popupContent = captchaPopup.getContentView();
                        final EditText captchaCode = (EditText) popupContent.findViewById(R.id.activity_captcha_code);
                        final Button btnSendCaptchaCode = (Button) popupContent.findViewById(R.id.activity_captcha_btn_ok);
                        final ImageView captchaImage = (ImageView) popupContent.findViewById(R.id.activity_captcha_picture);

                        btnSendCaptchaCode.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty code shows a toast and keeps the popup open.
                                String code = captchaCode.getText().toString().trim();
                                if (code.length() == 0) {
                                    LPApplication.getInstance().showToast(R.string.err_missed_code, Toast.LENGTH_LONG);
                                    return;
                                }

                                enteredCode = code;

                                // Called with a null view, which the submit handler ignores. The
                                // popup is dismissed after the request has started.
                                retryListener.onClick(null);

                                captchaPopup.dismiss();
                            }
                        });

                        captchaCode.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // The send button is enabled only when the text is exactly four
                                // characters long: three or five leave it disabled and dimmed.
                                if (charSequence.length() == 4) {
                                    btnSendCaptchaCode.setEnabled(true);
                                    btnSendCaptchaCode.setAlpha(1.0f);
                                } else {
                                    btnSendCaptchaCode.setEnabled(false);
                                    btnSendCaptchaCode.setAlpha(0.5f);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // Tapping the image re-sends the request without a new code; a new captcha
                        // comes back only if the server again replies with errno 16.
                        updateCaptcha = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                retryListener.onClick(null);
                                captchaPopup.dismiss();
                            }
                        };

                        loadCaptcha(captchaPopup, captchaImage, captchaURL, updateCaptcha);
                    }
                });

                captchaPopup.show();

            }

            // Loads the captcha bitmap. Input stays disabled while it loads and is enabled once
            // the image arrives.
            private void loadCaptcha(final LPPopupWindow captchaPopup, final ImageView image, final String captchaURL, final OnClickListener updateCaptcha) {

                final ProgressBar captchaLoader = (ProgressBar) captchaPopup.getContentView().findViewById(R.id.captcha_image_loader_progress);
                final EditText captchaCode = (EditText) captchaPopup.getContentView().findViewById(R.id.activity_captcha_code);
                final Button btnSendCaptchaCode = (Button) captchaPopup.getContentView().findViewById(R.id.activity_captcha_btn_ok);


                // The UI changes are posted to the main looper, so they run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        captchaLoader.setVisibility(View.VISIBLE);
                        image.setVisibility(View.INVISIBLE);

                        //disable input
                        captchaCode.setEnabled(false);
                        btnSendCaptchaCode.setEnabled(false);
                        btnSendCaptchaCode.setAlpha(0.5f);
                        // The code field is cleared, so a code typed for an earlier image is not
                        // sent again by mistake.
                        captchaCode.setText("");

                        LPApplication.showSoftKeyboard(UserHomeActivity.getInstance(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

                        // If the load fails, the popup is dismissed and true is returned, so Glide
                        // skips its own failure handling. onResourceReady returns false, so the
                        // bitmap is still delivered to the target below.
                        Glide.with(getBaseContext())
                                .asBitmap().load(captchaURL)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        captchaPopup.dismiss();
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(new SimpleTarget<Bitmap>() {
                                          @Override
                                          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                              // Once the image is set, tapping it requests a fresh
                                              // captcha through updateCaptcha.
                                              image.setImageBitmap(resource);
                                              image.setOnClickListener(updateCaptcha);

                                              captchaLoader.setVisibility(View.INVISIBLE);
                                              image.setVisibility(View.VISIBLE);

                                              // Input becomes available only after the image is
                                              // shown; the send button is then also gated by the
                                              // four-character watcher.
                                              captchaCode.setEnabled(true);
                                              btnSendCaptchaCode.setEnabled(true);

                                              LPApplication.showSoftKeyboard(UserHomeActivity.getInstance(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

                                          }
                                      }

                                );
                    }
                });
            }
        });

    }

    /**
     * Check for required permission
     */

    public void checkPermission() {
        // Fine and coarse location are requested with separate codes, 8001 and 8002;
        // onRequestPermissionsResult accepts either one.
        checkSelfPermission("android.permission.ACCESS_FINE_LOCATION", 8001);
        checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION", 8002);
    }

    /**
     * Check for required permission
     */
    public boolean checkSelfPermission(String permission, final int requestCode) {


        // Returns true when the permission is already granted. Otherwise it starts the system
        // request and returns false without waiting for the answer.
        int permissionState = ContextCompat.checkSelfPermission(this, permission);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission},
                    requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("TEST", "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        // Only the first grant result is checked. If it is granted, location updates start, the
        // same way they do in onCreate.
        if (requestCode == 8001 || requestCode == 8002) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //TODO вконца при запроске стартанем
                LPApplication.getInstance().getGeoLocation().startLocationUpdates();
            }
        }

    }

}
