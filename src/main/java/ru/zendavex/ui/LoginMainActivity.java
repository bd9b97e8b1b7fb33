/*
 * Entry screen of the logged-out app. It offers login, registration, and links to the terms and
 * privacy pages. Login and registration each start a child activity with request code CHILD and
 * send an analytics event. When that child returns any result other than RESULT_CANCELED, this
 * screen finishes, so it is not left behind the signed-in screens. The link buttons open a browser
 * on a Russian or English URL chosen by the current locale.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;

public class LoginMainActivity extends BaseActivity implements View.OnClickListener 
{
	public final static String isQip = "isQIP";

	/**
	 * Request code shared by both child screens; onActivityResult does not tell them apart.
	 */
	public final static int CHILD = 1;
	
	
	private Activity mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_login);
		mContext = this;
		
		// All four buttons share this activity as their click handler, and onClick dispatches on
		// the view id.
		findViewById(R.id.login_btn_auth).setOnClickListener(this);
		findViewById(R.id.login_btn_create_new).setOnClickListener(this);

 		
 		findViewById(R.id.show_terms).setOnClickListener(this);
 		findViewById(R.id.show_privacy).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		Intent i = null;
		
        switch (v.getId()) 
        {
            case R.id.login_btn_auth:
            	i = new Intent(this, LoginAuthorizationActivity.class);
            	startActivityForResult(i, CHILD);
            	LPApplication.sendFireBaseEvent("start_login", null);
                break;
            case R.id.login_btn_create_new:
            	i = new Intent(this, LoginCreateUserActivity.class);
            	
            	startActivityForResult(i, CHILD);
            	
            	LPApplication.sendFireBaseEvent("start_registration", null);
                break;
                
            case R.id.show_terms:
            	String url;
            	
            	if ("ru".equals(LPApplication.currentLocale.getLanguage()))
            		url = getString(R.string.str_intro_terms_url);
            	else
            		url = getString(R.string.str_intro_terms_url_en);
            	
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                break;
                
            // url is declared in the show_terms case. Java switch cases share one scope, so the
            // same variable is assigned again here.
            case R.id.show_privacy:
            	if ("ru".equals(LPApplication.currentLocale.getLanguage()))
            		url = getString(R.string.str_intro_privacy_url);
            	else
            		url = getString(R.string.str_intro_privacy_url_en);
            	
            	i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                break;
                
            default:
                break;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_CANCELED counts, including custom codes such as 1. A
		// cancelled child leaves this screen open for another try.
		if (requestCode == CHILD && resultCode != RESULT_CANCELED)
		{
			finish();
			return;
		}
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(android.os.Bundle outState)
	{
		super.onSaveInstanceState(outState);
	};
}
