/*
 * Binds sticker sets through DragItemAdapter, which holds the items in mItemList and uses
 * stickerSetId as the stable row id, so a dragged row keeps its identity. The mode, fixed at
 * construction, decides the row layout. In MODE_MY the drag handle and the panel check box are
 * shown, and toggling the box writes isVisibleOnPanel to the set and saves it. In any other mode
 * both are hidden, and a tap opens StickersFragment in buy mode. Row taps are gated by the parent
 * fragment's item-click flag, and only the buy path sets that flag to false.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sirenapp.app.R;
import com.woxthebox.draglistview.DragItemAdapter;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.ui.StickerSetFragment;
import ru.zendavex.ui.StickersFragment;
import ru.zendavex.ui.UserHomeActivity;

/**
 * A tab of the sticker set screen. MODE_ALL lists the sets the user does not own: a tap opens the
 * set's purchase screen. MODE_MY lists the owned sets: they are reordered by a long press on the
 * handle, and the check box (or a tap on the row) shows or hides a set on the chat panel.
 */
public class StickerSetListAdapter extends DragItemAdapter<StickerSet, StickerSetListAdapter.ViewHolder> {

	public static final int MODE_ALL = 0;
	public static final int MODE_MY = 1;

	private final LayoutInflater mInflater;
	private final int mode;
	private final StickerSetFragment parentFragment;

	public StickerSetListAdapter(Context context, int mode, StickerSetFragment parentFragment) {
		mInflater = LayoutInflater.from(context);
		this.mode = mode;
		this.parentFragment = parentFragment;
		// getUniqueItemId supplies these stable ids from stickerSetId, so set ids must be unique
		// within the list.
		setHasStableIds(true);
	}

	@Override
	public long getUniqueItemId(int position) {
		return mItemList.get(position).stickerSetId;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.view_row_sticker_set, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		// Keeps DragItemAdapter's own per-row binding; the content fields are set after it.
		super.onBindViewHolder(holder, position);
		StickerSet stickerSet = mItemList.get(position);
		// The holder keeps the set it currently shows, so its click and check handlers act on that
		// set rather than on the one shown when the holder was created.
		holder.stickerSet = stickerSet;

		holder.title.setText(stickerSet.stickerSetName);
		// The "new" label appears only in MODE_ALL. In every other case the text is reset, so a
		// recycled row does not keep an old label.
		holder.info.setText(mode == MODE_ALL && stickerSet.isNew ? R.string.str_sticker_set_new : R.string.str_empty_string);
		ImageLoaderHelper.getInstance().loadAndDisplayImage(stickerSet.getStickerSetIconImageURL(), holder.icon,
				R.drawable.stub_default_photo, true, 0, null, null, 5);

		// The old listener is removed before setChecked, so restoring a recycled row's state is
		// not saved into a set.
		holder.onPanel.setOnCheckedChangeListener(null);
		holder.onPanel.setChecked(stickerSet.isVisibleOnPanel);
		holder.onPanel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Saves only on a real change, so checking a box to the value it already holds
				// writes nothing.
				if (holder.stickerSet != null && holder.stickerSet.isVisibleOnPanel != isChecked) {
					holder.stickerSet.isVisibleOnPanel = isChecked;
					holder.stickerSet.save();
				}
			}
		});
	}

	public class ViewHolder extends DragItemAdapter.ViewHolder {
		final ImageView icon;
		final TextView title;
		final TextView info;
		final CheckBox onPanel;
		StickerSet stickerSet;

		ViewHolder(View itemView) {
			// The handle id names the grab view, and true starts a drag on a long press on it.
			super(itemView, R.id.sticker_set_drag_handle, true);
			icon = (ImageView) itemView.findViewById(R.id.sticker_set_icon);
			title = (TextView) itemView.findViewById(R.id.sticker_set_title);
			info = (TextView) itemView.findViewById(R.id.sticker_set_info);
			onPanel = (CheckBox) itemView.findViewById(R.id.sticker_set_on_panel);

			if (mode != MODE_MY) {
				// the sets to buy keep the server's order
				mGrabView.setOnLongClickListener(null);
				mGrabView.setVisibility(View.GONE);
				onPanel.setVisibility(View.GONE);
			}
		}

		@Override
		public void onItemClicked(View view) {
			if (stickerSet == null || !parentFragment.isAllowItemClick()) {
				return;
			}
			if (mode == MODE_MY) {
				// Toggling fires the box's listener, which saves the new visibility, so tapping
				// the row has the same effect as tapping the box.
				onPanel.toggle();
			} else {
				StickersFragment fragment = new StickersFragment();
				fragment.setStickerSetId(stickerSet.stickerSetId);
				fragment.setMode(StickersFragment.MODE_BUY_STICKER_SET);
				UserHomeActivity.addFragment(fragment, StickersFragment.class.getCanonicalName(), false);
				parentFragment.setAllowItemClick(false);
			}
		}
	}
}
