/*
 * Shows a list of geo chats that a user can be invited to, loaded page by page with
 * pull-to-refresh, with the invited user's avatar at the top. onCreateView wraps a
 * GeoChatInviteListAdapter in the inner GeoChatAdapter, which pages through a GeoChatListManager.
 * cacheInBackground asks the manager for a page into a shared buffer, and appendCachedData moves
 * that buffer into the wrapped adapter's items. resetData rewinds the manager to offset 0 and
 * restarts loading; both the initial check and the swipe gesture use it. refreshAll copies updated
 * counters from outside into rows that are already listed.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.zendavex.adapter.GeoChatInviteListAdapter;
import ru.zendavex.adapter.IAddData;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.geochat.GeoChatListManager;

public class GeoChatInviteFragment extends BaseFragment {
    private static final String TAG = "GeoChatFragment";
    private Activity mContext;
    public static final int MENU_CREATE_GEO_CHAT = 1;

    private GeoChatInviteListAdapter myGeoChatInviteAdapter;
    private ArrayList<GeoChat> myGeoChatInviteList;
    /**
     * Endless wrapper installed on the list view; refreshAll notifies through it so the list
     * redraws after counters change.
     */
    private GeoChatAdapter myGeoChatEndlessAdapter;

    public static final int MODE_INVITE_FROM_GEO_CHAT = 0;
    public static final int MODE_INVITE_FROM_MESSAGES = 1;
    /**
     * Restored in onCreateView from the "mode" key. The message and user fields are not saved, so
     * after recreation they stay null unless the setters are called again.
     */
    private int mode = MODE_INVITE_FROM_GEO_CHAT;

    /**
     * In geo chat mode this supplies the avatar, and its parent chat is removed from every loaded
     * page.
     */
    private GeoChatMessage geoChatMessage;
    private OtherUser invitedOtherUser;

    @Override
    public void cleanUp() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without a parent and kept in the root field that the base
        // fragment exposes.
        root = inflater.inflate(R.layout.fragment_geo_chat_invite, null);
        mContext = getActivity();

        UserHomeActivity.currentInflatedRoot = root;
        final ListView listView = (ListView) root.findViewById(R.id.myGeoChatList);
        final SwipeRefreshLayout ptrFrame = (SwipeRefreshLayout) root.findViewById(R.id.myGeoChatList_container);

        final GeoChatListManager geoChatListManager = new GeoChatListManager(1);
        final ArrayList<GeoChat> geoChatList = new ArrayList<GeoChat>();
        GeoChatInviteListAdapter geoChatInviteAdapter = new GeoChatInviteListAdapter(mContext, geoChatList, this);
        myGeoChatEndlessAdapter = new GeoChatAdapter(getActivity(), geoChatInviteAdapter, geoChatListManager, listView);
        listView.setAdapter(myGeoChatEndlessAdapter);
        listView.setAdapter(myGeoChatEndlessAdapter);

        // Taken only when the wrapped adapter already reports rows. It flags the load as a pull
        // that is past its first call, so cacheInBackground does not continue from the current
        // count but resetData reloads from offset 0.
        if (myGeoChatEndlessAdapter.getAdapter().getCount() > 0) {
            myGeoChatEndlessAdapter.fromPull.set(true);
            myGeoChatEndlessAdapter.is1stCall.set(false);
            resetData(myGeoChatEndlessAdapter);
        }

        ptrFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "about to pull to refresh");
                // This is the same GeoChatAdapter that was set on the list above, read back
                // through the list view.
                GeoChatAdapter adapter = (GeoChatAdapter) listView.getAdapter();
                adapter.fromPull.set(true);
                // With fromPull set, getPendingView hides the whole loading row, and
                // appendCachedData turns the swipe indicator off when the page arrives.
                resetData(adapter);
            }
        });

        // The cast holds because the wrapper was built around a GeoChatInviteListAdapter;
        // myGeoChatInviteList refers to that adapter's item list.
        myGeoChatInviteAdapter = (GeoChatInviteListAdapter) myGeoChatEndlessAdapter.getAdapter();
        myGeoChatInviteList = myGeoChatInviteAdapter.getItems();

        if ((savedInstanceState != null) && savedInstanceState.containsKey("mode")) {
            setMode(savedInstanceState.getInt("mode", MODE_INVITE_FROM_GEO_CHAT));
        }

        ImageView userAvatarView = (ImageView) root.findViewById(R.id.geoChatInviteUserAvatar);
        // MODE_INVITE_FROM_GEO_CHAT needs setGeoChatMessage called before the view is created,
        // MODE_INVITE_FROM_MESSAGES needs setInvitedOtherUser; if the chosen field is null the
        // avatar is hidden.
        switch (mode) {
            case MODE_INVITE_FROM_GEO_CHAT:
                if (geoChatMessage == null) {
                    userAvatarView.setVisibility(View.GONE);
                } else if ((geoChatMessage.avaurl != null) && !geoChatMessage.avaurl.isEmpty()) {
                    // The avatar is loaded as a circle sized geo_chat_invite_user_avatar in both
                    // dimensions, and the background is then cleared so no round placeholder shows
                    // behind the photo.
                    ImageLoaderHelper.getInstance().loadCircleImage(LPApplication.replaceFromEnd(geoChatMessage.avaurl, "@", "m_"), userAvatarView,
                            0, null, true, LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_invite_user_avatar),
                            LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_invite_user_avatar),
                            null, 300, null);
                    userAvatarView.setBackgroundResource(0);
                } else if (geoChatMessage.user_id >= 0) {
                    // No avatar: show a generated icon on a colored round background
                    userAvatarView.setVisibility(View.VISIBLE);
                    // The drawable is looked up by the name "geo_chat_" plus a number derived from
                    // user_id, so the same user always gets the same icon and color. If no
                    // drawable has that name, getIdentifier returns 0 and the image is left empty.
                    int resId = mContext.getResources().getIdentifier("geo_chat_" + GeoChatMessage.getIconResourceId(geoChatMessage.user_id),
                            "drawable", mContext.getResources().getString(R.string.package_name_for_resources));

                    userAvatarView.setImageResource(resId);
                    // The cast on the next line requires round_background to inflate as a
                    // GradientDrawable.
                    userAvatarView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_background));
                    ((GradientDrawable) userAvatarView.getBackground()).setColor(GeoChatMessage.getIconColor(geoChatMessage.user_id));
                } else {
                    userAvatarView.setVisibility(View.GONE);
                }
                break;
            case MODE_INVITE_FROM_MESSAGES:
                if (invitedOtherUser == null) {
                    userAvatarView.setVisibility(View.GONE);
                    break;
                }
                // In messages mode the avatar URL is loaded directly, with no generated-icon
                // fallback.
                ImageLoaderHelper.getInstance().loadCircleImage(LPApplication.replaceFromEnd(invitedOtherUser.geoChatAvatarURL, "@", "m_"), userAvatarView,
                        0, null, true, LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_invite_user_avatar),
                        LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_invite_user_avatar),
                        null, 300, null);

                userAvatarView.setBackgroundResource(0);
                break;
        }


        return root;
    }

    /**
     * With offset 0, the next cacheInBackground marks the page as the first one, so
     * appendCachedData clears the old rows before adding and a refresh replaces the list rather
     * than extending it. prepareAppendTask sets fromTop before restartAppending starts the new
     * load.
     */
    private void resetData(GeoChatAdapter adapter) {
        Log.e("TEST", "GeoChatList about to update (reset) data "+adapter);
        adapter.getManager().offset = 0;
        adapter.prepareAppendTask();
        adapter.restartAppending();
    }

    /**
     * For each updated chat, the matching rows are updated in place and the list is redrawn once.
     * Chats that are not in the list are ignored.
     */
    public void refreshAll(HashMap<Long, GeoChat> geoChatHashMap) {
        for (GeoChat chat : geoChatHashMap.values()) {
            refreshArray(myGeoChatInviteAdapter.getItems(), chat);
        }

        myGeoChatEndlessAdapter.notifyDataSetChanged();
    }

    /**
     * Every row with an equal chat_id gets the three counters copied, so duplicates are all
     * updated. For example, if serviceChat has chat_id 7 with unread 3, each row with id 7 now
     * shows 3 unread. The method returns the number of rows touched, which is 0 when the chat is
     * not listed.
     */
    private int refreshArray(ArrayList<GeoChat> currentGeoChats, GeoChat serviceChat) {
        int found = 0;

        for (ru.zendavex.data.GeoChat chat: currentGeoChats) {
            if (chat.chat_id == serviceChat.chat_id) {
                chat.lastdate = serviceChat.lastdate;
                chat.unread = serviceChat.unread;
                chat.msgtotal = serviceChat.msgtotal;

                found++;
            }
        }

        return found;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mode", mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String getActionBarTitle() {
        // getString needs an attached fragment, so the method returns null once the fragment is
        // detached.
        return (getActivity() != null) ? getString(R.string.str_geo_chat_message_menu_invite_user) : null;
    }

    public void setGeoChatMessage(GeoChatMessage geoChatMessage) {
        this.geoChatMessage = geoChatMessage;
    }

    public void setInvitedOtherUser(OtherUser invitedOtherUser) {
        this.invitedOtherUser = invitedOtherUser;
    }

    public int getMode() {
        return this.mode;
    }

    public GeoChatMessage getGeoChatMessage() {
        return this.geoChatMessage;
    }

    public OtherUser getInvitedOtherUser() {
        return this.invitedOtherUser;
    }

    /**
     * Inner class: it reads the outer fragment's mode and geoChatMessage to filter each loaded
     * page.
     */
    public class GeoChatAdapter extends LPEndlessAdapter {

        private GeoChatListManager manager;
        private ListView view;

        /**
         * A one-page buffer: the manager callback fills it and appendCachedData empties it.
         */
        private List<GeoChat> data = new ArrayList<GeoChat>();

        /**
         * Records whether the latest load started at offset 0; if so, appendCachedData replaces
         * the rows instead of appending.
         */
        private AtomicBoolean is1stPage = new AtomicBoolean(true);

        public GeoChatAdapter(Context context, ListAdapter wrapped, GeoChatListManager geoChatListManager, ListView view) {
            super(context, wrapped, R.layout.list_loading);
            this.manager = geoChatListManager;
            this.view = view;
        }

        public GeoChatListManager getManager() {
            return manager;
        }

        public ListView getView() {
            return view;
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View view = super.getPendingView(parent);
            if (view != null) {
                View rlayout = view.findViewById(R.id.loading_round);
                if (fromPull.get() || getFromTop())
                    view.setVisibility(View.GONE);
                else
                    rlayout.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void prepareAppendTask() {
            // This flag is paired with cleanUpAppendTask, which resets it, so getPendingView can
            // tell a reload from the top apart from scrolling further.
            setFromTop(true);
        }

        @Override
        protected void cleanUpAppendTask() {
            setFromTop(false);
        }

        @Override
        public boolean cacheInBackground() {
            int cnt = getWrappedAdapter().getCount();
            // On the first call, continue after the items already shown
            if (is1stCall.get() && cnt > 0) {
                // No request is made here; the offset just moves past the existing rows. For
                // example, with 20 rows shown, the next load asks from offset 20.
                manager.offset = cnt;
                return true;
            }

            // This is captured before loading, because offset 0 is what identifies a first page.
            is1stPage.set(manager.offset == 0);
            manager.loadChatList(new IManagerUsersCallback() {
                @Override
                public int onFinish(List datas) {
                    // A null result keeps the previous buffer; otherwise the loaded list becomes
                    // the buffer.
                    if (datas != null)
                        data = datas;

                    // Hide the chat the invitation comes from
                    if ((mode == MODE_INVITE_FROM_GEO_CHAT) && (geoChatMessage != null)) {
                        // Only the first row that matches the parent chat is removed; this relies
                        // on parentGeoChat being set on the message.
                        int foundIndex = -1;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).chat_id == geoChatMessage.parentGeoChat.chat_id) {
                                foundIndex = i;
                                break;
                            }
                        }

                        if (foundIndex >= 0) {
                            data.remove(foundIndex);
                        }
                    }

                    Log.e("TEST", "loadChats: " + data.size());
                    return data.size();
                }

                @Override
                public void onException(LPResponse lpResponse) {
                    Log.e("TEST", "loadChats error: " + lpResponse.strErr);

                }
            });
            // The manager reports whether more pages exist, which tells the endless adapter
            // whether to keep asking for more.
            return manager.isNext();
        }

        @Override
        public void appendCachedData() {
            // On the first call, an empty page stops the swipe indicator and returns without
            // touching the existing rows, and is1stCall stays true.
            if (is1stCall.get()) {
                if (data.size() == 0) {
                    if (fromPull.get()) {
                        fromPull.set(false);
                        ((SwipeRefreshLayout) view.getParent()).setRefreshing(false);
                    }
                    return;
                } else
                    is1stCall.set(false);
            }

            // Clearing before adding makes a reload from offset 0 replace the old rows instead of
            // duplicating them.
            if (is1stPage.get()) {
                ((GeoChatInviteListAdapter) getWrappedAdapter()).getItems().clear();
            }

            if (data.size() > 0) {
                ((IAddData) getWrappedAdapter()).addData(data);
                // The buffer is emptied so the next page starts from nothing.
                data.clear();
            }

            // The list's parent is expected to be the SwipeRefreshLayout, myGeoChatList_container,
            // so the cast holds.
            if (fromPull.get()) {
                fromPull.set(false);
                ((SwipeRefreshLayout) view.getParent()).setRefreshing(false);
            }
        }
    }
}
