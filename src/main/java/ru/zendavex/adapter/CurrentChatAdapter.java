/*
 * Backs a chat list with messages held in a map keyed by a Long, which checkMessagesToAdd compares
 * with each message's muid, plus a sorted list of those keys that turns list positions into map
 * lookups, so rows appear in ascending key order. Every read and write of the map and its index
 * happens under a lock on the map, and each method that adds or removes entries rebuilds and
 * re-sorts the index. getView picks one of four row layouts from the message direction and
 * restriction flag, and initView fills the row with time labels, tint, read icon, invite cards,
 * photo, gift and sticker attachments, and premium prompts. The mutating methods change data and
 * persist messages with save(), but none of them calls notifyDataSetChanged.
 */
package ru.zendavex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.GeoChatInviteAttach;
import ru.zendavex.data.attach.GiftAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.manager.chat.MessagesManager;
import ru.zendavex.ui.GeoChatFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.ViewUserAlbumsPhotoFragment;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment;
import ru.zendavex.utill.ChatMessageHelper;
import ru.zendavex.utill.LPAsyncTask;

/**
 * Adapter for a single conversation: messages of type 1 are drawn with the local user's layouts,
 * and any other type is drawn with the other user's layouts.
 */
public class CurrentChatAdapter extends BaseAdapter implements IAddData<ChatMessage>
{
    private static final String TAG = "CurrentChatAdapter";

    /**
     * Activity used for inflating rows, reading resources and creating attachment image views.
     */
    public Activity mContext;

    /**
     * The same map object the caller passed in, not a copy. It is also the lock object for every
     * access in this adapter.
     */
    private HashMap<Long, ChatMessage> messagesHashMap;
    /**
     * Keys of messagesHashMap in ascending order, so row i shows
     * messagesHashMap.get(messagesMapIndex.get(i)). It must be rebuilt after any change to the
     * map's key set, as removeItem, addData and addMessage do.
     */
    private ArrayList<Long> messagesMapIndex;

    private OtherUser otherUser;
    private User user;
    /**
     * Scratch calendar reused by initView to split message times into year, day, hour and minute.
     * It is only touched while the map lock is held.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Result of the last checkMessagesToAdd call, kept as a field so callers can read it
     * afterwards.
     */
    public int addedMessagesCount = 0;


    private final LayoutInflater mInflater;
    /**
     * Bubble masks are built lazily from nine-patch drawables the first time a type 2 attachment
     * is drawn for each direction, then reused for every later row. Each stays null until then, or
     * after a failed allocation.
     */
    private Bitmap myMessageMask;
    private Bitmap otherMessageMask;

    /**
     * Its currentMessagesNumber and currentDBOffset counters are bumped by addMessage for each
     * message actually inserted.
     */
    public MessagesManager messagesManager;
    /**
     * Edge length in pixels of the square used for photo and gift attachments; stickers compute
     * their own size.
     */
    private int photoSizePx;

