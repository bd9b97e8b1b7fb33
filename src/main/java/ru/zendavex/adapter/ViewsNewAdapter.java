/*
 * Fills in the online mark of each row that SeeUsersListAdapter builds for the views screen.
 * bindExtra is the only hook it overrides, and the constructor passes its arguments on unchanged.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sirenapp.app.R;

import java.util.ArrayList;

import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.ViewsFragment;

/**
 * One tab of the "who viewed me" screen (today, week, month); each row also shows the user's
 * client and whether the user is online.
 */
public class ViewsNewAdapter extends SeeUsersListAdapter {

	public ViewsNewAdapter(Context context, ArrayList<OtherUser> users, ViewsFragment parentFragment) {
		super(context, users, parentFragment);
	}

	@Override
	protected void bindExtra(View row, OtherUser user) {
		ImageView mark = (ImageView) row.findViewById(R.id.see_user_mark);
		// Both branches set the visibility, so a row bound once for a deleted user and then bound
		// again for another user gets its mark back.
		if (user.isDeleted()) {
			mark.setVisibility(View.GONE);
		} else {
			mark.setImageResource(user.getUserOnlineStatusResId(false));
			mark.setVisibility(View.VISIBLE);
		}
	}
}
