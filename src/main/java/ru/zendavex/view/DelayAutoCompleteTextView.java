/*
 * Debounces AutoCompleteTextView filtering. The overridden performFiltering shows the progress bar
 * and only queues a delayed message. The main-thread handler later runs the base filtering with
 * the last text and key code. onFilterComplete hides the bar again, and detaching the view hides
 * it and drops any pending run.
 */
package ru.zendavex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * AutoCompleteTextView that starts filtering only once the user has stopped typing for a moment,
 * so that a network-backed adapter is not queried on every key. An optional progress bar is shown
 * while the filter runs.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

	private static final int MESSAGE_TEXT_CHANGED = 100;
	private static final int AUTOCOMPLETE_DELAY_MS = 750;

	private ProgressBar loadingIndicator;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Calls the base class directly, because calling performFiltering here would only
			// queue another message.
			DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	public DelayAutoCompleteTextView(Context context) {
		super(context);
	}

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		loadingIndicator = progressBar;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(View.VISIBLE);
		}
		// Only the last change within the delay is filtered.
		handler.removeMessages(MESSAGE_TEXT_CHANGED);
		// The key code travels in arg1 and the text in obj. Keys typed at 0, 300 and 900 ms filter
		// once, at 1650 ms, using the last text.
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY_MS);
	}

	@Override
	public void onFilterComplete(int count) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(View.GONE);
		}
		super.onFilterComplete(count);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending filter so that it cannot run after the view has left the window.
		handler.removeMessages(MESSAGE_TEXT_CHANGED);
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(View.GONE);
		}
		super.onDetachedFromWindow();
	}
}
