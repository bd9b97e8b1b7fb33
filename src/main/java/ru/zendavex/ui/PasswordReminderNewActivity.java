/*
 * Last step of password recovery: the user types a new password twice, and after local checks the
 * pair is sent to newPassword together with the login from the intent. Success opens the splash
 * screen, sets analytics data, returns RESULT_OK and finishes; failure shows the server's error.
 * Leaving by the exit button or by Back runs one shared logout task that then opens the login
 * screen, rather than just closing.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;

public class PasswordReminderNewActivity extends BaseActivity {

    private String login;
    private EditText editTextPwd1, editTextPwd2;
    private Activity mActivity;
    /**
     * Created once in onCreate and shared by the exit button and Back.
     */
    private LPAsyncTask<Void, Void, LPResponse> logoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;

        overridePendingTransition(R.anim.slide_in_left , R.anim.slide_in_left_low);
        setContentView(R.layout.activity_password_reminder_new);

        // Needs intent extras that hold the login; getExtras returns null when the intent carries
        // none.
        login = getIntent().getExtras().getString("login");

        editTextPwd1 = (EditText)findViewById(R.id.reminder_new_pwd1);
        editTextPwd2 = (EditText)findViewById(R.id.reminder_new_pwd2);

        editTextPwd2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.reminder_new_btn_ok).performClick();
                }
                return false;
            }
        });

        findViewById(R.id.mainLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LPApplication.hideSoftKeyboard(mActivity, 0);
            }
        });
        findViewById(R.id.reminder_new_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: first password empty, second password empty, mismatch. Each
                // shows its own toast and stops. Both values are trimmed, so " abc" and "abc "
                // count as equal.
                String pwd1 = editTextPwd1.getText().toString().trim();
                if (pwd1.length() == 0) {
                    Toast.makeText(PasswordReminderNewActivity.this, R.string.err_registration_pass_not_specified, Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd2 = editTextPwd2.getText().toString().trim();
                if (pwd2.length() == 0) {
                    Toast.makeText(PasswordReminderNewActivity.this, R.string.err_registration_pass_verify_not_specified, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd1.equals(pwd2)) {
                    Toast.makeText(PasswordReminderNewActivity.this, R.string.err_new_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                // убираем клаву
                LPApplication.hideSoftKeyboard(PasswordReminderNewActivity.this, 0);

                // The online check comes after the keyboard is hidden, so an offline attempt still
                // hides it.
                if (!LPApplication.getInstance().getAccountService().isOnline(true)) {
                    return;
                }
                // нажали ОК - сохраняем новый пароль
                new LPAsyncTask<String, Void, LPResponse>(PasswordReminderNewActivity.this){
                    @Override
                    protected LPResponse doInBackground(String... pwds) {
                        // Both entries are sent, the first and then the repeat, in that order.
                        return LPApplication.getInstance().getAccountService().newPassword(login, pwds[0], pwds[1]);
                    }

                    @Override
                    protected void onPostExecute(LPResponse response) {
                        super.onPostExecute(response);
                        if (response.ok) {
                            // переходим на стартовый экран приложения
                            Intent nextIntent = LPApplication.getInstance().getSplashIntent();
                            // назначаем данные для аналитики
                            LPApplication.getInstance().setUserDataForAnalytics();
                            startActivity(nextIntent);
                            // закрываем активити восстановления пароля
                            setResult(RESULT_OK);
                            // убираем клаву
                            LPApplication.hideSoftKeyboard(PasswordReminderNewActivity.this, 0);
                            mActivity.finish();
                        }
                        else {
                            LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_SHORT);
                        }
                    }
                }.executeInThreadPool(pwd1, pwd2);
            }
        });

        // Выход из активити восстановления пароля
        (logoutTask = new LPAsyncTask<Void, Void, LPResponse>(this) {
            @Override
            protected LPResponse doInBackground(Void... params) {
                return LPApplication.getInstance().getAccountService().logoutUser();
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                // The login screen opens whatever the logout response is, and then this activity
                // finishes.
                super.onPostExecute(response);
                // переходим на экран логина
                Intent nextIntent = LPApplication.getInstance().getLoginIntent();
                startActivity(nextIntent);
                // убираем клаву
                LPApplication.hideSoftKeyboard(PasswordReminderNewActivity.this, 0);
                finish();
            }
        }).setCancelable(false);

        findViewById(R.id.reminder_new_btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // выходим через логаут
                if (logoutTask.getStatus() != AsyncTask.Status.RUNNING) {
                    logoutTask.executeInThreadPool();
                }
            }
        });
        // показываем клаву
        LPApplication.showSoftKeyboard(PasswordReminderNewActivity.this, InputMethodManager.SHOW_FORCED, 0);
    }

    // Не отпускаем юзера
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the screen directly; it starts
        // the logout flow, which ends on the login screen.
        if (logoutTask.getStatus() != AsyncTask.Status.RUNNING) {
            logoutTask.executeInThreadPool();
        }
        // Cookies are cleared at once, without waiting for the logout task to finish.
        LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
        // показываем клаву
        LPApplication.showSoftKeyboard(PasswordReminderNewActivity.this, InputMethodManager.SHOW_FORCED, 0);
    }
}
