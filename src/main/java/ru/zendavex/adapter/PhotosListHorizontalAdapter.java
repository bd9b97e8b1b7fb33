/*
 * Fills a horizontal list with photo thumbnails from a caller-supplied list, which it keeps and
 * changes directly rather than copying. Every getView inflates a new row, loads the photo's
 * 640x480 image fitted to 100dp with a stub image, and sets a click listener. That listener opens
 * ViewUserAlbumsPhotoFragment on an album built from all current items, starting at the tapped
 * position. addData appends more photos and resets the views list.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.Photo;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.ViewUserAlbumsPhotoFragment;

public class PhotosListHorizontalAdapter extends BaseAdapter implements IAddData<Photo> {
    private static final String TAG = "PhotosListHorizontalAdapter";
    private final Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<Photo> list;
    private ArrayList<WeakReference<View>> views = new ArrayList<>();
    private OtherUser otherUser;
    private HListView viewList;

    public PhotosListHorizontalAdapter(Context context, ArrayList<Photo> items, OtherUser u, HListView viewList) {
        list = items;
        mContext = context;
        otherUser = u;
        this.viewList = viewList;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        views.ensureCapacity(items.size());
    }

    public ArrayList<Photo> getItems() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Photo getItem(int position) {
        // Positions past the end give null directly; a negative one makes ArrayList throw
        // IndexOutOfBoundsException, which is caught so null comes back too.
        if (position >= list.size()) {
            return null;
        }

        Photo item = null;
        try {
            item = list.get(position);
        } catch (IndexOutOfBoundsException e) {

        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are added or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Photo item = getItem(position);

                // Pads views with nulls so it has an entry for every position up to this one.
                while (views.size() <= position) {
                    views.add(null);
                }

        RowHolder holder;

        // convertView is ignored, so each call inflates a row and fetches the image again.
        View rowView = mInflater.inflate(R.layout.view_row_photo_list_horiz, parent, false);
        holder = new RowHolder();
        holder.img = (ImageView) rowView.findViewById(R.id.search_result_horiz_item_btn_image);
        rowView.setTag(holder);

        ImageLoaderHelper.getInstance().loadFittedImage(item.getImage640x480(), holder.img, R.drawable.img_photos_icon_stub,
                true, 0, LPApplication.getInstance().convertDPtoPX(100), 300, null);

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is built at click time, so photos added through addData after the row
                // was made are included; position is the captured row index.
                ViewUserAlbumsPhotoFragment fragment = new ViewUserAlbumsPhotoFragment();
                fragment.setUser(otherUser);
                Album userAlbum = new Album();
                userAlbum.photos.addAll(getItems());
                fragment.setUserAlbum(userAlbum);
                fragment.setCurrentPosInAlbum(position);
                UserHomeActivity.addFragment(fragment, ViewUserAlbumsPhotoFragment.class.getName()
                        , false);
            }
        });

        return rowView;
    }

    private class RowHolder {


        ImageView img;
    }

    @Override
    public void addData(Collection<? extends Photo> result) {
        // Null is ignored; otherwise the views list is emptied and sized for the new total. No
        // notifyDataSetChanged happens here.
        if (result != null) {
            list.addAll(result);
            // Invalidate cache
            views.clear();
            views.ensureCapacity(list.size());
        }
    }

    /**
     * Empties the same list object given to the constructor and returned by getItems.
     */
    public void clearData() {
        list.clear();
    }
}
