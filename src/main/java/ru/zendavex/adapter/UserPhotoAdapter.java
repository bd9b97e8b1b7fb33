/*
 * Binds an Album's photos to square GridView cells. For the account's own albums, meaning the user
 * passed in is a User, one extra cell comes first. Positions shift by that cell: getItem returns
 * null for position 0 of an own album and for anything out of range, and getView draws a null item
 * as the add cell or, while inUploadingState is set, the cancel cell. The caller sets the album,
 * inUploadingState and startPos and then notifies, since none of them triggers a redraw. Photos
 * not in the normal visible state are drawn at 40% opacity.
 */
package ru.zendavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.Photo;
import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.User;

/**
 * The photos of one album in a grid of square cells, as wide as the grid's column count allows.
 * For the account's own albums the first cell adds a photo; while an upload runs it shows a
 * spinner and cancels the upload when tapped. Hidden photos and photos under moderation are
 * dimmed.
 */
public class UserPhotoAdapter extends BaseAdapter {

	/**
	 * Columns of an album grid in portrait; tablets use 5, landscape adds more (see the album
	 * fragments).
	 */
	public static int ALBUM_PHOTOS_NUMBER_IN_ROW = 3;

	/**
	 * True while a photo is being uploaded; only the own albums' first cell shows it.
	 */
	public boolean inUploadingState = false;

	/**
	 * Index of this album's first photo in the list of all photos shown on the screen.
	 */
	public int startPos = 0;

	/**
	 * Decided once from the user's type, and it fixes whether position 0 is the add-photo cell.
	 */
	private final boolean isOwnAlbum;
	private Album album;

	public UserPhotoAdapter(AbstractUser user) {
		isOwnAlbum = user instanceof User;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	/**
	 * Number of cells in front of the photos: 1 (the add-photo cell) for own albums.
	 */
	private int getLeadingCells() {
		return isOwnAlbum ? 1 : 0;
	}

	@Override
	public int getCount() {
		// A null album gives only the leading cells, so an own album still shows its add cell,
		// with a count of 1, and any other album shows nothing.
		return (album != null ? album.photos.size() : 0) + getLeadingCells();
	}

	/**
	 * Returns null for the add-photo cell.
	 */
	@Override
	public Photo getItem(int position) {
		// For an own album, position 0 gives index -1 (null, the add cell) and position 3 gives
		// the photo at index 2.
		int index = position - getLeadingCells();
		return album != null && index >= 0 && index < album.photos.size() ? album.photos.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_row_user_photo, parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.user_photo_image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.user_photo_progress);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Records the offset in force at bind time, so code holding the cell can read it later.
		holder.startPos = startPos;

		// Uses the grid's real column count when it reports one and otherwise falls back to the
		// static default.
		int columns = parent instanceof GridView && ((GridView) parent).getNumColumns() > 0
				? ((GridView) parent).getNumColumns() : ALBUM_PHOTOS_NUMBER_IN_ROW;
		// same cell size as the album fragments use for the grid's height
		int size = LPApplication.getInstance().getSearchPhotoWidth(10, 0, columns);
		// Only the height is set; the cell width comes from the grid's columns.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

		Photo photo = getItem(position);
		if (photo == null) {
			// Alpha is reset because a recycled cell may have held a dimmed photo.
			holder.image.setAlpha(1f);
			// During an upload the spinner shows and the icon becomes cancel; otherwise the cell
			// shows the add-photo stub.
			holder.progress.setVisibility(inUploadingState ? View.VISIBLE : View.GONE);
			holder.image.setImageResource(inUploadingState ? R.drawable.icon_cancel : R.drawable.img_attach_photo_stub);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			holder.progress.setVisibility(View.GONE);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Any state other than PHOTO_STATE_NORMAL_AND_VISIBLE is dimmed to 0.4.
			holder.image.setAlpha(photo.state == Photo.PHOTO_STATE_NORMAL_AND_VISIBLE ? 1f : 0.4f);
			ImageLoaderHelper.getInstance().loadFittedImage(photo.getImage100x100(), holder.image, R.drawable.img_photos_icon_stub,
					true, size, size, 300, null);
		}
		return convertView;
	}

	public static class Holder {
		/**
		 * The adapter's startPos when the cell was bound.
		 */
		public int startPos;
		ImageView image;
		ProgressBar progress;
	}
}
