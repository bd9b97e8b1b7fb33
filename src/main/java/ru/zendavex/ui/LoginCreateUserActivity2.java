/*
 * Shows a grid of toggle buttons for one multi-choice "important in meetings" profile attribute
 * and saves the choices before leaving sign-up. The option list comes from the "me" block of
 * ProfileManager, with the attribute picked by the user's sexId. Each toggle edits a bitmask,
 * stored as a decimal string, inside the user's own "me" UserBlock in place. The create button
 * then sends that same block to the server through editBlock. On success it moves to the home
 * screen. The back key is consumed, so this step can only be left by a successful save.
 */
package ru.zendavex.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.profile.ProfileAttrOptionFields;
import ru.zendavex.data.profile.ProfileAttrOptionsMulti;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.Settings;

/**
 * Секция "ВАЖНО В ФОРМАТЕ ВСТРЕЧ"
 *
 */

public class LoginCreateUserActivity2 extends BaseActivity 
{
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_in_left_low);		

		setContentView(R.layout.activity_create_account_2);
		
		user = LPApplication.getInstance().getAccountService().getUser();
		
		
		final Button createButton = (Button)findViewById(R.id.login_create_new);
		final View mainContainer = findViewById(R.id.button_main_container);

		String importantAttrName = "importantin_m";
		
		// sexId 1 selects "importantin_w"; any other value, including 0, keeps "importantin_m".
		if(LPApplication.getInstance().getAccountService().getUser().sexId == 1)
			importantAttrName = "importantin_w";
		
		
		ProfileBlock profileMe = (ProfileBlock)ProfileManager.getBlocks().get("me");
		if(profileMe != null)
		{
			ProfileAttrOptionsMulti pelement1 = (ProfileAttrOptionsMulti)profileMe.getElements().get(importantAttrName);
			if(pelement1 != null)
			{
				for(int i = 0; i < pelement1.getFieldsAttr().length; i++)
				{
					final ProfileAttrOptionFields field = pelement1.getFieldsAttr()[i];

					// The layout must hold a toggle tagged for every option index; option i
					// (0-based) maps to tag important_thing_{i+1}, so the first option uses
					// important_thing_1.
					ToggleButton tb = (ToggleButton)mainContainer.findViewWithTag("important_thing_"+(i+1));
					Log.d("TEST", "field.value "+field.value+" - "+i);
					tb.setText(field.value);
					tb.setTextOn(field.value);
					tb.setTextOff(field.value);

					// Option keys are 1-based bit positions: key "1" gives mask 1 and key "3"
					// gives 1<<2 = 4. A key that is not numeric makes parseInt throw here.
					final Integer mask = 1 << (Integer.parseInt(field.key) - 1);
					// importantAttrName is reassigned above, so it is not effectively final; this
					// copy lets the listener capture it.
					final String importantAttrName2 = importantAttrName;
					
					tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton button, boolean isChecked)
						{
							UserBlock block = (UserBlock)user.getBlocksMap().get("me");
							if(block == null) return;
							
							// Reads the stored mask through getAttributWithCheck, passing this
							// toggle's mask as the second argument. Example: stored "1", checking
							// key 3 gives 1|4 = 5; unchecking it later gives 5 & ~4 = 1.
							int currStatusMask = Integer.parseInt(block.getAttributWithCheck(importantAttrName2, String.valueOf(mask)).getValue());

							int newStatusMask;

							if (isChecked)
								newStatusMask = currStatusMask | mask.intValue(); 	// включаем
							else
								newStatusMask = currStatusMask & ~(mask.intValue()); // отключаем
							
							block.getAttribut(importantAttrName2).setValue(String.valueOf(newStatusMask));
						}
					});
				}
			}
		}
		
		
		createButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// No context is passed to the task, and showDialog is cleared below, so no
				// progress dialog appears; the dimmed button is the only busy indicator.
				new LPAsyncTask<Object, Void, LPResponse>(null)
				{
					@Override
					protected void onPreExecute() 
					{
						//важно! должно быть до onPreExecute() базового класса
						showDialog = false;
						
						super.onPreExecute();
						
						// Disabling and dimming the button blocks repeat submits while the request
						// runs; only the failure branch restores it.
						createButton.setEnabled(false);
						createButton.setAlpha(0.5f);
					}
		
					@Override
					protected LPResponse doInBackground(Object... params) 
					{
						// Sends the same "me" block that the toggle listeners have been changing,
						// so the saved value is whatever bits are set at tap time.
						LPResponse lpResponse = LPApplication.getInstance().getAccountService().editBlock((UserBlock)user.getBlocksMap().get("me"));
		
						return lpResponse;
					}
					
					@Override
					protected void onPostExecute(LPResponse result) 
					{
						super.onPostExecute(result);
		
						if (result.ok)
						{
							// Status 2 marks the user as fully signed in. The step-2 flag is
							// written only on this success path.
							LPApplication.getInstance().setApplicationStatus(2);
							
							startActivity(LPApplication.getInstance().getUserHomeIntent());
							finish();
							
							Settings.setCreateAccountStep2Completed(true);
						}
						else
						{
							LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_LONG);
							
							createButton.setEnabled(true);
							createButton.setAlpha(1.0f);
						}
				    }
				}.executeInThreadPool();
			}
		});
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true swallows Back so the registration step cannot be skipped; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        
        return super.onKeyDown(keyCode, event);
    }
    
}
