/*
 * Backs a view pager of zoomable full-size photos. Each page inflates its own layout, configures
 * an LPImageViewTouch and starts loading the photo's 640x480 image. A listener shows a progress
 * bar and stub while loading, hides them when done and retries a failed load. setPhotos rebuilds
 * the list from an album, moving the chosen photo to the front unless the parent is a
 * ViewUserAlbumsPhotoFragment. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged destroys and recreates all pages.
 */
package ru.zendavex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sirenapp.app.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.backend.image.ImageLoadingListener;
import ru.zendavex.data.Album;
import ru.zendavex.data.Photo;
import ru.zendavex.ui.LPImageViewTouch;
import ru.zendavex.ui.OtherUserProfileFragment;
import ru.zendavex.ui.ViewUserAlbumsPhotoFragment;
import ru.zendavex.ui.ViewUserFragment;
import ru.zendavex.view.LPViewPager;

public class PhotoViewPagerAdapter extends PagerAdapter {
    private List<Photo> mPhotos = new ArrayList<>();

    private Activity mContext;
    private final LayoutInflater mInflater;

    private View root;
    private WeakReference<Fragment> parentFragment;
    private WeakReference<LPViewPager> parentPager;


    private boolean isViewAlbumMode = false;
    private int photoStubResId;

    public PhotoViewPagerAdapter(Activity context, View root, Fragment parentFragment, LPViewPager viewPager, int mode) {
        mInflater = context.getLayoutInflater();
        mContext = context;
        this.root = root;

        this.parentFragment = new WeakReference<Fragment>(parentFragment);
        this.parentPager = new WeakReference<LPViewPager>(viewPager);

        // A parent OtherUserProfileFragment in mode 2 counts as album view, which stops pages from
        // being given the panels found in root.
        if (parentFragment instanceof OtherUserProfileFragment
                && ((ViewUserFragment) parentFragment).getMode() == 2) {
            isViewAlbumMode = true;
        }
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {
        // Positions past the end give null and no view is added to the pager.
        if (mPhotos == null || position >= mPhotos.size()) {
            return null;
        }

        final Photo photo = mPhotos.get(position);
        final View view = mInflater.inflate(R.layout.view_user_photo, null);
        final LPImageViewTouch icon = (LPImageViewTouch) view.findViewById(R.id.view_user_photo_img_view_touch_photo);
        // Zoom runs from 1x to 12x; double tap and fitting stay off until the image has loaded,
        // and onLoadingComplete switches them on.
        icon.setMinScale(1f);
        icon.setMaxScale(12f);
        icon.setDoubleTapEnabled(false);
        icon.setDisplayType(ImageViewTouchBase.DisplayType.NONE);

        if (root != null && !isViewAlbumMode) {
            icon.setViews(null, root.findViewById(R.id.otheruser_photoalbum_buttons_wrapper),
                    root.findViewById(R.id.otheruser_photoalbum_fullscreen_rel_lay_bottom_panel),
                    root.findViewById(R.id.otheruser_photoalbum_fullscreen_tab_row_up_panel),
                    root.findViewById(R.id.bottom_sheet));
        }

        ImageLoadingListener imageDownloaded = new ImageLoadingListener() {
            // One counter per page, shared by all retries because each retry passes this same
            // listener: it allows 3 retries, so up to 4 load attempts in all (counter 3, 2, 1
            // pass, 0 stops).
            int tryCount = 3;

            @Override
            public void onLoadingStarted(String imageUri, View target) {
                icon.setDoubleTapEnabled(false);

                view.findViewById(R.id.image_loader_progress).setVisibility(View.VISIBLE);
                ImageView loadingStub = (ImageView) view.findViewById(R.id.loading_stub);
                loadingStub.setVisibility(View.VISIBLE);
                // Shows whatever was passed to setPhotoStubResId; with no such call the field
                // stays 0.
                loadingStub.setImageResource(photoStubResId);
            }

            @Override
            public void onLoadingFailed(String imageUri, View target) {
                // Passing true keeps the stub visible while a retry runs or after the last
                // failure.
                turnOffLoadingMessage(view, true);
                if (tryCount-- > 0) {
                    ImageLoaderHelper.getInstance().loadAndDisplayImage(photo.getImage640x480(), icon, 0, true,
                            300, null, this, 5);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View target, Drawable image) {
                turnOffLoadingMessage(view, false);
                icon.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                icon.setDoubleTapEnabled(true);
            }
        };

        ImageLoaderHelper.getInstance().loadAndDisplayImage(photo.getImage640x480(), icon, 0, true,
                300, null, imageDownloaded, 5);
        // The page view itself is the key object returned to the pager, matched by identity in
        // isViewFromObject and removed in destroyItem.
        collection.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mPhotos != null ? mPhotos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public boolean setPhotos(Album album, int currentPhotoId) {
        // Works on a copy, so reordering never touches the album's own list.
        List<Photo> photos = new ArrayList<>(album.photos);
        Log.v("TEST", "parentFragment.get():" + parentFragment.get());
        // Outside ViewUserAlbumsPhotoFragment the chosen photo is moved to index 0; for example
        // album a, b, c with c chosen becomes c, a, b.
        if (!(parentFragment.get() instanceof ViewUserAlbumsPhotoFragment)) {
            Photo currentPhoto = album.getPhotoById(currentPhotoId);

            if (currentPhoto != null) {
                int index = photos.indexOf(currentPhoto);
                photos.remove(index);
                photos.add(0, currentPhoto);
            }
        }

        // Despite its name, true means unchanged: same size and the same mUrl at every index, in
        // which case mPhotos is kept. For example current a, b, c against c, a, b differs at index
        // 0, so the list is replaced and false returned.
        boolean isChanged = mPhotos.size() == photos.size();

        if (isChanged) {
            for (int i = 0; i < mPhotos.size(); i++) {
                if (!mPhotos.get(i).mUrl.equals(photos.get(i).mUrl)) {
                    isChanged = false;
                    break;
                }
            }
        }

        if (!isChanged) {
            mPhotos.clear();
            mPhotos.addAll(photos);
        }

        return isChanged;
    }

    public void clearPhotos() {
        if (mPhotos != null)
            mPhotos.clear();
    }

    /**
     * Appends without notifying; the pager sees the new pages only after notifyDataSetChanged.
     */
    public void addPhotos(List<Photo> photos) {
        mPhotos.addAll(photos);
    }

    public Photo getItem(int position) {
        if (position >= getCount()) {
            return null;
        }
        return mPhotos.get(position);
    }

    /**
     * The progress bar is always hidden, but the stub only on success, so a failed image leaves
     * the stub in place.
     */
    private void turnOffLoadingMessage(View view, boolean error) {
        if (view != null) {
            View progress = view.findViewById(R.id.image_loader_progress);
            if (progress != null) progress.setVisibility(View.GONE);
            if (!error) {
                View loadingStub = view.findViewById(R.id.loading_stub);
                if (loadingStub != null) loadingStub.setVisibility(View.GONE);
            }
        }
    }


    public void setPhotoStubResId(int photoStubResId) {
        this.photoStubResId = photoStubResId;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
