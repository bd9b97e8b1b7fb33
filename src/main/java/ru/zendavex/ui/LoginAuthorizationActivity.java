/*
 * Login screen that pre-fills the last stored login and password and restyles the login button
 * whenever either field changes. On submit, send saves the entered values, rejects empty fields,
 * adapts the login when isQIPAuth is set, and runs authentication on a background task. Only a
 * successful login sets RESULT_OK, starts the splash intent and finishes. The password-reminder
 * button branches on isFromSocial: a server request with the typed login, or a separate reminder
 * screen. Keyboard-visibility callbacks record the keyboard height on the application.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.Settings;
import ru.zendavex.utill.SoftKeyboardUtil;

public class LoginAuthorizationActivity extends BaseActivity implements View.OnClickListener, SoftKeyboardUtil.OnSoftKeyBoardHideListener, TextWatcher {

	/** Тэг для логирования */
	private static final String TAG = "LoginAuthorizationActivity";

	/** QIP auth */
	private boolean isQIPAuth = false;

	/** isFromSocial Логин и пароль от соцсети */
	private boolean isFromSocial;

	/** Текущий активити */
	private Activity mActivity;
	/** Текущий логин */
	private EditText userLoginView = null;
	/** Текущий пароль */
	private EditText userPasswordView = null;
	/**
	 * Restyled by changeBackgroundLoginButton on every text change.
	 */
	private Button loginButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		LPApplication.sendGoogleAnalyticsScreenView("login");

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);

		setContentView(R.layout.activity_login_auth_user);
		// The result starts as cancelled, so callers see a cancel unless send completes a login.
		setResult(Activity.RESULT_CANCELED);

		Bundle extras = this.getIntent().getExtras();
		// Обнулить http-состояние
		LPApplication.getInstance().getAccountService().getHttpUtil().resetState();

		// extras is only read when the key exists, so it is non-null here.
		if (this.getIntent().hasExtra("social"))
			isFromSocial = extras.getBoolean("social");

		//Скрытие клавиатуры
		SoftKeyboardUtil.observeSoftKeyBoard(this, this);

		loginButton = (Button)findViewById(R.id.login_auth_btn_ok);

		userLoginView = (EditText) this.findViewById(R.id.user_login);
		final String lastUserLogin = Settings.getLastUserLogin();
		userLoginView.setText(lastUserLogin);
		// Places the caret after the pre-filled login; getLastUserLogin must return non-null for
		// length().
		userLoginView.setSelection(lastUserLogin.length());

		userPasswordView = (EditText) this.findViewById(R.id.user_password);
		final String lastUserPassword = Settings.getLastUserPassword();
		userPasswordView.setText(lastUserPassword);
		// The IME Done action submits directly, without the isOnline check that the button path
		// makes. Returning false lets default editor handling continue.
		userPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					send();
				}
				return false;
			}
		});

		findViewById(R.id.login_auth_btn_ok).setOnClickListener(this);
		findViewById(R.id.login_auth_btn_pwd_remind).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.mainLayout).setOnClickListener(this);

		if (this.getIntent().hasExtra("isQIP"))
			isQIPAuth = this.getIntent().getExtras().getBoolean("isQIP");

		// Listeners attach after the pre-fill, so the setText calls above do not run
		// changeBackgroundLoginButton.
		checkEmptyEditText();
	}

	//Кнопка ВОЙТИ будет активнее, если поле не пустое
	private void checkEmptyEditText(){
		userPasswordView.addTextChangedListener(this);
		userLoginView.addTextChangedListener(this);
	}

	private void changeBackgroundLoginButton(){
		// Outline style while either field is empty; filled style once both have text.
		if(TextUtils.isEmpty(userPasswordView.getText().toString()) || TextUtils.isEmpty(userLoginView.getText().toString())){
			loginButton.setBackgroundResource(R.drawable.rounded_azure_stroke_button);
			loginButton.setTextColor(getResources().getColor(R.color.color_main_red));
		} else {
			loginButton.setBackgroundResource(R.drawable.rounded_red_button);
			loginButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.login_auth_btn_ok:
			// Если нет онлайна, то выходим
			if (!LPApplication.getInstance().getAccountService().isOnline(true)) return;
			send();
			break;

		case R.id.login_auth_btn_pwd_remind:
			// Social users get the reminder requested from the server with the typed login. Others
			// are sent to the reminder start screen.
			if (this.isFromSocial) {
				// Если нет онлайна, то выходим
				if (!LPApplication.getInstance().getAccountService().isOnline(true)) return;

				final String login = ((EditText) this.findViewById(R.id.user_login)).getText().toString();
				new LPAsyncTask<String, Void, LPResponse>(mActivity) {
					@Override
					protected LPResponse doInBackground(String... params) {
						return LPApplication.getInstance().getAccountService().remindPassword(params[0]);
					}

					@Override
					protected void onPostExecute(LPResponse result) {
						super.onPostExecute(result);
						// On success the response JSON is parsed. A "login" key is passed on and
						// clears stored social auth data; without it the extra is null. A parse
						// failure shows an error toast and stays on this screen.
						if (result.ok) {
							String userLogin = null;
							try {
								JSONObject json = new JSONObject(result.strServerResponse);
								if (json.has("login")) {
									userLogin = json.getString("login");
									LPApplication.getInstance().clearSocialAuthData();
								}
							} catch (JSONException e) {
								Log.v(TAG, e.toString());
								LPApplication.getInstance().showToast(R.string.err_pass_remind_error, Toast.LENGTH_SHORT);
								LPApplication.hideSoftKeyboard(mActivity, 0);
								return;
							}
							Intent intentLogin = new Intent(mActivity, PasswordReminderNextActivity.class);
							intentLogin.putExtra("login", userLogin);
							startActivity(intentLogin);
							LPApplication.hideSoftKeyboard(mActivity, 0);
							// This screen closes so back from the next screen does not return
							// here.
							mActivity.finish();
						} else
							LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_LONG);
					}
				}.executeInThreadPool(new String[]{login});
			} else {
				startActivity(new Intent(mActivity, PasswordReminderMainActivity.class));
				LPApplication.hideSoftKeyboard(LoginAuthorizationActivity.this, 0);
			}
			// Logged after either branch starts, but not when the offline check returned early.
			LPApplication.sendFireBaseEvent("start_password_recovery", null);
			break;

		case R.id.mainLayout:
            LPApplication.hideSoftKeyboard(LoginAuthorizationActivity.this, 0);
            break;
		}
	}

	private void send() {
		// The trimmed login is written back to the field. The password is read through the same
		// view as userPasswordView and trimmed.
		final String username = userLoginView.getText().toString().trim();
		final String password = ((EditText) this.findViewById(R.id.user_password)).getText().toString().trim();
		userLoginView.setText(username);
		// Both values are stored before validation, so empty entries are saved too.
		Settings.setLastUserLogin(username);
		Settings.setLastUserPassword(password);

		// An empty field stops here with a toast whose text depends on isFromSocial; no request is
		// made.
		if ((username == null) || (username.length() == 0) || (password == null)
				|| (password.length() == 0)) {
			Toast.makeText(LPApplication.getInstance(), isFromSocial ? R.string.err_password_null : R.string.err_username_password_null, Toast.LENGTH_LONG).show();
			return;
		}

		String correctedUserLogin = username;
		// With isQIPAuth set and no fixed suffix, a full email address is refused with a toast,
		// while a bare name such as "user1" gets the suffix appended.
		if (isQIPAuth && !username.contains("@qip.ru")){
			Pattern pattern = Patterns.EMAIL_ADDRESS;
			boolean isMatcherEmail = pattern.matcher(username).matches();
			if (isMatcherEmail){
				Toast.makeText(LPApplication.getInstance(), R.string.err_wrong_email, Toast.LENGTH_LONG).show();
				return;
			} else {
				correctedUserLogin = username.concat("@qip.ru");
			}
		}

		LPApplication.hideSoftKeyboard(LoginAuthorizationActivity.this, 0);

		// params[0] is the possibly suffixed login and params[1] the password.
		new LPAsyncTask<String, Void, LPResponse>(mActivity) {
			@Override
			protected LPResponse doInBackground(String... params) {
				LPResponse result;
				// Local data is cleared on the background thread before every login attempt,
				// including one that later fails.
				LPApplication.clearDBandMaps();
				if(params[0] != null && params[1] != null) {
					try {
						// Any exception becomes an errno -1 response carrying the empty-field
						// message, so onPostExecute always gets a result.
						result = LPApplication.getInstance().getAccountService().authUser(params[0],	params[1], false, isQIPAuth, isFromSocial, false);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						result = new LPResponse(-1, getString(isFromSocial ? R.string.err_password_null : R.string.err_username_password_null),null);
					}
				} else
					result = new LPResponse(-1,	getString(isFromSocial ? R.string.err_password_null : R.string.err_username_password_null), null);

				return result;
			}

			@Override
			protected void onPostExecute(LPResponse result) {
				super.onPostExecute(result);
				// Proceeds when the response is ok or its errno equals 4. Any other failure only
				// shows strErr and leaves the screen open.
				if (!result.ok && (result.errno != 4))
					LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_LONG);
				else {
					LPApplication.getInstance().setUserDataForAnalytics();

					Intent splashScreenIntent = LPApplication.getInstance().getSplashIntent();
					mActivity.startActivity(splashScreenIntent);

					LoginAuthorizationActivity.this.setResult(Activity.RESULT_OK);
					LoginAuthorizationActivity.this.finish();
				}
			}
		}.executeInThreadPool(new String[] { correctedUserLogin, password });
	}

	@Override
	public void onSoftKeyBoardVisibilityChanged(boolean isVisible,
			final int keyboardHeight) {
		// Stores the height only when it differs from the saved one and exceeds a fifth of the
		// screen: on a 1920 px screen the threshold is 384, so 300 is ignored.
		if (LPApplication.getInstance().getCurrentKeyboardHeight() != keyboardHeight){
			if (keyboardHeight > mActivity.getResources().getDisplayMetrics().heightPixels / 5) {
				LPApplication.getInstance().setCurrentKeyboardHeight(keyboardHeight);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
		// Leaving via back discards social login data gathered before this screen.
		if (isFromSocial){
			LPApplication.getInstance().clearSocialAuthData();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs for edits in either field, because the activity is the watcher for both.
		changeBackgroundLoginButton();
	}
}
