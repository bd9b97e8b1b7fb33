/*
 * First screen of password recovery: takes a login, e-mail or phone, asks the server to send a
 * reminder and, on success, opens PasswordReminderNextActivity with the login the server returns.
 * The field starts with the last saved login, and the keyboard's Done key triggers the reminder
 * button. Cookies are cleared both before each request and when leaving with Back.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.Settings;

public class PasswordReminderMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PasswordReminderMainActivity.class.getSimpleName();

    /**
     * Held so the anonymous task and intents can use the activity as their context.
     */
    private final Activity activity = this;
    private EditText reminderLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_left , R.anim.slide_in_left_low);
        setContentView(R.layout.activity_password_reminder_main);

        reminderLogin = (EditText)findViewById(R.id.reminder_login);

        // по умолчанию - ранее сохраненный логин
        String lastUserLogin = Settings.getLastUserLogin();
        // getLastUserLogin must not return null, because its length places the cursor below.
        reminderLogin.setText(lastUserLogin);
        // курсор - В КОНЕЦ!
        reminderLogin.setSelection(lastUserLogin.length());

        findViewById(R.id.btn_back).setOnClickListener(this);
        reminderLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default Done handling in place after the
                // click.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.reminderBtn).performClick();
                }
                return false;
            }
        });
        findViewById(R.id.reminderBtn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; when isOnline(true) reports offline, the click
                // stops here.
                if (!LPApplication.getInstance().getAccountService().isOnline(true)) {
                    return;
                }
                // Cookies are cleared before every attempt, even one that then stops on an empty
                // login.
                LPCookieManager.getInstance().clearCookiesFromClientsAndPref();

                final String login = reminderLogin.getText().toString().trim();
                if (login.length() == 0) {
                    LPApplication.getInstance().showToast(R.string.str_enter_login_email_or_phone, Toast.LENGTH_SHORT);
                    return;
                }
                // убираем клаву
                LPApplication.hideSoftKeyboard(PasswordReminderMainActivity.this, 0);

                // The task is bound to this activity, and the trimmed login is its only argument.
                new LPAsyncTask<String, Void, LPResponse>(activity){
                    @Override
                    protected LPResponse doInBackground(String... logins) {
                        return LPApplication.getInstance().getAccountService().remindPassword(logins[0]);
                    }

                    @Override
                    protected void onPostExecute(LPResponse response) {
                        super.onPostExecute(response);
                        if (response.ok) {
                            // переходим на следующий экран восстановления пароля
                            String loginN = null;
                            try {
                                // The server's reply must be JSON. A missing login key passes null
                                // to the next screen, while unparsable text shows the internet
                                // error toast and stays on this screen.
                                JSONObject json = new JSONObject(response.strServerResponse);
                                loginN = (json.has("login")) ? json.getString("login") : null;
                            } catch (JSONException e) {
                                Log.v(TAG, e.toString());
                                LPApplication.getInstance().showToast(R.string.err_internet_failed, Toast.LENGTH_SHORT);
                                LPApplication.hideSoftKeyboard(PasswordReminderMainActivity.this, 0);
                                return;
                            }
                            final Intent passwordReminderNextIntent = new Intent(activity, PasswordReminderNextActivity.class);
                            passwordReminderNextIntent.putExtra("login", loginN);
                            startActivity(passwordReminderNextIntent);
                            // убираем клаву
                            LPApplication.hideSoftKeyboard(PasswordReminderMainActivity.this, 0);
                        }
                        else {
                            // Any failure shows the server's error text in a long toast.
                            LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
                        }
                    }
                }.executeInThreadPool(login);
            }
        });

        findViewById(R.id.mainLayout).setOnClickListener(this);
        // показываем клаву
        LPApplication.showSoftKeyboard(PasswordReminderMainActivity.this, InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick( View v )
    {
        // Handles the back button and taps on the background layout; a background tap hides the
        // keyboard.
        switch( v.getId() )
        {
            case R.id.btn_back:
            {
                onBackPressed();
                break;
            }
            case R.id.mainLayout:
            {
                LPApplication.hideSoftKeyboard(PasswordReminderMainActivity.this, 0);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse slide animation, clears cookies and forces the keyboard up for the
        // screen returned to.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right_low , R.anim.slide_in_right);
        LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
        // показываем клаву
        LPApplication.showSoftKeyboard(PasswordReminderMainActivity.this, InputMethodManager.SHOW_FORCED, 0);
    }
}
