/*
 * Runs the second step of a password reminder. It shows the login passed in from the previous
 * screen and takes a four-character code. After an online check and a cookie clear, it sends login
 * and code to the account service's remindPassword on a background task. On success it opens
 * PasswordReminderNewActivity with the same login; on failure it shows a toast and goes back.
 * Leaving this screen clears cookies again and forces the soft keyboard open for the screen
 * underneath.
 */
package ru.zendavex.ui;

import android.content.Intent;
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

public class PasswordReminderNextActivity extends BaseActivity implements View.OnClickListener {
    private EditText checkCode;
    private String login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
        setContentView(R.layout.activity_password_reminder_next);

        Bundle extras = getIntent().getExtras();

        // The launching intent must carry a "login" extra, because getExtras() returns null when
        // the intent has no extras at all.
        login = extras.getString("login");

        findViewById(R.id.btn_back).setOnClickListener(this);

        TextView textLogin = findViewById(R.id.reminder_next_login);
        textLogin.setText(login);

        checkCode = findViewById(R.id.reminder_next_code);
        checkCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard clicks the OK button, so it goes through the same
                // checks and request. Returning false leaves the default editor-action handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.reminder_next_btn_ok).performClick();
                }
                return false;
            }
        });

        findViewById(R.id.reminder_next_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops without sending anything when the account service reports no connection.
                if (!LPApplication.getInstance().getAccountService().isOnline(true)) {
                    return;
                }
                // Cookies are cleared before the code is checked, so even a rejected code leaves
                // the cookie state cleared.
                LPCookieManager.getInstance().clearCookiesFromClientsAndPref();

                String check = checkCode.getText().toString().trim();
                // The trimmed text must be exactly four characters. For example, " 1234 " becomes
                // "1234" and is sent, while "123" only shows a prompt toast.
                if (check.length() != 4) {
                    Toast.makeText(PasswordReminderNextActivity.this, R.string.str_reminder_enter_code, Toast.LENGTH_SHORT).show();
                    return;
                }

                LPApplication.hideSoftKeyboard(PasswordReminderNextActivity.this, 0);
                // The code goes in as the only argument and is read back as args[0]; login comes
                // from the field set in onCreate.
                new LPAsyncTask<String, Void, LPResponse>(PasswordReminderNextActivity.this) {
                    @Override
                    protected LPResponse doInBackground(String... args) {
                        return LPApplication.getInstance().getAccountService().remindPassword(login, args[0]);
                    }

                    @Override
                    protected void onPostExecute(LPResponse resp) {
                        super.onPostExecute(resp);
                        // This activity is not finished here, so it stays under the new-password
                        // screen.
                        if (resp.ok) {
                            Intent i = new Intent(PasswordReminderNextActivity.this, PasswordReminderNewActivity.class);
                            i.putExtra("login", login);
                            startActivity(i);
                            LPApplication.hideSoftKeyboard(PasswordReminderNextActivity.this, 0);
                        } else {
                            // errno 1 shows the wrong-code message, and any other failure shows
                            // the response's strErr text. Both failures then call onBackPressed,
                            // which clears cookies again.
                            if (resp.errno == 1) {
                                LPApplication.getInstance().showToast(R.string.str_reminder_wrong_code, Toast.LENGTH_SHORT);
                            } else {
                                LPApplication.getInstance().showToast(resp.strErr.toString(), Toast.LENGTH_SHORT);
                            }
                            onBackPressed();
                        }
                    }
                }.executeInThreadPool(new String[]{check});
            }
        });

        // Focus is requested 100 ms later from the view's message queue, not right away during
        // onCreate.
        checkCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCode.requestFocus();
            }
        }, 100);
        findViewById(R.id.mainLayout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is forced open on every resume, including when returning from the next
        // screen.
        LPApplication.showSoftKeyboard(this, InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.mainLayout:
                LPApplication.hideSoftKeyboard(PasswordReminderNextActivity.this, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation is the reverse of the slide used in onCreate, and it must follow
        // super so that it applies to this finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
        LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
        LPApplication.showSoftKeyboard(PasswordReminderNextActivity.this, InputMethodManager.SHOW_FORCED, 0);
    }
}
