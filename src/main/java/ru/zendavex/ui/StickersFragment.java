/*
 * Shows the stickers of one sticker set in a staggered grid, either for picking a sticker or for
 * buying the set. The set id and mode come from the setters before the view is built, or from the
 * saved state when the fragment is re-created. The set is looked up in the shared
 * LPApplication.stickerSetMap, and in buy mode a header with the set's name, cover and a buy
 * button is shown.
 */
package ru.zendavex.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sirenapp.app.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import ru.zendavex.adapter.StickersAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.sticker.IStickerSend;
import ru.zendavex.data.sticker.StickerSet;

public class StickersFragment extends BaseFragment {

    private static final String TAG = "StickersFragment";

    private IStickerSend stickerSendCallback;

    private int stickerSetId;

    public static final int MODE_USE_STICKER_SET = 0;

    public static final int MODE_BUY_STICKER_SET = 1;

    private int mode = MODE_USE_STICKER_SET;

    private RecyclerView stickerGrid;

    public StickersAdapter stickerSetAdapter;

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        root = inflater.inflate(R.layout.fragment_stickers, null);

        // Values in the saved state override whatever setStickerSetId and setMode stored, but only
        // when the sticker set id key is present.
        if (savedInstanceState != null && savedInstanceState.containsKey("sticker_set_id")) {

            stickerSetId = savedInstanceState.getInt("sticker_set_id", 1);
            mode = savedInstanceState.getInt("mode", MODE_USE_STICKER_SET);
        }

        // Publishes this view tree through a static field of UserHomeActivity, so it is state
        // shared across fragments.
        UserHomeActivity.currentInflatedRoot = root;

        // If the id has no entry in the map, the grid gets no adapter and stays empty, but the buy
        // container below is still shown or hidden by mode.
        StickerSet stickerSet = LPApplication.stickerSetMap.get(stickerSetId);
        stickerGrid = root.findViewById(R.id.stickers_list);
        // The column count follows the stored orientation: 4 columns in landscape, 2 otherwise.
        // The same rule is applied again in onConfigurationChanged.
        stickerGrid.setLayoutManager(new StaggeredGridLayoutManager(LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2, StaggeredGridLayoutManager.VERTICAL));
        if(stickerSet != null) {
            StickersAdapter stickerSetAdapter = new StickersAdapter(new ArrayList<>(stickerSet.stickerSetMap.values()), mode, this);
            stickerGrid.setAdapter(stickerSetAdapter);
            stickerGrid.setItemAnimator(null);
            if(mode == MODE_BUY_STICKER_SET) {
                TextView setNameText = root.findViewById(R.id.sticker_set_name);
                setNameText.setText(stickerSet.stickerSetName);

                ImageLoaderHelper.getInstance().loadAndDisplayImage(stickerSet.getStickerSetImageURL(), (ImageView) root.findViewById(R.id.sticker_set_cover), R.drawable.stub_default_photo, true, 300, null, null, 5);
                Button buyStickerSet = root.findViewById(R.id.buy_sticker_set);
                // A set with a positive cost shows the buy label; a cost of 0 or less shows the
                // earn-premium label instead.
                buyStickerSet.setText(stickerSet.cost > 0 ? R.string.str_sticker_set_list_buy : R.string.str_earn_premium_for_free);

                buyStickerSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap is handled only while isAllowItemClick() reports true. It then
                        // turns item clicks off, so repeated taps are ignored.
                        if(isAllowItemClick()) {
                            java.util.List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("id", String.valueOf(stickerSetId)));
                            params.add(new BasicNameValuePair("sticker_cost", String.valueOf(stickerSet.cost)));

                            setAllowItemClick(false);
                        }
                    }
                });
            } else {
                // In use mode the padding of the stickers root is set to zero, because the buy
                // header is not shown.
                View rootView = root.findViewById(R.id.stickers_root);
                rootView.setPadding(0, 0, 0, 0);
            }
        }
        root.findViewById(R.id.buy_sticker_container).setVisibility(mode == MODE_BUY_STICKER_SET ? View.VISIBLE : View.GONE);

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // The column count is read from LPApplication.currentOrientation, not from conf. The grid
        // only exists after onCreateView has run.
        if(getActivity() != null && conf != null) {
            stickerGrid.setLayoutManager(new StaggeredGridLayoutManager(LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public String getActionBarTitle() {
        // Only buy mode has a title; in use mode null is returned.
        if (getActivity() != null && mode == MODE_BUY_STICKER_SET) {
            return getString(R.string.str_sticker_set_list_buy_title);
        }
        return null;
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    public void setStickerSetId(int stickerSetId) {
        this.stickerSetId = stickerSetId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStickerSendCallback(IStickerSend stickerSendCallback) {
        this.stickerSendCallback = stickerSendCallback;
    }

    public IStickerSend getStickerSendCallback() {
        return stickerSendCallback;
    }

    //сохраняем параметры для восстановления фрагмента при пересоздании
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreateView.
        savedInstanceState.putInt("sticker_set_id", stickerSetId);
        savedInstanceState.putInt("mode", mode);
    }
}
