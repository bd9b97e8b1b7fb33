/*
 * Constructs a ViewUserFragment whose inherited mode field is set to 2.
 */
package ru.zendavex.ui;

public class ViewUserAlbumsPhotoFragment extends ViewUserFragment {
	
	public static final String TAG = ViewUserAlbumsPhotoFragment.class.getSimpleName();

	public ViewUserAlbumsPhotoFragment() {
		mode = 2;
	}
	
}
