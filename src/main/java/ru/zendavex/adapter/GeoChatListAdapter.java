/*
 * Works over a list shared with its caller and a mode set after construction. getView reuses or
 * inflates a row and hands it to the static bindGeoChatRow, which GeoChatInviteListAdapter also
 * calls. It then wires the tap to the fragment's openChat while the fragment's click gate is open.
 * addData only appends, so notifyDataSetChanged must follow before the list redraws.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.cover.Cover;
import ru.zendavex.ui.GeoChatFragment;

/**
 * One tab of the geo chat list (popular, near or my chats). A tap opens the chat through the
 * fragment.
 */
public class GeoChatListAdapter extends BaseAdapter implements IAddData<GeoChat> {

	private final LayoutInflater mInflater;
	private final ArrayList<GeoChat> mChats;
	private final GeoChatFragment parentFragment;
	/**
	 * The tab this list belongs to (GeoChatFragment.TAB_INDEX_*); the near tab also shows the
	 * distance to each chat.
	 */
	private int mode = GeoChatFragment.TAB_INDEX_POPULAR_CHATS;

	public GeoChatListAdapter(Context context, ArrayList<GeoChat> chats, GeoChatFragment parentFragment) {
		mInflater = LayoutInflater.from(context);
		mChats = chats;
		this.parentFragment = parentFragment;
	}

	/**
	 * Only TAB_INDEX_NEAR_CHAT changes binding, and the new mode affects only rows bound after
	 * this call.
	 */
	public void setMode(int mode) {
		this.mode = mode;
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
		bindGeoChatRow(convertView, chat, mode == GeoChatFragment.TAB_INDEX_NEAR_CHAT);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the invite list, the gate is only checked here, never closed.
				if (parentFragment.isAllowItemClick()) {
					parentFragment.openChat(chat);
				}
			}
		});
		return convertView;
	}

	@Override
	public void addData(Collection<? extends GeoChat> chats) {
		if (chats != null) {
			mChats.addAll(chats);
		}
	}

	/**
	 * Fills a view_row_geo_chat_list row: the chat's cover (its own picture, else the system cover
	 * it chose, else its colour), title, members, optionally the distance, and the unread count
	 * of a chat the user is in.
	 */
	static void bindGeoChatRow(View row, GeoChat chat, boolean showDistance) {
		Context context = row.getContext();
		ImageView cover = (ImageView) row.findViewById(R.id.geo_chat_list_cover);
		TextView title = (TextView) row.findViewById(R.id.geo_chat_list_title);
		TextView info = (TextView) row.findViewById(R.id.geo_chat_list_info);
		TextView unread = (TextView) row.findViewById(R.id.geo_chat_list_unread);

		title.setText(chat.title);

		// The info line is the participants string, plus ", " and the distance when distance is on
		// and getDistanceText returns non-null. For example, a distance text of "3 km" gives the
		// participants text followed by ", 3 km".
		String infoText = context.getString(R.string.str_geo_chat_participants, chat.participants);
		String distance = showDistance ? LPApplication.getInstance().getDistanceText(chat.distance) : null;
		if (distance != null) {
			infoText += ", " + distance;
		}
		info.setText(infoText);

		// The badge shows only for a subscribed chat with a positive unread count. Otherwise GONE
		// hides it, which also clears a recycled row's badge.
		if (chat.subscr && chat.unread > 0) {
			unread.setText(String.valueOf(chat.unread));
			unread.setVisibility(View.VISIBLE);
		} else {
			unread.setVisibility(View.GONE);
		}

		// mutate gives this view its own drawable state, so recolouring one row does not tint
		// every other row that uses the same background resource.
		Drawable background = cover.getBackground();
		if (background instanceof GradientDrawable) {
			((GradientDrawable) background.mutate()).setColor(chat.getChatColor());
		}
		String coverUrl = chat.coverUrl;
		// Without its own cover URL, the chat's coverId is looked up in the app-wide coverMap; an
		// unknown id leaves only the colour.
		if (coverUrl == null) {
			Cover systemCover = LPApplication.coverMap.get(chat.coverId);
			coverUrl = systemCover != null ? systemCover.getCoverImageURL() : null;
		}
		if (coverUrl != null) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.user_list_avatar_size);
			ImageLoaderHelper.getInstance().loadCircleImage(coverUrl, cover, 0, null, false, size, size, null, 300, null);
		} else {
			// Clearing the image keeps a recycled row from showing the previous chat's cover.
			cover.setImageDrawable(null);
		}
	}
}
