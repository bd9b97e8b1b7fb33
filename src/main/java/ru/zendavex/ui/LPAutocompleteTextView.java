/*
 * Autocomplete text field that records, in the public selectedObject field, the adapter item the
 * user committed from the suggestion list, so callers can read the chosen object rather than only
 * the text.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;

/**
 * Кастомный {@code AutoCompleteTextView}, запоминающий выбранный в подсказках объект
 */
public class LPAutocompleteTextView extends AutoCompleteTextView {

	/**
	 * Текущий выбраный объект
	 */
	public Object selectedObject = null;

	/**
	 * @see android.widget.AutoCompleteTextView#AutoCompleteTextView(Context)
	 */
	public LPAutocompleteTextView(Context context) {
		super(context);
	}

	/**
	 * @see android.widget.AutoCompleteTextView#AutoCompleteTextView(Context, AttributeSet)
	 */
	public LPAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @see android.widget.AutoCompleteTextView#AutoCompleteTextView(Context, AttributeSet, int)
	 */
	public LPAutocompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCommitCompletion(CompletionInfo completion) {
		// The completion id is cast to int and used as an adapter position. This override does not
		// call super, so it only records the item, and nothing in this class ever resets
		// selectedObject to null.
		selectedObject = getAdapter().getItem((int) completion.getId());
	}
}
