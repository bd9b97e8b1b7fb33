/*
 * Shows a user's gifts in a ListView that loads more as the end is reached. onCreateView builds a
 * GiftManager for userLogin and a UserGiftAdapter in the chosen view mode, then wraps that adapter
 * in UserGiftListAdapter. Its background step asks the manager for the next batch and its append
 * step moves that batch into the wrapped adapter. setUserLogin and setMode take effect only if
 * called before onCreateView, which reads both.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.zendavex.adapter.IAddData;
import ru.zendavex.adapter.UserGiftAdapter;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.gift.UserGift;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.gift.GiftManager;

public class MyGiftsFragment extends BaseFragment {
    public static final String TAG = "MyGiftsFragment";

    private String userLogin;
    /**
     * View mode handed to UserGiftAdapter; 1 unless setMode changes it first.
     */
    private int mode = 1;

    private Activity mContext;

    public MyGiftsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_my_gifts, null);
        mContext = getActivity();
        // The static field on UserHomeActivity is pointed at this fragment's root each time the
        // view is created.
        UserHomeActivity.currentInflatedRoot = root;
        GiftManager giftManager = new GiftManager(userLogin);
        final ListView giftListView = (ListView) root.findViewById(R.id.gifts);
        UserGiftAdapter userGiftAdapter = new UserGiftAdapter(getActivity(), new ArrayList<UserGift>(), this);
        userGiftAdapter.setViewMode(mode);
        giftListView.setAdapter(new UserGiftListAdapter(getActivity(), userGiftAdapter, giftManager, giftListView));
        return root;
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public String getActionBarTitle() {
        // Returns null while detached, since getString needs an attached context.
        if (getActivity() != null)
            return getString(R.string.str_other_user_profile_gifts);
        else
            return null;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public class UserGiftListAdapter extends LPEndlessAdapter {
        private List<UserGift> data = new ArrayList<>();
        private GiftManager manager;

        /**
         * Whether the batch being loaded began at offset 0; set in cacheInBackground and read in
         * appendCachedData, so the two steps must alternate.
         */
        private AtomicBoolean is1stPage = new AtomicBoolean(true);
        private ListView view;

        public UserGiftListAdapter(Context context, ListAdapter adapter, GiftManager giftManager, ListView view) {
            super(context, adapter, R.layout.list_loading);
            this.manager = giftManager;
            this.view = view;
        }

        public GiftManager getManager() {
            return manager;
        }

        public ListView getView() {
            return view;
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View view = super.getPendingView(parent);
            if (view != null) {
                View loadingRound = view.findViewById(R.id.loading_round);

                // For an ordinary end-of-list load only the round indicator inside the pending row
                // is hidden; for a pull the whole pending row is hidden.
                if (!fromPull.get()) {
                    loadingRound.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public void prepareAppendTask() {
            // fromTop is set for the length of each append task and cleared again in
            // cleanUpAppendTask.
            setFromTop(true);
        }

        @Override
        protected void cleanUpAppendTask() {
            setFromTop(false);
        }

        @Override
        public boolean cacheInBackground() {
            // Recorded before loading, since the manager's offset is what tells a first batch from
            // a later one.
            is1stPage.set(manager.offset == 0);
            manager.loadGifts(new IManagerUsersCallback() {
                @Override
                public int onFinish(List giftList) {
                    // A null result keeps the previous list, which appendCachedData has emptied,
                    // so nothing is appended.
                    if(giftList != null) {
                        data = giftList;
                    }
                    Log.e(TAG, "loadGifts: " + (giftList != null ? giftList.size() : 0) + " items");
                    return data.size();
                }

                @Override
                public void onException(LPResponse lpResponse) {
                    Log.e(TAG, "loadGifts error: " + lpResponse.strErr);
                }
            });
            // The manager's isNext answer tells the endless adapter whether to keep asking for
            // batches.
            return manager.isNext();
        }

        @Override
        public void appendCachedData() {
            // A first batch replaces whatever the wrapped adapter held, so loading again from
            // offset 0 does not duplicate gifts.
            if (is1stPage.get()) {
                ((UserGiftAdapter) getWrappedAdapter()).getItems().clear();
            }
            if(data.size() > 0) {
                ((IAddData<UserGift>) getWrappedAdapter()).addData(data);
                // Emptying data after the add means a later null result appends nothing.
                data.clear();
            }
        }
    }
}
