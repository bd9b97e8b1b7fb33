/*
 * Backs a geo-chat message list by keeping messages in a map plus a sorted list of its keys, so
 * list position n shows the message with the n-th smallest key. Every read and write of the map
 * and that index runs under the map's own monitor, because a moderator update changes the map from
 * a separate thread while the list draws. getView builds a new row for each message, fills in the
 * avatar, status, text and attachments, and wires a popup menu whose actions call the account
 * service on a thread pool and then refresh the list. Data enters through addData, addMessage and
 * addStubMessage, and the last of these waits, retrying, until addData has run once.
 */
package ru.zendavex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.sebbia.query.Update;
import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.geochat.GeoChatMessagesManager;
import ru.zendavex.ui.CurrentGeoChatFragment;
import ru.zendavex.ui.GeoChatInviteFragment;
import ru.zendavex.ui.GeoChatUserProfileFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.ViewUserAlbumsPhotoFragment;
import ru.zendavex.utill.ChatMessageHelper;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.Settings;

public class CurrentGeoChatMessageAdapter extends BaseAdapter implements IAddData<GeoChatMessage> {

    private static final String TAG = "CurrentChatAdapter";

    /**
     * Used for inflating, for resources and as the popup menu's context.
     */
    public Activity mContext;

    private final LayoutInflater mInflater;

    public GeoChatMessagesManager messagesManager;

    /**
     * Messages keyed by id. This is the caller's map, held by reference and not copied, and it is
     * also the lock that guards both itself and messagesMapIndex.
     */
    private HashMap <Long, GeoChatMessage> messagesHashMap;
    /**
     * Keys of messagesHashMap in ascending order, used to turn a position into a key. For keys
     * {12, 3, 7} the index is [3, 7, 12], so position 1 shows key 7.
     */
    private ArrayList <Long> messagesMapIndex;
    private HashMap <Long, GeoChatMessage> messagesHashMapShadow;
    private ArrayList <Long> messagesMapIndexShadow;

    /**
     * Last popup created by a menu tap, kept so dismissMenuPopup can close it.
     */
    private PopupMenu popup;

    public static final int COLOR_DARK_GRAY = android.R.color.darker_gray;

    /**
     * Pixel size of image attachments and of the shared mask. Stickers replace it with their own
     * size.
     */
    private int photoSizePx;
    private int iconPadding;
    /**
     * Bitmap made by drawing a nine-patch at attachment size, shared as the mask for every type 2
     * attachment. It is held weakly, so initView rebuilds it whenever the collector has freed it.
     */
    private WeakReference<Bitmap> messageMask = new WeakReference<>(null);

    private CurrentGeoChatFragment parentFragment;

    private Calendar calendar = Calendar.getInstance();

    /**
     * Result of the last checkMessagesToAdd call, which also returns it.
     */
    public int addedMessagesCount = 0;

    private boolean isInlineAdEnabled = false;

    /**
     * The invite action is removed from the popup when this is 1 or less.
     */
    public int totalGeoChatsInvolved = 0;
    /**
     * Karma cost shown when a dating response asks for payment but has no karmacost field.
     */
    private int minKarmaToDatingRequestAva = 20;

    public CurrentGeoChatMessageAdapter(Activity context,
                                        HashMap <Long, GeoChatMessage > messagesFromDBAsHashMap,
                                        GeoChatMessagesManager aGeoChatManager,
                                        CurrentGeoChatFragment parentFragment, boolean anIsInlineAdEnabled) {
        super();

        messagesHashMap = messagesFromDBAsHashMap;

        isInlineAdEnabled = anIsInlineAdEnabled;

        this.parentFragment = parentFragment;

        // Locks the passed map, the same object later used as the lock, while its keys are copied
        // and sorted into the position index.
        synchronized (messagesFromDBAsHashMap) {
            messagesMapIndex = new ArrayList <Long> (messagesHashMap.keySet());
            Collections.sort(messagesMapIndex);
        }

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        messagesManager = aGeoChatManager;

        photoSizePx = (int) mContext.getResources().getDimensionPixelSize(R.dimen.attach_image_size);
        iconPadding = mContext.getResources().getDimensionPixelSize(R.dimen.very_tiny_margin);
    }

