/*
 * Adds a like mark to the shared user row. Everything else, including the tap that opens the user,
 * comes from SeeUsersListAdapter.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sirenapp.app.R;

import java.util.ArrayList;

import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.SympathyFragment;

/**
 * One tab of the likes screen (liked me, I liked, mutual); each row also shows whether I like the
 * user.
 */
public class SympathyNewAdapter extends SeeUsersListAdapter {

	public SympathyNewAdapter(Context context, ArrayList<OtherUser> users, SympathyFragment parentFragment) {
		super(context, users, parentFragment);
	}

	@Override
	protected void bindExtra(View row, OtherUser user) {
		// Both the image and the visibility are set on every bind, so a recycled row always shows
		// this user's isLike.
		ImageView like = (ImageView) row.findViewById(R.id.see_user_mark);
		like.setImageResource(user.isLike() ? R.drawable.ic_like_activ : R.drawable.ic_like);
		like.setVisibility(View.VISIBLE);
	}
}
