/*
 * An EditText that routes the Back key, even while the soft keyboard is showing, to
 * UserHomeActivity.
 */
package ru.zendavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import ru.zendavex.ui.UserHomeActivity;

public class LPEditText extends EditText {

	private final static String TAG = "LPEditText";
	
	public LPEditText(Context context) {
		super(context);
	}
	
	public LPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LPEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		// Consuming both Back events before the IME sees them stops the keyboard from just
		// closing; onBackPressed runs once, on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				UserHomeActivity.getInstance().onBackPressed();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
