/*
 * Last registration step: collects a city, region and country, then creates the account. The other
 * sign-up fields arrive as intent extras. The location is picked from an autocomplete list, which
 * fills the three location fields. The OK button checks that all three have non-zero ids, then
 * runs createNewUser in the background. For a non-social sign-up that call is followed by
 * authUser. On success the credentials are stored, the app status becomes 2, the home screen opens
 * and the result is set to 1. On failure the server error is turned into a message and an
 * analytics event with the submitted data is sent.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sirenapp.app.R;

import java.util.zip.CRC32;

import ru.zendavex.adapter.LocationAutoCompleteAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.location.City;
import ru.zendavex.data.location.Country;
import ru.zendavex.data.location.Location;
import ru.zendavex.data.location.Region;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.Settings;
import ru.zendavex.view.DelayAutoCompleteTextView;

public class LoginCreateUserLocationActivity extends BaseActivity 
{
	/**
	 * Field values are filled from the intent extras in onCreate and are only read after that.
	 */
	private static final String TAG = "LoginCreateUserLocationActivity";
	
	private DelayAutoCompleteTextView locationView;
	private Activity context;

	private Country country = null;
	private Region region = null;
	private City city = null;
	
	private String login;
	private String password;
	private String nick;
	private String birthday;
	private String sex;
	private String lookfor;
	
	private String email;
	
	private boolean isSocialAuth = false;
	
	private String meetPurpose;
	
	private String socialNetworkName = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_login_enter_location);
		context = this;
		
		// The default result is RESULT_CANCELED, so leaving this screen any way other than a
		// successful registration reports a cancel to the caller.
		setResult(RESULT_CANCELED);
		
		Bundle extras = getIntent().getExtras();
		// Without extras none of the registration fields exist, so the screen closes at once.
		if (extras == null)
		{
			finish();
			return;
		}
		
		// новый пользователь 
		login = extras.getString("login");
		password = extras.getString("pwd");
		nick = extras.getString("nick");
		birthday = extras.getString("birthday");
		
		sex = extras.getString("sex");
		lookfor = extras.getString("lookfor");
		email = extras.getString("email");
		isSocialAuth = extras.getBoolean("social_auth");
		meetPurpose = extras.getString("m_purp");
		
		socialNetworkName = extras.getString("social_name");
		
		
		
		// These id-0 placeholders make the OK check fail until a real suggestion is chosen. Typed
		// text alone never sets a location.
		city = new City(0, "");
		region = new Region(0, "");
		country = new Country(0, "");
		
		locationView = (DelayAutoCompleteTextView)findViewById(R.id.location);
		locationView.setAdapter(new LocationAutoCompleteAdapter(context, 5));
		
		locationView.setLoadingIndicator((ProgressBar)findViewById(R.id.progress_bar));
		
		locationView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Suggestions are Location objects; all three parts are copied from the chosen
				// one, replacing any earlier choice together.
				Location location = (Location)parent.getItemAtPosition(position);

				city = location.getCity();
				region = location.getRegion();				
				country = location.getCountry();
				
				locationView.performCompletion();

				LPApplication.getInstance();
				LPApplication.hideSoftKeyboard(context, 0);

				// Moving focus to the main layout fires the focus listener below, which replaces
				// the typed query with the full name of the chosen location.
				findViewById(R.id.mainLayout).requestFocus();
			}
		});

		locationView.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// On losing focus the field shows the current selection. On gaining focus it is
				// cleared so a new query starts empty. Before any pick, the placeholders have
				// empty names.
				if (!hasFocus)
				{
					//показываем полное название местоположения
					Location location = new Location(country, region, city);
					locationView.setText(location.toString());
				}
				else
				{
					locationView.setText("");
				}
			}
		});

		
		locationView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
		
		findViewById(R.id.login_enter_location_btn_ok).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				// The button stays disabled until the check fails or the task finishes, which
				// stops duplicate registrations from repeated taps.
				v.setEnabled(false);
				
				if (country == null || region == null || city == null || city.id == 0 || region.id == 0 || country.id == 0)
				{
					LPApplication.getInstance().showToast(getString(R.string.err_registration_location_not_specified), Toast.LENGTH_SHORT);
					v.setEnabled(true);
					
					return;
				}
				
				Location location = new Location(country, region, city);
				locationView.setText(location.toString());
				
				new LPAsyncTask<Void, Void, LPResponse>(context) 
				{				
					@Override
					protected LPResponse doInBackground(Void... params) 
					{
						LPResponse res = new LPResponse(-1, getResources().getString(R.string.err_unknown), "");

						// Previous and current session values and the last-update time are reset
						// before registering, so the new-user request is not tied to an earlier
						// session.
						LPCookieManager.getInstance().prevSession = null;
						LPCookieManager.getInstance().currSession = null;
						LPCookieManager.getInstance().lastSessionUpdate = 0;
						
						// Social sign-ups send null login and password. The two 0.0 values and the
						// two nulls are passed as fixed arguments.
						LPResponse lpResponse = LPApplication.getInstance().getAccountService().createNewUser(isSocialAuth ? null: login, 
								isSocialAuth ? null:password, 
								nick, 
								birthday, 
								sex, 
								lookfor, 
								country, 
								region, 
								city,
								isSocialAuth,
								meetPurpose,
								0.0, 
								0.0, 
								null, 
								null, 
								email);
						
						// A successful non-social registration returns the login result directly
						// and skips the profile and user init below. Social sign-ups, and all
						// failures, run initProfileStructure and initUser and return the
						// registration response.
						if (lpResponse.ok && !isSocialAuth)
							return LPApplication.getInstance().getAccountService().authUser(login, password, true, false, false, false);

						ProfileManager.initProfileStructure();								
						LPApplication.getInstance().getAccountService().initUser();

						return lpResponse;					
					}					
					@Override
					protected void onPostExecute(LPResponse result) 
					{
						super.onPostExecute(result);
						

						
						if (result.ok)
						{
							
							try
							{
								// Analytics are sent only once a real uid exists. Any exception is
								// swallowed so that analytics cannot stop the move to the home
								// screen.
								if (LPApplication.getInstance().getAccountService().getUser().uid > 0)
								{
									LPApplication.getInstance().setUserDataForAnalytics();
									LPApplication.sendFireBaseEvent("registration_send", null);
								}
							}
							catch (Exception e)
							{
							}
							
							LPApplication.justRegistered = true;
							
							Settings.setLastUserLogin(login);
							Settings.setLastUserPassword(password);
							
							LPApplication.getInstance().setApplicationStatus(2);
							
							Intent i = LPApplication.getInstance().getUserHomeIntent();
							startActivity(i);
							// Result 1 is the only non-cancel result this screen sets, and only
							// after a successful registration.
							setResult(1);
							
							finish();
						}
				    	else
				    	{
				    	    v.setEnabled(true);
				    		
				    		// Specific messages need both the error number and a keyword in the
				    		// raw server text. Errno 3 is checked for "byear" before "iphonecrc",
				    		// and errno 5 for "name" before "password". The first match wins, and
				    		// anything else shows strErr.
				    		if ((result.errno == 3) && (result.strServerResponse.indexOf("byear") != -1))
				    			LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_year), Toast.LENGTH_SHORT);
				    		else if ((result.errno == 3) && (result.strServerResponse.indexOf("iphonecrc") != -1))
				    			LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_iphonerc), Toast.LENGTH_SHORT);
				    		else if ((result.errno == 5) && (result.strServerResponse.indexOf("name") != -1))
				    			LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_name), Toast.LENGTH_SHORT);
				    		else if ((result.errno == 5) && (result.strServerResponse.indexOf("password") != -1))
				    			LPApplication.getInstance().showToast(getString(R.string.err_registration_wrong_pass), Toast.LENGTH_SHORT);
				    		else
				    			LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_SHORT);

							try
							{
								Bundle params = new Bundle();
							
								params.putString("isSocialAuth", String.valueOf(isSocialAuth));
								params.putString("mLogin", String.valueOf(login));
								params.putString("mNick", String.valueOf(nick));
								params.putString("mBirthday", String.valueOf(birthday));
								params.putString("mSex", String.valueOf(sex));
								params.putString("lookFor", String.valueOf(lookfor));
								
								params.putString("mCountry", String.valueOf(country));
								params.putString("mRegion", String.valueOf(region));
								params.putString("mCity", String.valueOf(city));
								
								// The checksum is the CRC32 of the login plus a fixed suffix. It
								// is logged only when both credentials are present, so social
								// sign-ups without them omit it.
								if(login != null && password != null)
								{
									CRC32 crc = new CRC32();
									crc.update((login + ".reg-mediaphone").getBytes());
									
									params.putString("iphone", String.valueOf(crc.getValue()));
								}
								
								params.putString("serverAnswer", String.valueOf(result.strServerResponse));
								LPApplication.sendFireBaseEvent("IPHONEREG LOCATION", params);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
				    		
							LPApplication.sendFireBaseEvent("registration_try", null);
				    	}

						v.setEnabled(true);
				    }
				}.executeInThreadPool();

			}
		});

		// The 100 ms delay lets the layout settle before the field takes focus and the soft
		// keyboard opens.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				locationView.requestFocus();
				LPApplication.showSoftKeyboard(context, 1, 0);
			}
		}, 100);		
		
		
		findViewById(R.id.show_terms).setOnClickListener(new View.OnClickListener()
 		{
 			@Override
 			public void onClick(View v)
 			{
 				String url;
 				
 				// A "ru" locale opens the Russian terms page; every other language gets the
 				// English one. The privacy link below follows the same rule.
 				if ("ru".equals(LPApplication.currentLocale.getLanguage()))
 					url = getString(R.string.str_intro_terms_url);
 				else
 					url = getString(R.string.str_intro_terms_url_en);
 				
 				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
 				startActivity(browserIntent);
 			}
 		});
 		
 		findViewById(R.id.show_privacy).setOnClickListener(new View.OnClickListener()
 		{
 			@Override
 			public void onClick(View v)
 			{
 				String url;
 				
 				if ("ru".equals(LPApplication.currentLocale.getLanguage()))
 					url = getString(R.string.str_intro_privacy_url);
 				else
 					url = getString(R.string.str_intro_privacy_url_en);
 				
 				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
 				startActivity(browserIntent);
 			}
 		});	
		

	}
}
