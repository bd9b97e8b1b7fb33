/*
 * Rows are drawn by GeoChatListAdapter.bindGeoChatRow with the distance off. The first tap closes
 * the fragment's click gate before the request starts, so further taps cannot send a second
 * invite. The request runs on a background thread through LPAsyncTask, and its result is handled
 * back in onPostExecute.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.LPResponse;
import ru.zendavex.ui.GeoChatInviteFragment;
import ru.zendavex.utill.LPAsyncTask;

/**
 * The user's own geo chats, offered as targets of an invitation. A tap invites the fragment's
 * user (a geo chat member or a private chat partner) into that chat, then closes the screen.
 */
public class GeoChatInviteListAdapter extends BaseAdapter implements IAddData<GeoChat> {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<GeoChat> mChats;
	private final GeoChatInviteFragment parentFragment;

	public GeoChatInviteListAdapter(Context context, ArrayList<GeoChat> chats, GeoChatInviteFragment parentFragment) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// mChats is the list passed in, not a copy, so addData also changes the caller's list.
		mChats = chats;
		this.parentFragment = parentFragment;
	}

	public ArrayList<GeoChat> getItems() {
		return mChats;
	}

	@Override
	public int getCount() {
		return mChats.size();
	}

	@Override
	public GeoChat getItem(int position) {
		// A position past the end gives null rather than an IndexOutOfBoundsException.
		return position < mChats.size() ? mChats.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_row_geo_chat_list, parent, false);
		}
		final GeoChat chat = getItem(position);
		GeoChatListAdapter.bindGeoChatRow(convertView, chat, false);

		// The listener is set again on every bind, because a recycled row would otherwise keep the
		// chat captured for its earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentFragment.isAllowItemClick()) {
					parentFragment.setAllowItemClick(false);
					sendInvitation(chat);
				}
			}
		});
		return convertView;
	}

	private void sendInvitation(final GeoChat chatTo) {
		new LPAsyncTask<Void, Void, LPResponse>(mContext) {
			@Override
			protected LPResponse doInBackground(Void... params) {
				// From the messages screen, the invite names the other user by login. Otherwise it
				// sends the parent geo chat id and the user id of the selected geo chat message.
				if (parentFragment.getMode() == GeoChatInviteFragment.MODE_INVITE_FROM_MESSAGES) {
					return LPApplication.getInstance().getAccountService()
							.geoChatInviteChatFromMessages(chatTo.chat_id, parentFragment.getInvitedOtherUser().login);
				}
				return LPApplication.getInstance().getAccountService().geoChatInviteChatFromGeoChat(
						parentFragment.getGeoChatMessage().parentGeoChat.chat_id, parentFragment.getGeoChatMessage().user_id, chatTo.chat_id);
			}

			@Override
			protected void onPostExecute(LPResponse result) {
				super.onPostExecute(result);
				if (result.ok) {
					LPApplication.getInstance().showToast(R.string.str_geo_chat_invite_sent, Toast.LENGTH_SHORT);
					// The fragment may be detached by the time the request finishes; getActivity
					// is then null and nothing is closed.
					if (parentFragment.getActivity() != null) {
						parentFragment.getActivity().onBackPressed();
					}
				} else {
					LPApplication.getInstance().showToast(String.valueOf(result.strErr), Toast.LENGTH_LONG);
				}
			}
		}.executeInThreadPool();
	}

	@Override
	public void addData(Collection<? extends GeoChat> chats) {
		// A null collection is ignored. Nothing is redrawn until notifyDataSetChanged is called.
		if (chats != null) {
			mChats.addAll(chats);
		}
	}
}
