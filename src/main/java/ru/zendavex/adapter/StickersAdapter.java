/*
 * Shows the stickers of the caller's list as image cells in a RecyclerView and loads each picture
 * through ImageLoaderHelper. The mode, fixed at construction, decides whether cells react to taps.
 * Only MODE_USE_STICKER_SET sets a click listener, which fetches the fragment's send callback at
 * tap time and sends the sticker id while the fragment allows item clicks.
 */
package ru.zendavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sirenapp.app.R;

import java.util.ArrayList;

import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.sticker.IStickerSend;
import ru.zendavex.data.sticker.Sticker;
import ru.zendavex.ui.StickersFragment;

/**
 * The stickers of one set in a staggered grid, each cell keeping the picture's proportions. In
 * StickersFragment.MODE_USE_STICKER_SET a tap sends the sticker through the fragment's callback;
 * in the buy mode the grid is only a preview.
 */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {

	private final ArrayList<Sticker> mStickers;
	private final int mode;
	private final StickersFragment parentFragment;

	public StickersAdapter(ArrayList<Sticker> stickers, int mode, StickersFragment parentFragment) {
		mStickers = stickers;
		this.mode = mode;
		this.parentFragment = parentFragment;
	}

	@Override
	public int getItemCount() {
		return mStickers.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_row_sticker, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final Sticker sticker = mStickers.get(position);

		ImageLoaderHelper.getInstance().loadAndDisplayImage(sticker.getStickerImageURL(), holder.image,
				R.drawable.stub_default_photo, true, 300, null, null, 5);

		// The listener is replaced on every bind, and in other modes it is set to null, so a
		// recycled cell never keeps a sending handler.
		holder.itemView.setOnClickListener(mode != StickersFragment.MODE_USE_STICKER_SET ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is fetched on each tap, so one set or cleared later is still
				// respected, and with no callback nothing is sent. This adapter does not clear the
				// click flag, so every tap sends again.
				IStickerSend callback = parentFragment.getStickerSendCallback();
				if (callback != null && parentFragment.isAllowItemClick()) {
					callback.onStickerSend(sticker.stickerId);
				}
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;

		ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.sticker_image);
		}
	}
}
