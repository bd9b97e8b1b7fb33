/*
 * Extends HListView so that performItemClick also passes every tap to the OnItemSelectedListener.
 * The tap is then reported as handled whenever such a listener exists.
 */
package ru.zendavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.widget.HListView;

/**
 * Horizontal list in which a tap on an item both clicks and selects it: the OnItemSelectedListener
 * is told about every tapped item, as the search gallery expects.
 */
public class HorizontalListView extends HListView {

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			// Runs on every tap, even on an item that is already selected, so the listener can get
			// the same position twice in a row.
			listener.onItemSelected(this, view, position, id);
			handled = true;
		}
		return handled;
	}
}
