/*
 * Binds the caller's list of sticker sets to a horizontal RecyclerView and keeps one selected
 * position, which it highlights with the divider colour. A tap moves the selection, redraws only
 * the old and new cells, and passes the set's id to ISelectStickerSet. addData replaces the whole
 * list and setSelectedItem only stores the index; neither one notifies, so the caller must call a
 * notify method afterwards.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.ui.BaseFragment;

/**
 * The row of sticker set icons above a chat's sticker panel. The selected set is highlighted; a
 * tap selects a set and tells the listener, which then shows that set's stickers.
 */
public class StickerSetHorizontalAdapter extends RecyclerView.Adapter<StickerSetHorizontalAdapter.ViewHolder> {

	/**
	 * Called with the id of the tapped set, after the highlight has already moved to it.
	 */
	public interface ISelectStickerSet {
		void onStickerSetSelected(int stickerSetId);
	}

	private final LayoutInflater mInflater;
	private final ArrayList<StickerSet> mItems;
	private final ISelectStickerSet selectListener;
	private final BaseFragment parentFragment;
	private final int selectedColor;
	/**
	 * Holds the position of the highlighted set, not its id, and starts on the first set.
	 */
	private int selectedItem = 0;

	public StickerSetHorizontalAdapter(Context context, ArrayList<StickerSet> items, ISelectStickerSet selectListener, BaseFragment parentFragment) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		this.selectListener = selectListener;
		this.parentFragment = parentFragment;
		selectedColor = context.getResources().getColor(R.color.divider_gray);
	}

	public StickerSet getItem(int position) {
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Replaces the sets with the given ones (the panel's sets are always read again as a whole).
	 */
	public void addData(List<StickerSet> stickerSets) {
		mItems.clear();
		mItems.addAll(stickerSets);
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.view_row_sticker_set_horiz, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		StickerSet stickerSet = mItems.get(position);
		// 0 is fully transparent, which clears any highlight a recycled cell may still carry.
		holder.itemView.setBackgroundColor(position == selectedItem ? selectedColor : 0);
		ImageLoaderHelper.getInstance().loadAndDisplayImage(stickerSet.getStickerSetIconImageURL(), holder.icon,
				R.drawable.stub_default_photo, true, 0, null, null, 5);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time because the one passed at bind time can be
				// stale. NO_POSITION means the item is being removed or its layout is pending, so
				// the tap is ignored.
				int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION || !parentFragment.isAllowItemClick()) {
					return;
				}
				int previous = selectedItem;
				selectedItem = position;
				// Both cells are redrawn so the old highlight disappears and the new one appears.
				// Tapping the already selected set redraws that one cell twice and still calls the
				// listener.
				notifyItemChanged(previous);
				notifyItemChanged(position);
				selectListener.onStickerSetSelected(mItems.get(position).stickerSetId);
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;

		ViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.sticker_set_icon);
		}
	}
}