    /**
     * Builds the initial sorted index from the map's current keys under the map lock, and caches
     * the signed-in user, the inflater and the attachment size. Later additions have to go through
     * addData or addMessage so that the index stays in step with the map.
     */
    public CurrentChatAdapter(Activity mContext, HashMap<Long, ChatMessage> messagesHashMap, OtherUser otherUser, MessagesManager messagesManager) {

        this.messagesHashMap = messagesHashMap;
        synchronized (this.messagesHashMap) {
            messagesMapIndex = new ArrayList<>(this.messagesHashMap.keySet());
            Collections.sort(messagesMapIndex);
        }
        this.otherUser = otherUser;
        this.mContext = mContext;
        user = LPApplication.getInstance().getAccountService().getUser();

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messagesManager = messagesManager;
        this.photoSizePx = this.mContext.getResources().getDimensionPixelSize(R.dimen.attach_image_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns null only when the map is empty; no row is bound then, and an empty
        // LinearLayout is returned below.
        ChatMessage message = getItem(position);

        if (message != null) {
            // showRestrictions swaps in the restricted variant of each layout, giving four
            // layouts, while getViewTypeCount reports only two types.
            if (message.type == 1)
                convertView = initView(message, message.showRestrictions ? R.layout.view_row_chat_me_restricted : R.layout.view_row_chat_me, convertView, parent, user, position);
            else
                convertView = initView(message, message.showRestrictions ? R.layout.view_row_chat_otheruser_restricted : R.layout.view_row_chat_otheruser, convertView, parent, otherUser, position);
        }

        if (convertView == null)
            return new LinearLayout(mContext);

        return convertView;
    }

    /**
     * Removes by map key, not by list position, then rebuilds the sorted index. Removing an absent
     * key leaves the map as it was and still rebuilds the same index.
     */
    public void removeItem(long id)
    {
        synchronized (messagesHashMap) {
            messagesHashMap.remove(id);
            messagesMapIndex.clear();
            messagesMapIndex.addAll(messagesHashMap.keySet());
            Collections.sort(messagesMapIndex);
        }
    }

    /**
     * View references looked up once per inflated row and stored as that row's tag.
     */
    private class Holder {
        TextView message;
        TextView time;
        TextView timeShort;
        ViewGroup messageContainer;
        ImageView readStatusIcon;
    }

    /**
     * Inflates a fresh row from resourceId on every call, ignoring the recycled convertView, and
     * binds it. The user parameter shadows the field of the same name, so inside this method user
     * is the message's author: the local user for type 1 and otherUser otherwise.
     */
    private View initView(ChatMessage message, int resourceId, View convertView, ViewGroup parent, AbstractUser user, int position) {

        if (position >= getCount()) {
            getCount();
        }

        // Binding runs under the map lock because getItem(position - 1) and the shared calendar
        // are used below.
        synchronized (messagesHashMap) {
            convertView = mInflater.inflate(resourceId, parent, false);
            Holder holder = new Holder();
            holder.time = (TextView) convertView.findViewById(R.id.view_row_chat_me_tv_time);
            holder.timeShort = (TextView) convertView.findViewById(R.id.view_row_chat_time);
            holder.message = (TextView) convertView.findViewById(R.id.view_row_chat_me_tv_message);
            holder.messageContainer = (ViewGroup) convertView.findViewById(R.id.message_bubble_container);
            holder.readStatusIcon = (ImageView) convertView.findViewById(R.id.is_readed_status);
            convertView.setTag(holder);

            convertView.setAlpha(1);

            String relativeTime = message.getRelativeTime(mContext);
            holder.time.setText(Html.fromHtml(relativeTime));
            holder.time.setVisibility(View.VISIBLE);
            // The short label keeps only the text after the first comma, trimmed, so "a, b" gives
            // "b". With no comma, indexOf returns -1 and the whole string is kept.
            holder.timeShort.setText(relativeTime.substring(relativeTime.indexOf(",") + 1).trim());

            // The bubble tint is cleared first, so only the conditions below can tint a row.
            Drawable wrappedDrawable = DrawableCompat.wrap(holder.messageContainer.getBackground());
            DrawableCompat.setTintList(wrappedDrawable, null);

            // For received messages, isRead is set to 0 in memory only, with no save here. When
            // the other user is fake with fakeType -1000, the bubble gets the winked tint.
            if (message.type == 0) {
                message.isRead = 0;
                if (otherUser.isFakeUser && otherUser.fakeType == -1000)
                    DrawableCompat.setTint(wrappedDrawable, LPApplication.getInstance().getResources().getColor(R.color.chat_winked_color));
            }
            if (message.type == 1) {
                // Own messages show the read-status icon unless isRead equals 1. Unsent messages
                // to a fake user get the unsent tint.
                holder.readStatusIcon.setVisibility(message.isRead == 1 ? View.GONE : View.VISIBLE);
                if (otherUser.isFakeUser && message.sent == false)
                    DrawableCompat.setTint(wrappedDrawable, LPApplication.getInstance().getResources().getColor(R.color.chat_unsended_color));
            }

            // The full time label is hidden when this message and the previous one share year, day
            // and hour and are less than 15 minutes apart. For example, 10:03 then 10:14 gives 14
            // - 3 = 11, so the label is hidden; 10:50 then 11:02 differ in hour, so it stays
            // visible. message.time holds seconds, hence the multiply by 1000.
            if (position > 0) {
                calendar.setTimeInMillis(Long.valueOf(message.time) * 1000L);
                int d2 = calendar.get(Calendar.DAY_OF_YEAR);
                int y2 = calendar.get(Calendar.YEAR);
                int h2 = calendar.get(Calendar.HOUR_OF_DAY);
                int m2 = calendar.get(Calendar.MINUTE);

                ChatMessage messagePrev = getItem(position - 1);
                calendar.setTimeInMillis(Long.valueOf(messagePrev.time) * 1000L);
                int d1 = calendar.get(Calendar.DAY_OF_YEAR);
                int y1 = calendar.get(Calendar.YEAR);
                int h1 = calendar.get(Calendar.HOUR_OF_DAY);
                int m1 = calendar.get(Calendar.MINUTE);
                if (y2 == y1 && d2 == d1 && h2 == h1) {
                    if (m2 - m1 < 15)
                        holder.time.setVisibility(View.GONE);
                }
            }
            // Only the first child of the bubble container is kept; attachment views are appended
            // after it.
            if (holder.messageContainer.getChildCount() > 1)
                holder.messageContainer.removeViews(1, holder.messageContainer.getChildCount() - 1);

            String textForMessage = message.message;

            // Attachments are handled in list order. Type 6 is skipped, type 4 becomes an invite
            // card and moves on to the next attachment, and every other type becomes one
            // ImageView.
            if (message.attachList.size() > 0) {
                for (final AbstractAttach attach : message.attachList) {
                    if (attach.attachType == 6) {
                        // attach type 6 is not rendered here
                    } else {
                        if (attach.attachType == 4) {
                            //add invite layout
                            final GeoChatInviteAttach gcAttach = (GeoChatInviteAttach) attach;
                            View inviteLayout = LayoutInflater.from(LPApplication.getInstance()).inflate(message.type == 0 ? R.layout.view_chat_gc_invite_other_user : R.layout.view_chat_gc_invite_me, holder.messageContainer, false);

                            ImageView inviteChatAvatar = (ImageView) inviteLayout.findViewById(R.id.inviteChatAvatar);
                            // For received invites, the avatar comes from the media URL after
                            // replaceFromEnd turns "@" into "m_". Without a URL, a generated icon
                            // and colour keyed by geoChatUserId are used when that id is not
                            // negative; otherwise the avatar is hidden. Own invites never show it.
                            if (message.type == 0) {
                                if (gcAttach.getMediaURL() != null && !gcAttach.getMediaURL().isEmpty()) {
                                    ImageLoaderHelper.getInstance().loadCircleImage(LPApplication.replaceFromEnd(gcAttach.getMediaURL(), "@", "m_"),
                                            inviteChatAvatar,
                                            0,
                                            null,
                                            true,
                                            LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_invite_user_avatar),
                                            LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.geo_chat_invite_user_avatar),
                                            null, 300, null);
                                    inviteChatAvatar.setBackgroundResource(0);

                                } else {
                                    if (gcAttach.getGeoChatUserId() >= 0) {
                                        inviteChatAvatar.setVisibility(View.VISIBLE);
                                        inviteChatAvatar.setImageResource(mContext.getResources().getIdentifier("geo_chat_" +
                                                        GeoChatMessage.getIconResourceId(gcAttach.getGeoChatUserId()), "drawable",
                                                mContext.getResources().getString(R.string.package_name_for_resources)));
                                        inviteChatAvatar.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_background));
                                        ((GradientDrawable) (inviteChatAvatar).getBackground()).setColor(GeoChatMessage.getIconColor(gcAttach.getGeoChatUserId()));
                                    } else {
                                        inviteChatAvatar.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                inviteChatAvatar.setVisibility(View.GONE);
                            }
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The invite container is fixed at 240dp wide, converted to pixels.
                            layoutParams.width = LPApplication.getInstance().convertDPtoPX(240);
                            inviteLayout.findViewById(R.id.inviteChatContainer).setLayoutParams(layoutParams);
                            ((TextView) inviteLayout.findViewById(R.id.invited_chat_name)).setText(gcAttach.getChatTitle());
                            holder.messageContainer.addView(inviteLayout);
                            // The invite card replaces the text, so the message text view is
                            // hidden.
                            holder.message.setVisibility(View.GONE);
                            // Only received invites get a working accept button.
                            if (message.type == 0) {
                                final Button acceptInvite = (Button) inviteLayout.findViewById(R.id.btn_accept_invite_request);


                                acceptInvite.setTransformationMethod(null);
                                acceptInvite.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        {
                                            // A tap counts only while the home fragment allows
                                            // item clicks. The button and item clicks are both
                                            // disabled before the request, so repeat taps are
                                            // ignored while it runs.
                                            if (UserHomeActivity.fragment.isAllowItemClick()) {
                                                acceptInvite.setEnabled(false);
                                                UserHomeActivity.fragment.setAllowItemClick(false);
                                                new LPAsyncTask<Void, Void, LPResponse>(null) {
                                                    @Override
                                                    protected LPResponse doInBackground(Void... params) {
                                                        // Runs the registration on a worker thread with the
                                                        // invite's chat id and its cs value.
                                                        return LPApplication.getInstance().getAccountService().registerInGeoChatAfterInvite(gcAttach.getInvitToGeoChatId(), gcAttach.getCs());
                                                    }

                                                    @Override
                                                    protected void onPostExecute(LPResponse aResp) {
                                                        super.onPostExecute(aResp);
                                                        Log.v("TEST", "result:" + aResp.jsResponse);
                                                        // Success, or errno 4, opens the invited chat in a
                                                        // GeoChatFragment in mode 2 on the UI thread. Any
                                                        // other result shows strErr as a toast and
                                                        // re-enables the button.
                                                        if (aResp.ok || aResp.errno == 4) {
                                                            LPApplication.sendGoogleAnalyticsEvent("event", "application", "accept_gc_invite_from_messages", null);
                                                            UserHomeActivity.getInstance().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    GeoChatFragment fragment = new GeoChatFragment();
                                                                    fragment.setMode(2);
                                                                    fragment.chatIdToOpen = gcAttach.getInvitToGeoChatId();
                                                                    UserHomeActivity.addFragment(fragment, "ru.zendavex.ui.GeoChatFragment.my", false);
                                                                    fragment.setAllowItemClick(false);
                                                                }
                                                            });

                                                        } else {
                                                            LPApplication.getInstance().showToast(aResp.strErr.toString(), Toast.LENGTH_LONG);
                                                            acceptInvite.setEnabled(true);
                                                        }

                                                    }
                                                }.executeInThreadPool();
                                            }
                                        }
                                    }
                                });
                            }
                            // Skips the image-view path below, which expects a picture attachment.
                            continue;
                        }

                        ImageView imageView = new ImageView(mContext);
                        // Defaults to a square of photoSizePx; stickers override it.
                        int imageHeight = photoSizePx;
                        int imageWidth = photoSizePx;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (attach.attachType == 3) {
                            int stickerID = ((StickerAttach) attach).getStickerID();
                            // Stickers are skipped entirely when the global sticker map is null or
                            // lacks the id. Otherwise the size is the stored width and height
                            // times StickerSet.getDensity(), so a 64 by 48 sticker at density 2
                            // becomes 128 by 96 pixels.
                            if (LPApplication.stickerMap == null || !LPApplication.stickerMap.containsKey(stickerID))
                                continue;

                            int stickerHeight = LPApplication.stickerMap.get(stickerID).height;
                            int stickerWidth = LPApplication.stickerMap.get(stickerID).width;
                            imageHeight = stickerHeight * StickerSet.getDensity();
                            imageWidth = stickerWidth * StickerSet.getDensity();
                            params.height = imageHeight;
                            params.width = imageWidth;
                        } else
                        {
                            params.height = imageHeight;
                            params.width = imageWidth;
                        }

                        imageView.setLayoutParams(params);



                        // Any attachment other than a gift (type 1) strips the bubble background
                        // and padding, leaving the image on its own; gifts keep the bubble.
                        if (!(attach.attachType == 1)) {
                            holder.messageContainer.setBackgroundResource(android.R.color.transparent);
                            holder.messageContainer.setPadding(0, 0, 0, 0);
                        }

                        // The mask for this direction is drawn only once: the nine-patch is
                        // stretched to the image size on a new ARGB_8888 bitmap and kept in the
                        // field. If allocation throws OutOfMemoryError, the field stays null, a GC
                        // is requested, and the next type 2 attachment tries again.
                        if (attach.attachType == 2 && ((message.type == 1 && myMessageMask == null) || (message.type == 0 && otherMessageMask == null))) {
                            NinePatchDrawable drawable;
                            if (message.type == 0) {
                                drawable = (NinePatchDrawable) LPApplication.getInstance().getResources().getDrawable(R.drawable.nine_patch);
                            } else {
                                drawable = (NinePatchDrawable) LPApplication.getInstance().getResources().getDrawable(R.drawable.nine_patch_2);
                            }
                            drawable.setBounds(new Rect(0, 0, imageWidth, imageHeight));
                            Bitmap b = null;
                            try {
                                b = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(b);
                                drawable.draw(canvas);

                                if (message.type == 1) {
                                    myMessageMask = b;
                                } else {
                                    otherMessageMask = b;
                                }
                            } catch (OutOfMemoryError e) {
                                System.gc();
                            }
                        }

                        // Tapping an image opens a photo viewer over an album of every image
                        // attachment in the chat, in list order. The tapped photo is found by
                        // matching both the message time and the URL captured here. If nothing
                        // matches, cp stays -1; if several match, the last one wins.
                        if (attach instanceof ImageAttach) {
                            final String attachUrl = attach.getMediaURL();
                            final String msgTime = message.time;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (UserHomeActivity.fragment != null && UserHomeActivity.fragment.isAllowItemClick()) {
                                        ViewUserAlbumsPhotoFragment nextFragment = new ViewUserAlbumsPhotoFragment();
                                        nextFragment.setUser(otherUser);
                                        Album userAlbum = new Album(false);
                                        int cp = -1;
                                        for (int i = 0; i < getCount(); i++) {
                                            ChatMessage msg = getItem(i);
                                            if (msg != null){
                                                if(msg.attachList.size()>0){
                                                    for (final AbstractAttach attach : msg.attachList) {

                                                        if (attach instanceof ImageAttach) {
                                                            // Viewer photos carry only the URL; id, intim and
                                                            // state are all zero.
                                                            Photo p = new Photo();
                                                            p.id = 0;
                                                            p.intim = 0;
                                                            p.state =0;
                                                            p.setUrl(attach.getMediaURL());
                                                            userAlbum.photos.add(p);
                                                            if (msgTime.equals(msg.time) && attachUrl.equals(attach.getMediaURL()))
                                                                cp = userAlbum.photos.size() - 1;

                                                        }

                                                    }
                                                }


                                            }
                                        }
                                        nextFragment.setUserAlbum(userAlbum);
                                        nextFragment.setCurrentPosInAlbum(cp);

                                        UserHomeActivity.addFragment(nextFragment, "ru.zendavex.ui.ViewUserAlbumsPhotoFragment", false);
                                        // Item clicks are turned off once the viewer has been
                                        // added.
                                        UserHomeActivity.fragment.setAllowItemClick(false);
                                    }
                                }
                            });
                        }
                        holder.messageContainer.addView(imageView);

                        // Gifts show their comment instead of the message text, and an empty
                        // comment hides the text view.
                        if (attach.attachType == 1) {
                            GiftAttach giftAttach = (GiftAttach) attach;
                            textForMessage = giftAttach.getGiftComment();
                            if (textForMessage.isEmpty())
                                holder.message.setVisibility(View.GONE);
                        }

                        // The placeholder depends on gift versus other types. The mask is the
                        // cached bitmap for the message's direction, which may still be null.
                        // Stickers load without a mask, and every image loads at the computed
                        // imageWidth and imageHeight.
                        ImageLoaderHelper.getInstance().loadCustomMaskedImage(attach.getMediaURL(), imageView, (attach.attachType == 1) ? R.drawable.img_attach_gift_stub : R.drawable.img_attach_photo_stub, true, imageWidth, imageHeight, attach.attachType != 3 ? ((message.type == 0) ? otherMessageMask : myMessageMask) : null, 300, null, false);
                    }
                }
            }
            // Set after the loop, so that a gift comment can replace the text.
            holder.message.setText(textForMessage);
            if (message.showRestrictions) {
                ArrayList<BasicNameValuePair> extras = new ArrayList<BasicNameValuePair>();
                extras.add(new BasicNameValuePair("origin", "usermessages"));
                extras.add(new BasicNameValuePair("login", otherUser.login));
                extras.add(new BasicNameValuePair("event", "purchase"));
                extras.add(new BasicNameValuePair("track", otherUser.track));
                if (otherUser.isFakeUser) {
                    if (otherUser.fakeType == -1000)
                        extras.add(new BasicNameValuePair("winked", "1"));
                    else
                        extras.add(new BasicNameValuePair("fake", String.valueOf(otherUser.fakeType)));
                }
                // On own restricted rows, the premium button reports a pay source and opens the
                // purchase dialog, then logs message_block_try. Fake users get the bot-style
                // notify, with 10 when winked and 6 otherwise. The two buttons on received
                // restricted rows below do the same.
                if (message.type == 1) {
                    View btn = convertView.findViewById(R.id.str_chat_need_premium_get_btn);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (otherUser.isFakeUser)
                                LPApplication.getInstance().getAccountService().sendBotServerNotify("paysource", "36", otherUser.login, otherUser.fakeType == -1000 ? "10" : "6");
                            else
                                LPApplication.getInstance().getAccountService().sendServerNotify("paysource", "3");
                            UserHomeActivity.addFragment(new BuyPremiumDialogFragment(), null);
                            LPApplication.sendFireBaseEvent("message_block_try",null);
                        }
                    });
                    // The free button is hidden here for a real user when isThisDom2App() is
                    // false, and below for any fake user. It therefore stays visible only for a
                    // real user when isThisDom2App() is true.
                    if (!LPApplication.getInstance().isThisDom2App() && !otherUser.isFakeUser) {
                        Button buyFreeBtn = (Button) convertView.findViewById(R.id.str_chat_need_premium_get_for_free_btn);
                        buyFreeBtn.setActivated(false);
                        buyFreeBtn.setVisibility(View.GONE);
                    }

                    // This event is sent every time an own restricted row is bound, not once per
                    // message. Its name depends on whether the adapter holds any messages.
                    LPApplication.sendFireBaseEvent(getCount() > 0 ? "message_block_reply" : "message_block_first_try",null);
                    //устанавливаем текст
                    if (message.restrictionsText != null) {
                        // Only a non-null restrictionsText replaces the layout's own restriction
                        // text.
                        TextView restrictionTV = (TextView) convertView.findViewById(R.id.restriction_text);
                        restrictionTV.setText(message.restrictionsText);
                    }

                    if (otherUser.isFakeUser) {
                        convertView.findViewById(R.id.str_chat_need_premium_get_for_free_btn).setVisibility(View.GONE);
                    }
                } else {
                    // Received restricted rows insert the author's name here, because user is the
                    // method parameter, which is otherUser for these rows.
                    TextView t = (TextView) convertView.findViewById(R.id.str_chat_write_restriction_view);
                    t.setText(LPApplication.getInstance().getString(R.string.str_chat_write_restriction, user.name));
                    convertView.findViewById(R.id.str_chat_write_restriction_unblock_chat_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (otherUser.isFakeUser)
                                LPApplication.getInstance().getAccountService().sendBotServerNotify("paysource", "36", otherUser.login, otherUser.fakeType == -1000 ? "10" : "6");
                            else
                                LPApplication.getInstance().getAccountService().sendServerNotify("paysource", "3");
                            UserHomeActivity.addFragment(new BuyPremiumDialogFragment(), null);
                            LPApplication.sendFireBaseEvent("message_block_try",null);
                        }
                    });
                    convertView.findViewById(R.id.str_chat_write_restriction_get_vip_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (otherUser.isFakeUser)
                                LPApplication.getInstance().getAccountService().sendBotServerNotify("paysource", "36", otherUser.login, otherUser.fakeType == -1000 ? "10" : "6");
                            else
                                LPApplication.getInstance().getAccountService().sendServerNotify("paysource", "3");
                            UserHomeActivity.addFragment(new BuyPremiumDialogFragment(), null);
                            LPApplication.sendFireBaseEvent("message_block_try",null);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Returns the message type as is, so it has to be 0 or 1 to fit the two view types declared
     * below.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage item = getItem(position);
        return item.type;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // return number of different view types here
    }

    /**
     * Counts map entries rather than index entries; the two agree as long as the map's keys change
     * only through this adapter's methods.
     */
    @Override
    public int getCount() {
        synchronized (messagesHashMap) {
            return messagesHashMap.size();
        }
    }

    /**
     * Positions at or past the end clamp to the last message instead of throwing, and an empty map
     * gives null. With 3 messages, for example, positions 3 and 10 both return the message at
     * index 2.
     */
    @Override
    public ChatMessage getItem(int position) {
        ChatMessage msg;
        synchronized (messagesHashMap) {
            if (getCount() == 0)
                return null;

            if (position >= getCount())
                msg = messagesHashMap.get(messagesMapIndex.get(messagesMapIndex.size() - 1));
            else
                msg = messagesHashMap.get(messagesMapIndex.get(position));

            return msg;
        }
    }

    /**
     * The position doubles as the id, so ids shift when messages are inserted before a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null is ignored, and the collection is copied to an array before the lock is taken. The
     * index is rebuilt and restrictions cleared only when putChatMessageToMap reported at least
     * one insertion, so a batch of duplicates changes nothing.
     */
    @Override
    public void addData(Collection<? extends ChatMessage> c) {
        if (c == null) return;
        ChatMessage[] objs = c.toArray(new ChatMessage[0]);
        synchronized (messagesHashMap) {
            boolean newMessagesAdded = false;
            for (int i = 0; i < objs.length; i++) {
                if(ChatMessageHelper.putChatMessageToMap(messagesHashMap, objs[i]))
                    newMessagesAdded = true;
            }
            //only if there are messages realy addded - update map index
            if (newMessagesAdded) {
                messagesMapIndex.clear();
                messagesMapIndex.addAll(messagesHashMap.keySet());
                Collections.sort(messagesMapIndex);
                clearRestrictions();
            }
        }
    }

    /**
     * Counts, without changing the map, how many incoming messages have a muid not yet used as a
     * key, then stores the count in addedMessagesCount and returns it. Duplicates within the batch
     * each count: a map holding 5 and input 5, 6, 6 gives 2. A null collection resets the count to
     * 0.
     */
    public int checkMessagesToAdd (Collection<? extends ChatMessage> c) {
        addedMessagesCount = 0;
        if (c == null) return 0;
        ChatMessage[] objs = c.toArray(new ChatMessage[0]);
        synchronized (messagesHashMap) {
            addedMessagesCount = 0;
            for (int i = 0; i < objs.length; i++) {
                if (!messagesHashMap.containsKey(objs[i].muid)) {
                    addedMessagesCount++;
                }
            }
        }
        return addedMessagesCount;
    }

    /**
     * Returns a new list of the values in hash map order, not in the sorted index order.
     */
    public ArrayList<ChatMessage> getData() {
        synchronized (messagesHashMap) {
            ArrayList<ChatMessage> data = new ArrayList<ChatMessage>(messagesHashMap.values());
            return data;
        }
    }


    /**
     * Same insert path as addData for a single message, but on success it also increments the
     * manager's message count and database offset by one.
     */
    public void addMessage(ChatMessage message) {
        synchronized (messagesHashMap) {
            if (ChatMessageHelper.putChatMessageToMap(messagesHashMap, message)){
                messagesMapIndex.clear();
                messagesMapIndex.addAll(messagesHashMap.keySet());
                Collections.sort(messagesMapIndex);
                messagesManager.currentMessagesNumber++;
                messagesManager.currentDBOffset++;
                clearRestrictions();
            }
        }
    }

    /**
     * Not synchronized itself; addData and addMessage call it while holding the map lock. Each
     * cleared message is saved. For example, with keys 1, 2 and 3, the messages at 2 and 1 are
     * cleared and 3 keeps its flags.
     */
    public void clearRestrictions() {
        if (otherUser != null && otherUser.isFakeUser && messagesMapIndex.size() > 1) { // при наличии нескольких сообщений снимаем ограничения со всех, кроме последнего
            for (int i = messagesMapIndex.size() - 2; i >= 0; i--) {
                ChatMessage msg = messagesHashMap.get(messagesMapIndex.get(i));
                msg.showRestrictions = false;
                msg.restrictionsText = null;
                msg.save();
            }
        }
    }

    /**
     * Own messages with a timestamp at or before timeStamp get isRead set to 0 and are saved. A
     * message whose getId() is null is first linked to otherUser. Since initView hides the read
     * icon only when isRead is 1, these rows show it.
     */
    public void updateIsReaded(long timeStamp) {
        synchronized (messagesHashMap) {
            for (ChatMessage msg : messagesHashMap.values()) {
                if (msg.type == 1 && msg.timestamp <= timeStamp) {
                    msg.isRead = 0;
                    if (msg.getId() == null)
                        msg.otherUser = this.otherUser;
                    msg.save();
                }
            }
        }
    }

    /**
     * Applies the flag to every message and saves each one; rows pick the restricted layouts on
     * their next bind.
     */
    public void updateShowRestrictions(boolean b) {
        synchronized (messagesHashMap) {
            for (ChatMessage msg : messagesHashMap.values()) {
                msg.showRestrictions = b;
                msg.save();
            }
        }
    }
}
