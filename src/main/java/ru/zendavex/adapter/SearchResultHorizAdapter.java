/*
 * Feeds a horizontal strip of circular user photos from a list the caller passes in, sizes every
 * cell once at construction, and drives an external progress bar. addData appends users and shows
 * the bar. Each bound cell hands the shared firstPhotoListener to the image loader, and the first
 * completion or failure hides the bar again. clearData empties the list and hides the bar. Neither
 * method calls notifyDataSetChanged, so the caller must do that for the strip to redraw.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.backend.image.ImageLoadingListener;
import ru.zendavex.data.user.OtherUser;

/**
 * The faces gallery above the search results: one round photo per user in a horizontal strip.
 * The progress bar is shown from the moment users arrive until the first photo has loaded.
 */
public class SearchResultHorizAdapter extends BaseAdapter implements IAddData<OtherUser> {

	/**
	 * How many photos fit across the screen in portrait; landscape adds more (see SearchFragment).
	 */
	public static int COUNT_COLUMNS = 5;

	/**
	 * Width and height of each photo in pixels.
	 */
	public int imgW;

	private final LayoutInflater mInflater;
	private final ArrayList<OtherUser> mUsers;
	private final ProgressBar loadingIndicator;

	/**
	 * Every cell shares this listener, so the first photo to finish or fail hides the bar, and
	 * later results only set GONE again. onLoadingStarted does nothing, so rebinding cells never
	 * shows the bar again.
	 */
	private final ImageLoadingListener firstPhotoListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view) {
			showLoading(false);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Drawable loadedDrawable) {
			showLoading(false);
		}
	};

	public SearchResultHorizAdapter(Context context, ArrayList<OtherUser> users, ProgressBar loadingIndicator) {
		mInflater = LayoutInflater.from(context);
		mUsers = users;
		this.loadingIndicator = loadingIndicator;
		// The column count passed here is 5 in portrait, and in landscape 5+4=9 on a phone or
		// 5+2=7 on a tablet. imgW is computed only here, so after a rotation the cells keep their
		// old size unless imgW is set again.
		imgW = LPApplication.getInstance().getSearchPhotoWidth(0, 0, COUNT_COLUMNS
				+ (LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? (!LPApplication.isTablet ? 4 : 2) : 0));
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
		// An out-of-range position gives null instead of throwing.
		return position >= 0 && position < mUsers.size() ? mUsers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_row_search_result_horiz, parent, false);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.search_result_horiz_item_btn_image);
		// The size is set on every bind so that a recycled cell always takes the current imgW.
		ViewGroup.LayoutParams params = photo.getLayoutParams();
		params.width = imgW;
		params.height = imgW;
		photo.setLayoutParams(params);

		ImageLoaderHelper.getInstance().setCircleAvatar(getItem(position), photo, true, imgW, imgW, null, true, 300, null, firstPhotoListener);
		return convertView;
	}

	@Override
	public void addData(Collection<? extends OtherUser> users) {
		// Null or empty input changes nothing and leaves the bar as it is.
		if (users != null && users.size() > 0) {
			mUsers.addAll(users);
			showLoading(true);
		}
	}

	public void clearData() {
		mUsers.clear();
		showLoading(false);
	}

	private void showLoading(boolean show) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
