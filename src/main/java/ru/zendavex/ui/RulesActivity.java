/*
 * Shows the rules as HTML in a WebView. It picks the asset rules_<language>.html from the current
 * locale and falls back to English when the language is not in LPApplication.languages. The back
 * button and system back both use a reverse slide animation.
 */
package ru.zendavex.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sirenapp.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ru.zendavex.app.LPApplication;

public class RulesActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
		setContentView(R.layout.activity_rules);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		WebView txtRules = (WebView) findViewById(R.id.txt_rules);
		
		try {
			String lang = LPApplication.currentLocale.getLanguage();
			// For example, a locale language "xx" that is not in the list loads rules_en.html.
			if (!Arrays.asList(LPApplication.languages).contains(lang)) {
				lang = "en";
			}
			InputStream inputStream = getAssets().open("rules_"+lang+".html");
			// The whole asset is read in a single call into a buffer sized by available().
			int size = inputStream.available();
			byte[] buffer=new byte[size];
			inputStream.read(buffer);
			String string = new String(buffer);
			
			txtRules.loadData(string,"text/html","utf-8");
			
		} catch (IOException e) {
			// If opening or reading fails, for example because the asset is missing, the stack
			// trace is printed and the WebView stays empty.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
	}
}