    /**
     * Every call inflates a fresh row in initView. convertView is passed along but replaced, so
     * rows are not recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.initView(R.layout.view_row_geo_chat, convertView, parent, position);
    }

    /**
     * Fetches the message through getItem and then builds the whole row while holding the map
     * lock. When getItem returns null, for example on an empty map, an empty LinearLayout stands
     * in for the row.
     */
    private View initView(int layoutId, View row, ViewGroup parent, int position) {
        Holder holder;
        GeoChatMessage message = getItem(position);
        if (position >= getCount()) {
            getCount();
        }

        if (message == null)
            return (new LinearLayout(mContext));                // Если getItem() не отдал сообщение. Хз почему, но так бывает

        synchronized (messagesHashMap) {
            row = mInflater.inflate(layoutId, parent, false);
            holder = new Holder();
            holder.message = (TextView) row.findViewById(R.id.geoChatMessage);
            holder.time = (TextView) row.findViewById(R.id.geoChatTime);
            holder.author = (TextView) row.findViewById(R.id.geoChatAuthor);
            holder.messageMenu = (FrameLayout) row.findViewById(R.id.message_menu);
            holder.icon = (ImageView) row.findViewById(R.id.geoChatIcon);
            holder.messageContainer = (ViewGroup) row.findViewById(R.id.message_bubble_container);
            holder.iconAbsent = (ProgressBar) row.findViewById(R.id.geoChatIconProgress);
            holder.adminStatus = (ImageView) row.findViewById(R.id.adminStatusIcon);
            holder.sendingProgress = (ProgressBar) row.findViewById(R.id.geoChatSendProgress);

            // Messages of type 1 that are not yet sent are drawn at half opacity with a spinner.
            // All others are drawn fully opaque with the spinner gone.
            if (message.type == 1 && !message.sent) {
                holder.messageContainer.setAlpha(0.5f);
                holder.sendingProgress.setVisibility(View.VISIBLE);
            } else {
                holder.messageContainer.setAlpha(1.0f);
                holder.sendingProgress.setVisibility(View.GONE);
            }

            // Stub messages skip the avatar setup and keep whatever the layout shows.
            if (!message.isStub) {
                if ((message.avaurl == null) || (message.avaurl.isEmpty())) {
                    if (message.user_id >= 0) {
                        holder.iconAbsent.setVisibility(View.GONE);
                        holder.icon.setVisibility(View.VISIBLE);
                        if ((message.type == 0) || (message.sent)) {
                            // The drawable is looked up by name at runtime: geo_chat_ plus the
                            // number from getIconResourceId, in the package named by the
                            // package_name_for_resources string. If no such drawable exists,
                            // getIdentifier yields 0.
                            holder.icon.setImageResource(mContext.getResources().getIdentifier("geo_chat_" + GeoChatMessage.getIconResourceId(message.user_id),
                                    "drawable", mContext.getResources().getString(R.string.package_name_for_resources)));
                        } else {
                            holder.icon.setImageResource(R.drawable.geo_chat_unknown);
                        }
                        holder.icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_background));
                        // The cast requires round_background to be a shape drawable, which lets
                        // its fill be recolored for each user.
                        GradientDrawable shape = (GradientDrawable) holder.icon.getBackground();
                        if ((message.type == 0) || (message.sent)) {
                            shape.setColor(GeoChatMessage.getIconColor(message.user_id));
                        } else {
                            // translucent black for unsent messages
                            shape.setColor(0x1F000000);
                        }
                        holder.icon.setPadding(0, iconPadding, iconPadding, iconPadding);
                    } else {
                        // A negative user_id gets a fixed icon instead of a generated one.
                        holder.icon.setImageResource(R.drawable.icon_user_stream_subscribe);
                        holder.icon.setPadding(0, iconPadding, iconPadding, iconPadding);
                    }
                } else {
                    // With an avatar URL, the URL is rewritten by replaceFromEnd and loaded as a
                    // circle at the message icon size. The background and padding used for
                    // generated icons are then cleared so the photo fills the view.
                    ImageLoaderHelper.getInstance().loadCircleImage(LPApplication.replaceFromEnd(message.avaurl, "@", "m_"), holder.icon, 0, null,
                            true, LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_message_user_icon_size),
                            LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_message_user_icon_size), null, 300, null);
                    holder.icon.setBackgroundResource(0);
                    holder.icon.setPadding(0, 0, 0, 0);
                }
            }

            // The menu button keeps its space but stays hidden unless one of two cases holds. In
            // the first, the chat is not banned, subscr is set, and the message is someone else's
            // and not blamed. In the second, the message is someone else's and has attachments.
            holder.messageMenu.setVisibility(View.INVISIBLE);
            if ((!message.parentGeoChat.isBanned && message.parentGeoChat.subscr && !message.isMyMessage() && !message.blamed) || (!message.isMyMessage() && message.attachList.size() > 0)) {
                holder.messageMenu.setVisibility(View.VISIBLE);

                holder.messageMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The popup is anchored to a shared view moved to the button's x and its
                        // parent row's y, so it opens beside the tapped row.
                        View anchor = parentFragment.getRootView().findViewById(R.id.menu_anchor);
                        anchor.setX(v.getX());
                        anchor.setY(((View) v.getParent()).getY());
                        popup = new PopupMenu(mContext, anchor);
                        popup.getMenuInflater().inflate(R.menu.geo_chat_message_popup_menu, popup.getMenu());
                        // The block item reads as a complaint unless the chat is own or can be
                        // moderated. It is dropped for messages from moderators or the owner, and
                        // for messages already blamed.
                        popup.getMenu().findItem(R.id.block_user).setTitle(((!message.parentGeoChat.isOwn) && (!message.parentGeoChat.canModerate)) ? R.string.str_geo_chat_message_menu_complain : R.string.str_geo_chat_message_menu_block);
                        if (message.isModerator || message.isOwnerMessage() || message.blamed)
                            popup.getMenu().removeItem(R.id.block_user);
                        if (totalGeoChatsInvolved <= 1)
                            popup.getMenu().removeItem(R.id.invite_user);
                        // Without a subscription, only viewing the profile, inviting and the
                        // dating request are removed. Blocking and hiding photos can stay.
                        if (!message.parentGeoChat.subscr) {
                            popup.getMenu().removeItem(R.id.view_user_profile);
                            popup.getMenu().removeItem(R.id.invite_user);
                            popup.getMenu().removeItem(R.id.request_user_person);
                        }
                        // Hide photo is offered only for messages that have attachments not yet
                        // hidden.
                        if ((message.isPhotoComplained) || (message.attachList.size() == 0))
                            popup.getMenu().removeItem(R.id.hide_photo);
                        // The moderator item's title matches the current state, and the item is
                        // shown only in the user's own chat.
                        popup.getMenu().findItem(R.id.set_as_moderator).setTitle(message.isModerator ? R.string.str_geo_chat_message_menu_unset_moderator : R.string.str_geo_chat_message_menu_set_moderator);
                        if (!message.parentGeoChat.isOwn)
                            popup.getMenu().removeItem(R.id.set_as_moderator);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.view_user_profile: {
                                        GeoChatUserProfileFragment fragment= new GeoChatUserProfileFragment();
                                        fragment.setGeoChatMessage(message);
                                        UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.GeoChatUserProfileFragment", false);
                                        LPApplication.sendFireBaseEvent("Chats_action_View_profile", null);
                                        break;
                                    }
                                    case R.id.set_as_moderator: {
                                        new LPAsyncTask<Void, Void, LPResponse>(null) {

                                            // Captured when the task is created, so the toast and
                                            // the new flag both come from the state before the
                                            // request.
                                            boolean oldModeratorState = message.isModerator;

                                            @Override
                                            protected LPResponse doInBackground(Void... params) {
                                                // Asks the server for the opposite of the current
                                                // moderator flag.
                                                return LPApplication.getInstance().getAccountService().geoChatModerator(message.parentGeoChat.chat_id, message.user_id, !message.isModerator);
                                            }

                                            @Override
                                            protected void onPostExecute(LPResponse lpResponse)
                                            {
                                                super.onPostExecute(lpResponse);
                                                if (lpResponse.ok) {
                                                    LPApplication.getInstance().showToast(oldModeratorState ? R.string.str_geo_chat_message_unset_moderator : R.string.str_geo_chat_message_set_moderator);
                                                    // On success, the flag change, the database update
                                                    // and the map sync run on a new thread, so the
                                                    // database write stays off the UI thread.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            message.isModerator = !oldModeratorState;
                                                            LPApplication.sendGoogleAnalyticsEvent("event", "application", message.isModerator ? "geochat_set_moderator" : "geochat_unset_moderator", null);
                                                            // Writes the new flag to every stored message from
                                                            // this user, not only this one.
                                                            new Update(GeoChatMessage.class).set("isModerator = ?", message.isModerator).where("user_id = ?", message.user_id).execute();
                                                            LPApplication.sendFireBaseEvent(message.isModerator ? "\u0421hats_action_Delegate_moderation" : "\u0421hats_action_Revoke_moderation", null);
                                                            // Iterates the map under its lock, so this cannot
                                                            // overlap other threads that change the map.
                                                            synchronized (messagesHashMap) {
                                                                for (GeoChatMessage messageFromHash : messagesHashMap.values())
                                                                    if (messageFromHash.user_id == message.user_id)
                                                                        messageFromHash.isModerator = message.isModerator;
                                                            }
                                                            // The refresh is posted to the UI thread because
                                                            // adapter observers touch views. If no activity
                                                            // instance exists, the list is not refreshed now.
                                                            UserHomeActivity activity = UserHomeActivity.getInstance();
                                                            if (activity != null)
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        notifyDataSetChanged();
                                                                    }
                                                                });
                                                        }
                                                    }).start();
                                                }
                                                else {
                                                    LPApplication.getInstance().showToast(lpResponse.strErr.toString(), Toast.LENGTH_LONG);
                                                }
                                            }
                                        }.executeInThreadPool();
                                        break;
                                    }
                                    case R.id.invite_user: {
                                        GeoChatInviteFragment fragment = new GeoChatInviteFragment();
                                        // Opens the invite screen in mode 0 for this message. It
                                        // then records the promo as shown and hides the
                                        // scandal_promo view.
                                        fragment.setMode(0);
                                        fragment.setGeoChatMessage(message);
                                        UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.GeoChatInviteFragment", false);
                                        Settings.setGeoChatInvitePromoInGCWasShown();
                                        parentFragment.getRootView().findViewById(R.id.scandal_promo).setVisibility(View.GONE);
                                        break;
                                    }
                                    case R.id.hide_photo: {
                                        // Hiding is local: the flag is saved with the message, and
                                        // the refresh drops its attachments and the hide item.
                                        message.isPhotoComplained = true;
                                        message.save();
                                        notifyDataSetChanged();
                                        break;
                                    }
                                    case R.id.block_user: {
                                        new LPAsyncTask<Void, Void, LPResponse>(null) {

                                            @Override
                                            protected LPResponse doInBackground(Void... params) {
                                                return LPApplication.getInstance().getAccountService().geoChatBlockUser(message.parentGeoChat.chat_id, message.user_id);
                                            }

                                            @Override
                                            protected void onPostExecute(LPResponse lpResponse)
                                            {
                                                super.onPostExecute(lpResponse);
                                                if (lpResponse.ok) {
                                                    LPApplication.getInstance().showToast(R.string.str_geo_chat_block_request_ok);
                                                    // After a successful block, the message is marked
                                                    // blamed. Its row fades to 30% and the block item
                                                    // leaves later menus.
                                                    message.blamed = true;
                                                    notifyDataSetChanged();
                                                    LPApplication.sendFireBaseEvent("Chats_action_\u0421omplain_on_user", null);
                                                }
                                                else {
                                                    LPApplication.getInstance().showToast(lpResponse.strErr.toString(), Toast.LENGTH_LONG);
                                                }
                                            }
                                        }.executeInThreadPool();

                                        break;
                                    }
                                    case R.id.request_user_person: {
                                        new LPAsyncTask<Void, Void, LPResponse>(null) {

                                            @Override
                                            protected LPResponse doInBackground(Void... params) {
                                                return LPApplication.getInstance().getAccountService().geoChatDatingUser(message.parentGeoChat.chat_id, message.user_id);
                                            }

                                            @Override
                                            protected void onPostExecute(LPResponse lpResponse)
                                            {
                                                super.onPostExecute(lpResponse);
                                                if (lpResponse.ok) {
                                                    // A success with needpay_karma 1 opens the karma
                                                    // popup instead of the toast. The popup shows
                                                    // karmacost, or 20 from minKarmaToDatingRequestAva
                                                    // when that field is absent.
                                                    if (lpResponse.jsResponse.optInt("needpay_karma", 0) == 1) {
                                                        int minKarma = lpResponse.jsResponse.optInt("karmacost", minKarmaToDatingRequestAva);
                                                        UserHomeActivity.getInstance().showNeedMoreKarmaPopup(LPApplication.getInstance().getString(R.string.str_neeed_more_karma_dating_request_title), minKarma);
                                                    }
                                                    else {
                                                        LPApplication.getInstance().showToast(R.string.str_geo_chat_get_acquainted_request_ok);
                                                        LPApplication.sendFireBaseEvent("Chats_action_Meeting", null);
                                                    }
                                                }
                                                else {
                                                    // Only errno 4 is shown to the user. Other failures
                                                    // produce no message.
                                                    if (lpResponse.errno == 4)
                                                        LPApplication.getInstance().showToast(lpResponse.strErr.toString());
                                                }
                                            }
                                        }.executeInThreadPool();

                                        break;
                                    }
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });

                        popup.show();
                    }
                });
            }

            // The holder is stored as the row tag, but since rows are inflated fresh each time it
            // is not read back here.
            row.setTag(holder);

            row.setAlpha(1.0f);

            // Time, author label and status icon are filled only when the fragment's mode is not
            // 1. Otherwise they keep their layout defaults.
            if (parentFragment.mode != 1) {
                String strTime = LPApplication.getInstance().getRelativeTime(message.timestamp);

                holder.time.setText(Html.fromHtml(strTime));

                holder.author.setVisibility(View.VISIBLE);
                // Label order: own message that is also the owner's, then own, then the owner's.
                // Anyone else gets the author view made invisible but still taking space.
                if (message.isMyMessage() && message.isOwnerMessage())
                    holder.author.setText(mContext.getResources().getString(R.string.str_geo_chat_created_by_me));
                else if (message.isMyMessage())
                    holder.author.setText(mContext.getResources().getString(R.string.str_geo_chat_written_by_me));
                else if (message.isOwnerMessage())
                    holder.author.setText(mContext.getResources().getString(R.string.str_geo_chat_written_by_author));
                else
                    holder.author.setVisibility(View.INVISIBLE);

                // Status icon order: an unsubscribed author gets a gray eye, then the chat owner
                // and moderators get a gold icon. For anyone else the icon is hidden.
                if (!message.userSubscribed) {
                    holder.adminStatus.setImageResource(R.drawable.blind_eye_icon);
                    holder.adminStatus.setColorFilter(mContext.getResources().getColor(R.color.dark_gray));
                } else if (message.isOwnerMessage()) {
                    holder.adminStatus.setImageResource(R.drawable.geo_chat_0);
                    holder.adminStatus.setColorFilter(mContext.getResources().getColor(R.color.gold_color));
                }
                else if (message.isModerator) {
                    holder.adminStatus.setImageResource(R.drawable.geo_chat_21);
                    holder.adminStatus.setColorFilter(mContext.getResources().getColor(R.color.gold_color));
                }
                else {
                    holder.adminStatus.setVisibility(View.GONE);
                }
            }

            holder.message.setText(message.msg);

            // Keeps the first and last children of the bubble and removes everything in between.
            // For example, 5 children lose the 3 at positions 1 to 3, and attachments are inserted
            // into that gap below.
            if (holder.messageContainer.getChildCount() > 2) {
                holder.messageContainer.removeViews(1, holder.messageContainer.getChildCount() - 2);
            }

            // Attachments are skipped once the photo has been hidden with the hide item.
            if (message.attachList.size() > 0 && !message.isPhotoComplained) {
                for (AbstractAttach attach : message.attachList)
                {
                    ImageView attachView = new ImageView(mContext);
                    int attachWidth = photoSizePx;
                    int attachHeight = photoSizePx;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    attachView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Type 3 is a sticker sized from stickerMap times the density factor; a width
                    // of 64 with factor 2 gives 128 px. A sticker missing from the map, or a null
                    // map, is skipped entirely by continue.
                    if (attach.attachType == 3)
                    {
                        int stickerID = ((StickerAttach)attach).getStickerID();
                        if (LPApplication.stickerMap != null && LPApplication.stickerMap.containsKey(stickerID)) {
                            int stickerWidth = LPApplication.stickerMap.get(stickerID).width;
                            int stickerHeight = LPApplication.stickerMap.get(stickerID).height;
                            attachWidth = stickerWidth * StickerSet.getDensity();
                            attachHeight = stickerHeight * StickerSet.getDensity();
                            layoutParams.width = attachWidth;
                            layoutParams.height = attachHeight;
                        }
                        else
                            continue;
                    }
                    else {
                        layoutParams.width = attachWidth;
                        layoutParams.height = attachHeight;
                    }
                    attachView.setLayoutParams(layoutParams);
                    // Any attachment that gets this far removes the bubble's padding and
                    // background.
                    holder.messageContainer.setPadding(0, 0, 0, 0);
                    holder.messageContainer.setBackgroundResource(android.R.color.transparent);
                    // Type 2 attachments get the shared mask and, outside mode 1, a click handler
                    // that opens the photo viewer.
                    if (attach.attachType == 2)
                    {
                        // The mask is built by drawing nine_patch_4 into a bitmap of the
                        // attachment size. It is reused until the weak reference is cleared.
                        if (messageMask.get() == null) {
                            NinePatchDrawable d = (NinePatchDrawable) LPApplication.getInstance().getResources()
                                    .getDrawable(R.drawable.nine_patch_4);
                            d.setBounds(new Rect(0, 0, attachWidth, attachHeight));
                            Bitmap mask = Bitmap.createBitmap(attachWidth, attachHeight, Bitmap.Config.ARGB_8888);
                            d.draw(new Canvas(mask));
                            messageMask = new WeakReference<Bitmap>(mask);
                        }
                        final String attachPreviewURL = attach.getMediaURL();
                        final long msgTime = message.timestamp;
                        if (parentFragment.mode != 1) {
                            attachView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Taps are ignored unless item clicks are allowed. Opening the
                                    // viewer sets this to false, so later taps do nothing until
                                    // something allows them again.
                                    if (UserHomeActivity.fragment.isAllowItemClick()) {
                                        ViewUserAlbumsPhotoFragment fragment = new ViewUserAlbumsPhotoFragment();
                                        fragment.setUser(new OtherUser());
                                        Album album = new Album(false);
                                        int photoPosInAlbum = -1;
                                        // Builds one album from every ImageAttach in all messages,
                                        // in list order. It records the index of the image whose
                                        // message timestamp and URL match the tapped one; for
                                        // example, if earlier messages hold 2 images and the
                                        // tapped image comes first in its message, the index is 2.
                                        // With no match the index stays -1.
                                        for (int position = 0; position < getCount(); position++) {
                                            GeoChatMessage message = getItem(position);
                                            if ((message == null) || (message.attachList.size() <= 0))
                                                continue;
                                            for (AbstractAttach attach : message.attachList) {
                                                if (attach instanceof ImageAttach) {
                                                    Photo photo = new Photo();
                                                    photo.id = 0;
                                                    photo.intim = 0;
                                                    photo.state = 0;
                                                    photo.setUrl(attach.getMediaURL());
                                                    album.photos.add(photo);
                                                    if (msgTime == message.timestamp)
                                                        if (attachPreviewURL.equals(attach.getMediaURL()))
                                                            photoPosInAlbum = album.photos.size() - 1;
                                                }
                                            }
                                        }
                                        fragment.setUserAlbum(album);
                                        fragment.setCurrentPosInAlbum(photoPosInAlbum);
                                        UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.ViewUserAlbumsPhotoFragment", false);
                                        UserHomeActivity.fragment.setAllowItemClick(false);
                                    }
                                }
                            });
                        }
                    }
                    // Inserted just before the last child, so that child stays at the end below
                    // the attachments.
                    holder.messageContainer.addView(attachView, holder.messageContainer.getChildCount() - 1);
                    // The mask is passed only for type 2. Stickers and other types load unmasked
                    // at their computed size.
                    ImageLoaderHelper.getInstance().loadCustomMaskedImage(
                            attach.getMediaURL(),
                            attachView,
                            R.drawable.img_attach_photo_stub,
                            true,
                            attachWidth,
                            attachHeight,
                            (attach.attachType == 2) ? messageMask.get() : null,
                            300, null, false);
                }
            }
        }

        // Replaces the full opacity set above, so blamed messages show at 30%.
        row.setAlpha(message.blamed ? 0.3f : 1.0f);
        return row;
    }

    /**
     * Removes by key and rebuilds the sorted index from the remaining keys. A key not in the map
     * changes nothing, and observers are not notified here.
     */
    public void removeItem(long messageId) {
        synchronized (messagesHashMap) {
            messagesHashMap.remove(messageId);
            messagesMapIndex.clear();
            messagesMapIndex.addAll(messagesHashMap.keySet());
            Collections.sort(messagesMapIndex);
        }
    }

    /**
     * Set by the first addData call, even one with null, and gates addStubMessage.
     */
    private boolean isFirstDataIsAdded = false;

    @Override
    public void addData(Collection<? extends GeoChatMessage> collection) {
        isFirstDataIsAdded = true;
        if (collection == null)
            return;
        GeoChatMessage[] messagesArray = ((Collection<GeoChatMessage>) collection).toArray(new GeoChatMessage[0]);
        synchronized (messagesHashMap) {
            for(int i = 0; i < messagesArray.length; i++) {
                // Insertion and duplicate handling are up to ChatMessageHelper. The index is
                // rebuilt once after the whole batch, not once per message.
                ChatMessageHelper.putGeoChatMessageToMap(messagesHashMap, messagesArray[i]);
            }
            messagesMapIndex.clear();
            messagesMapIndex.addAll(messagesHashMap.keySet());
            Collections.sort(messagesMapIndex);
        }
    }

    /**
     * Counts incoming messages whose muid is not yet a key, without changing the map. For example,
     * 3 incoming with 1 already present gives 2, and a null collection gives 0.
     */
    public int checkMessagesToAdd(Collection<? extends GeoChatMessage> collection) {
        addedMessagesCount = 0;
        if (collection == null)
            return 0;
        GeoChatMessage[] messagesArray = ((Collection<GeoChatMessage>) collection).toArray(new GeoChatMessage[0]);
        synchronized (messagesHashMap) {
            addedMessagesCount = 0;
            for(int i = 0; i < messagesArray.length; i++) {
                if (!messagesHashMap.containsKey(messagesArray[i].muid))
                    addedMessagesCount++;

            }
        }

        return addedMessagesCount;
    }

    /**
     * Returns a new list of the values taken under the lock. The list follows HashMap iteration
     * order, not key order.
     */
    public ArrayList<GeoChatMessage> getData() {
        ArrayList<GeoChatMessage> messages;
        synchronized (messagesHashMap) {
            messages = new ArrayList<GeoChatMessage>(messagesHashMap.values());
        }
        return messages;
    }

    /**
     * The index is rebuilt and the manager's counters advanced only when putGeoChatMessageToMap
     * returns true. The return value is always the last position, size minus 1; for example, 4
     * messages gives 3.
     */
    public int addMessage(GeoChatMessage message) {
        synchronized (messagesHashMap) {
            if (ChatMessageHelper.putGeoChatMessageToMap(messagesHashMap, message)) {
                messagesMapIndex.clear();
                messagesMapIndex.addAll(messagesHashMap.keySet());
                Collections.sort(messagesMapIndex);
                messagesManager.currentMessagesNumber++;
                messagesManager.currentDBOffset++;
            }
            return messagesHashMap.size() - 1;
        }
    }

    public int addStubMessage(final GeoChatMessage msg) {
        // Before the first addData, the call reposts itself every 100 ms through a Handler on the
        // current thread's Looper and returns 0 at once. That 0 is not the stub's position.
        if (isFirstDataIsAdded == false) {
            // retry until the first data portion has been added
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addStubMessage(msg);
                }
            }, 100);
            return 0;
        } else {
            // With an empty index the stub gets key 1. If the last message is a stub, its muid is
            // reused. Otherwise the stub gets the largest key plus 1, so keys [5, 7, 9] give 10,
            // which keeps the index sorted without a re-sort.
            long stubMessageIndex = 1;
            synchronized (messagesHashMap) {
                if (messagesMapIndex.size() > 0) {
                    GeoChatMessage lastMessage = messagesHashMap.get(messagesMapIndex.get(messagesMapIndex.size() - 1));
                    if (lastMessage.isStub)
                        stubMessageIndex = lastMessage.muid;
                    else
                        stubMessageIndex = messagesMapIndex.get(messagesMapIndex.size() - 1) + 1;
                }
                messagesHashMap.put(stubMessageIndex, msg);
                messagesMapIndex.add(stubMessageIndex);
                // Unlike addData, this refreshes the list itself, and does so while still holding
                // the map lock.
                notifyDataSetChanged();
                return messagesHashMap.size() - 1;
            }
        }
    }

    /**
     * Runs under the map lock, like the other mutators.
     */
    public void updateAvatar(long userId, String userAvaUrl) {
        // Gives every message from userId the new URL, which the next getView loads. The keys do
        // not change, and no refresh is triggered here.
        synchronized (messagesHashMap) {
            for(GeoChatMessage message : messagesHashMap.values()) {
                if (message.user_id == userId)
                    message.avaurl = userAvaUrl;
            }
            messagesMapIndex.clear();
            messagesMapIndex.addAll(messagesHashMap.keySet());
            Collections.sort(messagesMapIndex);
        }
    }

    /**
     * Count is the map size, read under the lock.
     */
    @Override
    public int getCount() {
        synchronized (messagesHashMap) {
            return messagesHashMap.size();
        }
    }

    /**
     * A position past the end returns the last message instead of throwing, and an empty map
     * returns null. The nested getCount calls take the same monitor again, which Java allows
     * because monitors are reentrant.
     */
    @Override
    public GeoChatMessage getItem(int position) {
        synchronized (messagesHashMap) {
            if (getCount() == 0) {
                return null;
            }
            if (position >= getCount()) {
                return messagesHashMap.get(messagesMapIndex.get(messagesMapIndex.size() - 1));
            }

            return messagesHashMap.get(messagesMapIndex.get(position));
        }
    }

    /**
     * Ids are positions, so a message's id shifts when messages with smaller keys are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Closes only the most recently created popup, if there is one.
     */
    public void dismissMenuPopup() {
        if (popup != null)
            popup.dismiss();
    }

    /**
     * View references for one row, filled in by initView.
     */
    private class Holder {
        public ViewGroup root;
        public TextView message;
        public TextView time;
        public TextView author;
        public ImageView streamGiftIcon;
        public FrameLayout messageMenu;
        public ImageView icon;
        public ImageView adminStatus;
        public ViewGroup messageContainer;
        public ProgressBar iconAbsent;
        public ProgressBar sendingProgress;
    }
}
