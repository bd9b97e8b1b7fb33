/*
 * Binds gifts from a list the caller passes in to square cells of a horizontal HListView and sizes
 * each picture to the strip's height minus the cell's vertical padding. A tap calls openSender,
 * which UserGiftAdapter also uses. It opens ViewUserFragment in gift mode for a sender who is
 * present and not deleted, then clears the parent fragment's item-click flag so further taps are
 * ignored. addData appends and leaves notifying to the caller.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sirenapp.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.gift.Gift;
import ru.zendavex.data.gift.UserGift;
import ru.zendavex.ui.BaseFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.ViewUserFragment;

/**
 * The strip of gift pictures on a profile, each as tall as the strip. A tap on a gift whose
 * sender is known opens the sender's page.
 */
public class UserGiftHorizontalAdapter extends BaseAdapter implements IAddData<UserGift> {

	private final LayoutInflater mInflater;
	private final ArrayList<UserGift> mGifts;
	private final BaseFragment parentFragment;
	/**
	 * Kept only so its height can be read when a cell is bound.
	 */
	private final HListView viewList;

	public UserGiftHorizontalAdapter(Context context, ArrayList<UserGift> gifts, BaseFragment parentFragment, HListView viewList) {
		mInflater = LayoutInflater.from(context);
		mGifts = gifts;
		this.parentFragment = parentFragment;
		this.viewList = viewList;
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
			convertView = mInflater.inflate(R.layout.view_row_user_gift_horiz, parent, false);
		}
		final UserGift gift = getItem(position);

		ImageView image = (ImageView) convertView.findViewById(R.id.user_gift_image);
		// Before layout the measured height is 0, so the layout params are checked next.
		int listHeight = viewList.getHeight();
		if (listHeight <= 0 && viewList.getLayoutParams() != null) {
			// not laid out yet: the strip's fixed height from its layout
			listHeight = viewList.getLayoutParams().height;
		}
		// For example, a strip 120 px tall and a cell with 10 px of padding at top and bottom give
		// a 100 px square picture.
		int size = listHeight - convertView.getPaddingTop() - convertView.getPaddingBottom();
		// If the height is still unknown (WRAP_CONTENT makes the layout height negative), the
		// picture keeps the size from its layout.
		if (size > 0) {
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = size;
			params.height = size;
			image.setLayoutParams(params);
		}
		ImageLoaderHelper.getInstance().loadAndDisplayImage(gift.getGiftImageURL(Gift.GIFT_IMAGE_SIZE_SMALL), image,
				R.drawable.img_attach_gift_stub, true, 300, null, null, 5);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSender(gift, parentFragment);
			}
		});
		return convertView;
	}

	/**
	 * Opens the page of the gift's sender; does nothing for a gift whose sender is hidden.
	 */
	static void openSender(UserGift gift, BaseFragment parentFragment) {
		// All three conditions must hold. A withheld (null) sender, a deleted account or a click
		// flag already cleared means nothing opens.
		if (gift.userGiftFrom != null && !gift.userGiftFrom.isDeleted() && parentFragment.isAllowItemClick()) {
			ViewUserFragment fragment = new ViewUserFragment();
			fragment.setUser(gift.userGiftFrom);
			fragment.setMode(ViewUserFragment.MODE_FROM_GIFTS);
			UserHomeActivity.addFragment(fragment, ViewUserFragment.class.getName(), false);
			parentFragment.setAllowItemClick(false);
		}
	}

	@Override
	public void addData(Collection<? extends UserGift> gifts) {
		if (gifts != null) {
			mGifts.addAll(gifts);
		}
	}
}
