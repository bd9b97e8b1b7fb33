/*
 * Binds user rows from a list the caller passes in, filling the common fields (name and age,
 * place, presence, avatar) before calling bindExtra, so subclasses can add to the row or overwrite
 * those fields. A tap opens ViewUserFragment for that row's user, but only while the parent
 * fragment's item-click flag allows it. The adapter then sets the flag to false and never sets it
 * back, so further taps are ignored until something else re-enables it. addData appends pages, and
 * the caller must notify the list of the change.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.BaseFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.ViewUserFragment;

/**
 * Rows of the user lists that SeeManager pages through (views and likes): avatar, name and age,
 * place and presence. A tap opens the user's page.
 */
abstract class SeeUsersListAdapter extends BaseAdapter implements IAddData<OtherUser> {

	private final LayoutInflater mInflater;
	private final ArrayList<OtherUser> mUsers;
	private final BaseFragment parentFragment;
	private final int avatarSize;

	SeeUsersListAdapter(Context context, ArrayList<OtherUser> users, BaseFragment parentFragment) {
		mInflater = LayoutInflater.from(context);
		mUsers = users;
		this.parentFragment = parentFragment;
		// The avatar size is read once, in pixels, and used for every row's avatar request.
		avatarSize = context.getResources().getDimensionPixelSize(R.dimen.user_list_avatar_size);
	}

	public ArrayList<OtherUser> getItems() {
		return mUsers;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public OtherUser getItem(int position) {
		return position < mUsers.size() ? mUsers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_row_see_user, parent, false);
		}
		final OtherUser user = getItem(position);

		// A null name becomes empty, and the age is appended only when it is positive: a name "X"
		// aged 25 shows "X, 25", while age 0 shows just "X".
		String name = user.name == null ? "" : user.name.trim();
		((TextView) convertView.findViewById(R.id.see_user_name)).setText(user.age > 0 ? name + ", " + user.age : name);
		((TextView) convertView.findViewById(R.id.see_user_location)).setText(user.getLocationName(convertView.getContext()));
		((TextView) convertView.findViewById(R.id.see_user_presence)).setText(OtherUser.getPresenceText(user));
		ImageLoaderHelper.getInstance().setCircleAvatar(user, (ImageView) convertView.findViewById(R.id.see_user_avatar), true,
				avatarSize, avatarSize, null, true, 300, null, null);
		bindExtra(convertView, user);

		// A new listener is set on every bind, so a recycled row always opens the user it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentFragment.isAllowItemClick()) {
					ViewUserFragment fragment = new ViewUserFragment();
					fragment.setUser(user);
					UserHomeActivity.addFragment(fragment, ViewUserFragment.class.getName(), false);
					parentFragment.setAllowItemClick(false);
				}
			}
		});
		return convertView;
	}

	/**
	 * Fills what a particular list adds to the common row.
	 */
	protected abstract void bindExtra(View row, OtherUser user);

	@Override
	public void addData(Collection<? extends OtherUser> users) {
		if (users != null) {
			// Appends the users as given, without checking for duplicates.
			mUsers.addAll(users);
		}
	}
}
