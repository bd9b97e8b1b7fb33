package ru.zendavex.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.sebbia.query.Select;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.NewMessagesFragment;
import ru.zendavex.view.FlingListItemView;
import ru.zendavex.view.FlingTouchInterceptView;

/**
 * RecyclerView adapter for the chat user rows, with swipe-to-delete handled by FlingListItemView
 * and a shared FlingTouchInterceptView.
 */
public class MessagesListAdapter extends RecyclerView.Adapter<MessagesListAdapter.ViewHolder> implements IAddData<OtherUser>, FlingListItemView.OnDeleteButtonTouch {

    private static final String TAG = "MessagesListAdapter";
    public ArrayList<OtherUser> mUsers;
    /**
     * Position of the row left open in delete mode, or -1 when none is open. The binding code
     * reopens that row when it is recycled.
     */
    public int activeDeleteModePosition = -1;
    private Context mContext;
    private final LayoutInflater mInflater;
    private int type;
    /**
     * Held weakly so the adapter does not keep the intercept view alive; every use checks get()
     * for null.
     */
    private WeakReference<FlingTouchInterceptView> touchInterceptorView;

    private NewMessagesFragment parentFragment;

    private int avatarSize;

    public MessagesListAdapter(Context context, ArrayList<OtherUser> users, Fragment parentFragment, FlingTouchInterceptView touchInterceptorView, int type) {
        mContext = context;
        mUsers = users;
        // The cast fails if the fragment passed in is not a NewMessagesFragment.
        this.parentFragment = (NewMessagesFragment) parentFragment;
        this.type = type;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.touchInterceptorView = new WeakReference<FlingTouchInterceptView>(touchInterceptorView);
        avatarSize = LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.user_list_avatar_size);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_row_chat_users_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int pos) {
        final OtherUser user = getItem(pos);

        if (user == null) {
            return;
        }
        // Each bound row registers with the interceptor so swipes on it can be coordinated.
        if (touchInterceptorView.get() != null)
            touchInterceptorView.get().addTouchListener((ViewGroup) viewHolder.itemView);
        viewHolder.flingView.addOnDeleteButtonTouchListener(pos, this);

        // Recycled holders may still show the swiped state of another row, so non-active rows are
        // reset and the active one is restored as flinged.
        if (this.activeDeleteModePosition != pos) {
            viewHolder.flingView.resetViewState(viewHolder.flingeContainer, false, true, false, this);
        } else {
            if (touchInterceptorView.get() != null) touchInterceptorView.get().deleteModeIsActive = true;
            viewHolder.flingView.deleteModeIsActive = true;
            viewHolder.flingView.isFlinged = true;
            viewHolder.flingView.resetViewState(viewHolder.flingeContainer, false, false, false, this);
        }

        user.getLocationName(LPApplication.getInstance());
        try {
            // Age is shown only for non-anonymous users aged 18 or over, e.g. "Anna, 25" or just
            // "Anna".
            viewHolder.name.setText(user.name + ((user.isAnonymousUser || user.age < 18) ? "" : ", " + user.age));

            if (user.newmessage > 0) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                viewHolder.badge.setBadgeBackgroundColor(LPApplication.getInstance().getResources().getColor(R.color.badge_color));
                viewHolder.badge.setText(String.valueOf(user.newmessage));
                Log.d("TEST", "user.newmessage - " + user.newmessage);
            } else {
                viewHolder.badge.setVisibility(View.INVISIBLE);

            }

            // When the server gives no preview text, the latest stored message for the matching
            // uid is loaded from the local database.
            String textMessage = user.lastMessage;
            if (textMessage == null || textMessage.isEmpty()) {
                OtherUser otherUser = new Select().from(OtherUser.class).where("uid = ?", user.uid).executeSingle();
                if (otherUser != null) {
                    ChatMessage lastMessage = new Select().from(ChatMessage.class).where("otherUser = ?", otherUser.getId()).limit(1).orderBy("timestamp DESC").executeSingle();
                    if (lastMessage != null) {
                        textMessage = lastMessage.message;
                    }
                }
            }

            if (user.lastMessageTime > 0) {
                String time = LPApplication.getInstance().getRelativeTime(user.lastMessageTime);
                viewHolder.messageTime.setText(Html.fromHtml(time));
                viewHolder.messageTime.setVisibility(View.VISIBLE);
            } else {
                viewHolder.messageTime.setVisibility(View.INVISIBLE);
            }

            /** Получим последнее сообщение из БД*/
            if (user.getId() != null) {
                ChatMessage mes = new Select().from(ChatMessage.class).where("otherUser = ?", user.getId()).limit(1).orderBy("timestamp DESC").executeSingle();
                if (mes != null)
                    textMessage = mes.message;
            }
            // If every source is empty, textMessage stays null and the text is left empty.
            viewHolder.message.setText(textMessage == null ? "" : Html.fromHtml(textMessage)
                    .toString());


            if (user.isDeleted()) {
                viewHolder.userDeletedMark.setVisibility(View.VISIBLE);
                // Deleted users get an empty avatar URL before loading, so the loader shows its
                // placeholder instead of the old photo.
                user.avatarURL = "";

                ImageLoaderHelper.getInstance().setCircleAvatar(user, viewHolder.img, true, avatarSize, avatarSize, null, true,
                        300, null, null);
            } else {
                viewHolder.userDeletedMark.setVisibility(View.GONE);
                ImageLoaderHelper.getInstance().setCircleAvatar(user, viewHolder.img, true, avatarSize, avatarSize, null, true,
                        300, null, null);
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        viewHolder.flingeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are blocked until the parent allows them again, which stops a double tap
                // from opening two chats.
                if (parentFragment != null && parentFragment.isAllowItemClick()) {

                    if (!LPApplication.getInstance().getAccountService().getUser().chatWithoutLiveIsAllow())
                        return;
                    parentFragment.openChat(user);
                    parentFragment.setAllowItemClick(false);
                }
            }
        });

    }

    public ArrayList<OtherUser> getItems() {
        return mUsers;
    }

    /**
     * Returns null for an empty list or an index past the end. Negative indexes are not checked.
     */
    public OtherUser getItem(int i) {
        if (getItemCount() == 0) {
            return null;
        }

        if (i >= getItemCount()) {
            return null;
        }

        return mUsers.get(i);
    }

    /**
     * The id is just the position, so ids are not stable when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void addData(Collection<? extends OtherUser> result) {
        mUsers.addAll(result);
    }

    public void clearData() {
        mUsers.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks every registered row view for removal from the interceptor's listener list before
     * asking the parent to delete the user.
     */
    @Override
    public void onDeleteButtonTouch(int position) {
        if (touchInterceptorView.get() != null) {
            // The map is locked while it is cleared and refilled, so other code that locks the
            // same map never sees it half-built.
            synchronized (touchInterceptorView.get().markToRemove) {
                touchInterceptorView.get().markToRemove.clear();
                for (ViewGroup vg : touchInterceptorView.get().getListenersList().keySet()) {
                    touchInterceptorView.get().markToRemove.put(vg, vg);
                }
            }
        }

        if (parentFragment != null && getItem(position) != null) {

            parentFragment.removeUser(getItem(position));
        }
    }

    public void OnBlockButtonTouch(int position) {
        Log.d("TEST", "blockUser OnBlockButtonTouch");
        if (parentFragment != null && getItem(position) != null) {
            parentFragment.blockUser(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Removes only the first row whose login matches and does not notify the adapter.
     */
    public void removeItem(String login) {
        int index = -1;

        for (int i = 0; i < mUsers.size(); i++) {
            // A row with a null login throws here.
            if (mUsers.get(i).login.equals(login)) {
                index = i;
                break;
            }
        }
        if (index >= 0)
            mUsers.remove(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView message;
        private ImageView img;
        private TextView userDeletedMark;
        private BadgeView badge;
        private TextView messageTime;
        private FlingListItemView flingView;
        private View flingeContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.view_row_chat_users_list_tv_name);
            message = (TextView) itemView.findViewById(R.id.view_row_chat_users_list_tv_message);
            img = (ImageView) itemView.findViewById(R.id.view_row_chat_users_list_iv_avatar);
            userDeletedMark = (TextView) itemView.findViewById(R.id.user_is_deleted);
            badge = (BadgeView) itemView.findViewById(R.id.msg_indicator);
            messageTime = (TextView) itemView.findViewById(R.id.messageTime);
            flingView = (FlingListItemView) itemView.findViewById(R.id.fling_msg_list_element_root);
            flingeContainer = itemView.findViewById(R.id.flinge_container);
        }
    }
}
