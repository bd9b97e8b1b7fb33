/*
 * Binds the photos of one Album to cells of a horizontal list, reading album.photos directly, and
 * getItems returns that same list. Changes to the album therefore show once the caller notifies.
 * Each cell loads the photo's 640x480 image fitted to a height of 100 dp. A tap opens
 * UserCurrentAlbumViewFragment on the same album, starting at the tapped position.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sirenapp.app.R;

import java.util.List;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.Photo;
import ru.zendavex.ui.UserCurrentAlbumViewFragment;
import ru.zendavex.ui.UserHomeActivity;

/**
 * Horizontal strip of the account user's photos of one album. Tapping one opens the own-album
 * viewer (delete, hide, cover, avatar) at that photo.
 */
public class UserPhotoHorizontalAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final Album album;

	public UserPhotoHorizontalAdapter(Context context, Album album) {
		mInflater = LayoutInflater.from(context);
		this.album = album;
	}

	public List<Photo> getItems() {
		return album.photos;
	}

	@Override
	public int getCount() {
		return album.photos.size();
	}

	@Override
	public Photo getItem(int position) {
		return position < album.photos.size() ? album.photos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click listener below can use it. Each bind sets a new listener, so
	 * a recycled cell opens the position it now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_row_photo_list_horiz, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.search_result_horiz_item_btn_image);
		ImageLoaderHelper.getInstance().loadFittedImage(getItem(position).getImage640x480(), image, R.drawable.img_photos_icon_stub,
				true, 0, LPApplication.getInstance().convertDPtoPX(100), 300, null);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCurrentAlbumViewFragment fragment = new UserCurrentAlbumViewFragment();
				fragment.setUserAlbum(album);
				fragment.setStartPos(position);
				UserHomeActivity.addFragment(fragment, UserCurrentAlbumViewFragment.class.getCanonicalName(), false);
			}
		});
		return convertView;
	}
}
