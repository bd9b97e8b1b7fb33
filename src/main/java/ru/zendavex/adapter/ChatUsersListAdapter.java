/*
 * Lists chat partners, one row per OtherUser, showing name and age, an unread badge, an online
 * mark, the last message text and time, and a swipe-to-delete control. getView builds a new row on
 * every call, registers it with the shared FlingTouchInterceptView, restores delete mode for the
 * row at activeDeleteModePosition, and fills it from the user, falling back to the local database
 * for the last message. Row taps go to the owning NewMessagesFragment, which also performs the
 * removal when onDeleteButtonTouch fires. The views list is padded with one null slot per user and
 * cleared on delete.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activeandroid.sebbia.query.Select;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.NewMessagesFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.view.FlingListItemView;
import ru.zendavex.view.FlingTouchInterceptView;

public class ChatUsersListAdapter extends BaseAdapter implements IAddData<OtherUser>, FlingListItemView.OnDeleteButtonTouch
{
	private static final String TAG = "ChatUsersListAdapter";
	/**
	 * Position whose row is drawn in delete mode; -1 means none.
	 */
	public int activeDeleteModePosition = -1;
	/**
	 * Held by reference, so getItems, removeItem and addData all work on the caller's list.
	 */
	private ArrayList<OtherUser> mUsers;

	public ArrayList<OtherUser> getItems() {
		return mUsers;
	}

	private final LayoutInflater mInflater;
	private NewMessagesFragment parentFragment;
	/**
	 * Held weakly, so every use checks get() for null before touching the interceptor.
	 */
	private WeakReference<FlingTouchInterceptView> touchInterceptorView;

	public ArrayList<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
	private Context mContext;
	private int avatarSize;

	public ChatUsersListAdapter(Context context, ArrayList<OtherUser> users, Fragment parentFragment, FlingTouchInterceptView touchInterceptorView)
	{
		this.mContext = context;

		this.mUsers = users;
		// The fragment must be a NewMessagesFragment because it is cast here; any other Fragment
		// type throws ClassCastException.
		this.parentFragment = (NewMessagesFragment)parentFragment;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mUsers.size(); i++)
		{
			views.add(null);
		}
		this.touchInterceptorView = new WeakReference<FlingTouchInterceptView>(touchInterceptorView);
		avatarSize = LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.user_list_avatar_size);
	}

	@Override
	public int getCount()
	{
		return mUsers.size();
	}

	@Override
	public OtherUser getItem(int position) {
		// Positions at or past the end return null, which makes getView return an empty
		// LinearLayout.
		if (getCount() == 0) return null;
		else
			if (position < getCount()) return mUsers.get(position);
			else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final OtherUser user = getItem(position);

		if (user != null) {
			// Keeps views at least as long as the user list, for example after onDeleteButtonTouch
			// has cleared it.
			while (views.size() < mUsers.size()) {
				views.add(null);
			}
			// convertView is never reused; each call inflates a fresh row and registers it again
			// with the interceptor.
			convertView = mInflater.inflate(R.layout.view_row_chat_users_list, parent, false);
			Holder holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.view_row_chat_users_list_tv_name);
			holder.message = (TextView) convertView.findViewById(R.id.view_row_chat_users_list_tv_message);
			holder.online = (ImageView) convertView.findViewById(R.id.online);
			holder.img = (ImageView) convertView.findViewById(R.id.view_row_chat_users_list_iv_avatar);
			holder.userDeletedMark = (TextView) convertView.findViewById(R.id.user_is_deleted);
			holder.badge = (BadgeView) convertView.findViewById(R.id.msg_indicator);
			holder.messageTime = (TextView) convertView.findViewById(R.id.messageTime);

			holder.flingView = (FlingListItemView) convertView.findViewById(R.id.fling_msg_list_element_root);
			holder.flingeContainer = convertView.findViewById(R.id.flinge_container);


			convertView.setTag(holder);

			if (touchInterceptorView.get() != null) {
				touchInterceptorView.get().addTouchListener((ViewGroup) convertView);
			}

			// The row's delete button reports this position back to onDeleteButtonTouch.
			holder.flingView.addOnDeleteButtonTouchListener(position, this);
			// Rows other than the active one are reset to their normal state. The active row is
			// redrawn already flinged, and the interceptor is told that delete mode is on.
			if (activeDeleteModePosition != position) {
				holder.flingView.resetViewState(holder.flingeContainer, false, true, false, null);
			} else {
				if (touchInterceptorView.get() != null) {
					touchInterceptorView.get().deleteModeIsActive = true;
				}
				holder.flingView.deleteModeIsActive = true;
				holder.flingView.isFlinged = true;
				holder.flingView.resetViewState(holder.flingeContainer, false, false, false, null);
			}

			user.getLocationName(LPApplication.getInstance());
			// Age is appended after a comma only for non-anonymous users aged 18 or more, for
			// example "Anna, 25". Any exception while filling the row is logged, and the row is
			// returned partly filled.
			try {
				// Имя и возраст
				holder.name.setText(user.name + ((user.isAnonymousUser || user.age < 18) ? "" : ", " + user.age));

				// Unread rows get a red count badge and a light grey background; read rows get a
				// hidden badge and white.
				if (user.newmessage > 0)
				{
					holder.badge.setVisibility(View.VISIBLE);
					holder.badge.setBadgeBackgroundColor(0xffFF4444);
					holder.badge.setText(String.valueOf(user.newmessage));
					holder.flingeContainer.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
				}
				else
				{
					holder.badge.setVisibility(View.INVISIBLE);
					RelativeLayout fling = (RelativeLayout)convertView.findViewById(R.id.fling_msg_list_element_root);
					holder.flingeContainer.setBackgroundColor(0xffFFFFFF);
				}

				holder.online.setImageResource(user.getUserOnlineStatusResId(true));
				// Ставим бекграунд для иконки онлайн-оффлайн
				holder.online.setBackgroundResource(!user.online ? R.drawable.round_offline_icon_background : R.drawable.round_online_icon_background);
				// Text source order: lastMessage if non-empty, otherwise the newest stored message
				// of the user found by uid. Then, when this user has a database id, the newest
				// message stored for that id replaces whichever text was found.
				String messageText = user.lastMessage;
				if (messageText == null || messageText.isEmpty())
				{
					OtherUser otherUser = new Select().from(OtherUser.class).where("uid = ?", user.uid).executeSingle();
					if (otherUser != null)
					{
						ChatMessage message = new Select().from(ChatMessage.class).where("otherUser = ?", otherUser.getId()).limit(1).orderBy("timestamp DESC").executeSingle();
						if (message != null)
						{
							messageText = message.message;
						}
					}
				}
				// Время последней переписки
				if (user.lastMessageTime > 0)
				{
					// A positive lastMessageTime is formatted as relative time and parsed as HTML;
					// zero or less hides the time but keeps its space.
					String time = LPApplication.getInstance().getRelativeTime(user.lastMessageTime);
					TextView messageTime = holder.messageTime;
					messageTime.setText(Html.fromHtml(time));
					messageTime.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.messageTime.setVisibility(View.INVISIBLE);
				}
				if (user.getId() != null)
				{
					ChatMessage message = new Select().from(ChatMessage.class).where("otherUser = ?", user.getId()).limit(1).orderBy("timestamp DESC").executeSingle();
					if (message != null)
					{
						messageText = message.message;
					}
				}
				// messageText stays null when no message was found anywhere; the text is then
				// left empty.
				holder.message.setText(messageText == null ? "" : Html.fromHtml(messageText).toString());

				// For a deleted user the online mark is hidden and the deleted label shown, and
				// avatarURL is cleared on the user object itself before the avatar is loaded.
				if (user.isDeleted()) {
					holder.online.setVisibility(View.GONE);
					holder.userDeletedMark.setVisibility(View.VISIBLE);
					user.avatarURL = "";
					ImageLoaderHelper.getInstance().setCircleAvatar(user, holder.img, true, avatarSize, avatarSize, null, true, 300, null, null);
				} else {
					holder.userDeletedMark.setVisibility(View.GONE);
					ImageLoaderHelper.getInstance().setCircleAvatar(user, holder.img, true, avatarSize, avatarSize, null, true, 300, null, null);
				}
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}


			// Taps open the chat only while the fragment allows item clicks, and then block
			// further clicks. When the account may not chat without live, showGetLive runs
			// instead.
			holder.flingeContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (parentFragment != null && parentFragment.isAllowItemClick()) {
						if (LPApplication.getInstance().getAccountService().getUser().chatWithoutLiveIsAllow()) {
							parentFragment.openChat(user);
							parentFragment.setAllowItemClick(false);
						} else {
							UserHomeActivity.getInstance().showGetLive();
						}
					}
				}
			});
		}
		// convertView is null here only when there is no user at this position; an empty
		// LinearLayout is returned in that case.
		return convertView == null ? new LinearLayout(mContext) : convertView;
	}

	@Override
	public void onDeleteButtonTouch(int position) {
		// Clears the view slots. Then, holding the interceptor's markToRemove lock, it marks every
		// registered row for removal before the fragment removes the user.
		views.clear();
		if (touchInterceptorView.get() != null) {
			synchronized (touchInterceptorView.get().markToRemove) {
				touchInterceptorView.get().markToRemove.clear();

				for (ViewGroup view : touchInterceptorView.get().getListenersList().keySet()) {
					touchInterceptorView.get().markToRemove.put(view, view);
				}
			}
		}

		if (parentFragment != null && getItem(position) != null) {
			parentFragment.removeUser(getItem(position));
		}
	}

	private class Holder {
		TextView name;
		TextView message;
		ImageView online;
		TextView userDeletedMark;
		ImageView img;
		BadgeView badge;
		TextView messageTime;
		View flingeContainer;
		FlingListItemView flingView;
	}

	/**
	 * Removes only the first user whose login equals the given one and does nothing when none
	 * matches; the views list is left as is.
	 */
	public void removeItem(String login) {
		int pos = -1;
		for (int i = 0; i < mUsers.size(); i++) {
			if (mUsers.get(i).login.equals(login)) {
				pos = i;
				break;
			}
		}

		if (pos >= 0) {
				mUsers.remove(pos);
		}
	}

	@Override
	public void addData(Collection<? extends OtherUser> users)
	{
		// Appends the users and one null view slot for each, so both lists stay the same length if
		// they matched before.
		this.mUsers.addAll(users);

		for (int i = 0; i < users.size(); i++)
		{
			views.add(null);
		}
	}
}
