/*
 * Binds received gifts from a list the caller passes in to rows showing the big gift picture, the
 * sender, the comment and the date. giftDate is read as seconds and multiplied by 1000 for Date.
 * Whether the sender appears depends only on userGiftFrom being present; viewMode only decides
 * whether a private gift gets a label after the sender's name. A tap on the sender area goes to
 * UserGiftHorizontalAdapter.openSender, so both gift views use the same checks. addData appends
 * pages and leaves notifying to the caller.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.gift.Gift;
import ru.zendavex.data.gift.UserGift;
import ru.zendavex.ui.BaseFragment;

/**
 * The full list of a user's received gifts: picture, sender, comment and date. The server leaves
 * out the sender and comment of a private gift that the viewer may not see; such a gift is shown
 * as private. A tap on a known sender opens the sender's page.
 */
public class UserGiftAdapter extends BaseAdapter implements IAddData<UserGift> {

	/**
	 * View modes: the gifts of another user, or my own gifts (private ones are marked as such).
	 */
	public static final int VIEW_MODE_OTHER_USER = 0;
	public static final int VIEW_MODE_MY_GIFTS = 1;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<UserGift> mGifts;
	private final BaseFragment parentFragment;
	private final int senderAvatarSize;
	/**
	 * Screens showing another user must call setViewMode before binding, or private gifts get the
	 * label meant for my own list.
	 */
	private int viewMode = VIEW_MODE_MY_GIFTS;

	public UserGiftAdapter(Context context, ArrayList<UserGift> gifts, BaseFragment parentFragment) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGifts = gifts;
		this.parentFragment = parentFragment;
		// 32 dp converted to pixels at the screen density, for example 64 px at density 2.0.
		senderAvatarSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public ArrayList<UserGift> getItems() {
		return mGifts;
	}

	@Override
	public int getCount() {
		return mGifts.size();
	}

	@Override
	public UserGift getItem(int position) {
		return position < mGifts.size() ? mGifts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_row_user_gift, parent, false);
		}
		final UserGift gift = getItem(position);

		ImageLoaderHelper.getInstance().loadAndDisplayImage(gift.getGiftImageURL(Gift.GIFT_IMAGE_SIZE_BIG),
				(ImageView) convertView.findViewById(R.id.user_gift_image), R.drawable.img_attach_gift_stub, true, 300, null, null, 5);

		ImageView senderAvatar = (ImageView) convertView.findViewById(R.id.user_gift_sender_avatar);
		TextView senderName = (TextView) convertView.findViewById(R.id.user_gift_sender_name);
		TextView comment = (TextView) convertView.findViewById(R.id.user_gift_comment);

		if (gift.userGiftFrom != null) {
			String name = gift.userGiftFrom.name == null ? "" : gift.userGiftFrom.name.trim();
			// Only a private gift in my own list gets the suffix, so the row reads "name (private
			// text)".
			if (gift.isPrivate && viewMode == VIEW_MODE_MY_GIFTS) {
				name += " (" + mContext.getString(R.string.str_gift_private) + ")";
			}
			senderName.setText(name);
			senderAvatar.setVisibility(View.VISIBLE);
			ImageLoaderHelper.getInstance().setCircleAvatar(gift.userGiftFrom, senderAvatar, true,
					senderAvatarSize, senderAvatarSize, null, false, 300, null, null);
		} else {
			// With no sender, the row shows the private label in place of a name and hides the
			// avatar. openSender then does nothing on a tap.
			senderName.setText(R.string.str_gift_private);
			senderAvatar.setVisibility(View.GONE);
		}

		// A null comment and an empty one both hide the view, and the text is still reset so a
		// recycled row cannot show an earlier comment.
		boolean hasComment = gift.giftComment != null && !gift.giftComment.isEmpty();
		comment.setText(hasComment ? gift.giftComment : "");
		comment.setVisibility(hasComment ? View.VISIBLE : View.GONE);

		((TextView) convertView.findViewById(R.id.user_gift_date)).setText(
				DateFormat.getDateFormat(mContext).format(new Date(gift.giftDate * 1000L)));

		// A new listener on every bind ties the sender area to the gift that the recycled row now
		// shows.
		convertView.findViewById(R.id.user_gift_sender).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserGiftHorizontalAdapter.openSender(gift, parentFragment);
			}
		});
		return convertView;
	}

	@Override
	public void addData(Collection<? extends UserGift> gifts) {
		if (gifts != null) {
			mGifts.addAll(gifts);
		}
	}
}
