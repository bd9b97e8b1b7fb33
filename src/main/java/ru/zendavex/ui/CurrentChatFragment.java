/*
 * Shows the conversation with one other user and sends text, sticker and photo messages to them.
 * The list starts from the 50 newest locally stored messages, and an endless wrapper adapter then
 * pages messages in through MessagesManager. A send first adds a local message to the list, posts
 * it on a background task and then updates that message from the server's answer. Several flags
 * are shared by the focus listeners, switchSmileVisibility, onSoftKeyBoardVisibilityChanged, the
 * pre-draw listener and onConfigurationChanged, and together they decide the input section's
 * bottom margin and whether the sticker panel shows: isSoftKeyboardVisible, smilesIsActive,
 * currentSoftKeyboardHeight, skipOrientationUpdate and orientationIsChanged. otherUser must be set
 * through setOtherUser, or restored from saved state, before onCreateView runs, because that
 * method dereferences it without a check.
 */
package ru.zendavex.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.query.Select;
import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.adapter.CurrentChatAdapter;
import ru.zendavex.adapter.IAddData;
import ru.zendavex.adapter.StickerSetHorizontalAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.GiftAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;
import ru.zendavex.data.sticker.IStickerSend;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.chat.MessagesManager;
import ru.zendavex.utill.ChatMessageHelper;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.SoftKeyboardUtil;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment;

/**
 * Chat screen fragment; it is also the keyboard-hide listener, the sticker-send callback and the
 * sticker-set selection callback passed to the sticker strip and sticker fragments it creates.
 */
public class CurrentChatFragment extends BaseUploadPhotoFragment implements SoftKeyboardUtil.OnSoftKeyBoardHideListener, IStickerSend, StickerSetHorizontalAdapter.ISelectStickerSet {

    private static final String TAG = CurrentChatFragment.class.getSimpleName();
    /**
     * The input section grows by one line height per new line up to this count; passing it takes
     * half a line back off, and dropping back to it adds that half line again.
     */
    private static final int MAX_MESSAGE_EDITOR_LINES = 4;

    /**
     * Icon inside the attach-menu button highlighted last; clearSelectedMenuItem removes its tint
     * but keeps the reference, so a repeated clear does no harm.
     */
    ImageView lastSelected;
    StickerSetHorizontalAdapter stickerSetListAdapter;

    private EditText msgBox;
    private ImageButton btnSend;
    private ListView chatListView;

    private ViewGroup smilesRoot;
    /**
     * Line count last used to size the input section; the text watcher moves it by one step per
     * call, so a multi-line paste is followed one line at a time.
     */
    private int prevLinesCount = 1;

    private Toolbar toolbar;
    private boolean fromContactList = false;
    private BadgeView unreadedMessageCounterBadge;
    /**
     * Messages that arrived while the list was more than 10 rows from the bottom; the badge shows
     * this value and the scroll listener counts it down.
     */
    public int unreadedMessageCounter;
    /**
     * Adapter position up to which unread messages have been seen; the scroll listener moves it
     * forward and older pages added above shift it down.
     */
    private int unreadMessagePosition;

    private CurrentChatAdapter currentChatAdapter;
    private MessagesManager messagesManager;

    private User user;
    private OtherUser otherUser;

    /**
     * Set before the keyboard is actually requested or reported, so the keyboard callback can tell
     * expected reports from stale ones.
     */
    public boolean isSoftKeyboardVisible = false;
    /**
     * Zero means the height is not yet known; the keyboard callback fills in the measured value.
     */
    public int currentSoftKeyboardHeight = 0;
    public boolean smilesIsActive = false;
    public boolean isPortrait = true;
    /**
     * One-shot flag: the next onConfigurationChanged call does not treat an isPortrait mismatch as
     * a rotation, then clears the flag.
     */
    public boolean skipOrientationUpdate = false;
    /**
     * When set, the next onConfigurationChanged fades the input section and stores
     * currentSoftKeyboardHeight in the application for later panel sizing.
     */
    public boolean showInputFieldAnimation = false;
    /**
     * Input section height read after the first layout; the send button restores it after the text
     * watcher has grown the section.
     */
    public int baseInputFieldHeight = 0;
    /**
     * Unread count already taken off the global UserHomeActivity.newmess counter, or still to be
     * taken off when onBackEvent finds the list near the bottom.
     */
    public int unreadedMessagesDelta = 0;
    /**
     * Last chat list height seen by the pre-draw listener; a change while the input is open jumps
     * the list to its last row.
     */
    private int prevChatListHeight = 0;
    /**
     * Set during a rotation with a known keyboard height so the pre-draw listener ignores the root
     * height change; the first drawn frame afterwards takes the new height as its baseline.
     */
    private boolean orientationIsChanged = false;
    /**
     * Root height baseline; a smaller root means the keyboard took space and a larger one means it
     * went away.
     */
    private int rootHeight = 0;
    /**
     * Last configuration received, reused when this class calls onConfigurationChanged itself to
     * lay the input out again.
     */
    private Configuration configuration;
    /**
     * Zero means no sticker set is shown yet, so the first selection does not push a back-stack
     * entry.
     */
    private int currentStickerSetId = 0;
    private boolean isAnonymousMode = false;
    private boolean busyNow;
    private ChatAdapter chatAdapterWrapper;
    /**
     * Lower bound for the input section height applied after each resize in the text watcher.
     */
    private int inputSectionHeight;
    /**
     * When true, onConfigurationChanged keeps the input section's bottom margin at zero unless the
     * sticker panel is active.
     */
    private boolean useZeroMargin = true;

    public static final int MENU_ID_CHAT_HEADER = 1;
    public static final int MENU_ID_VIEW_USER_HEADER = 2;
    public static final int MENU_ID_POPUP_MENU = 3;

    private View inputSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Account user; its sex id picks the analytics event name on send.
        user = LPApplication.getInstance().getAccountService().getUser();

        if (savedInstanceState != null) {
            // otherUser is reloaded from the database only when this instance lacks it and a saved
            // id exists.
            if (savedInstanceState.containsKey("other_user_id") && otherUser == null) {
                // A missing row gives null, and in that case otherUser keeps whatever value it
                // already had.
                OtherUser otherUserLoaded = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
                if (otherUserLoaded != null) {
                    otherUserLoaded.initORMData();
                    otherUser = otherUserLoaded;
                }
            }
        }

        // Hides the activity's bottom menu while the chat is open; setupActionBar repeats this on
        // every resume.
        if (UserHomeActivity.getInstance().bottomMenuView != null)
            UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);

        root = inflater.inflate(R.layout.fragment_chat_send_message, null);
        // Registers this fragment for keyboard show and hide reports, which arrive in
        // onSoftKeyBoardVisibilityChanged.
        SoftKeyboardUtil.observeSoftKeyBoard(getActivity(), this);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        UserHomeActivity.getInstance().setCaptchaIsShowingNow(false);
        Log.e(TAG, "chat onCreateView");
        // Publishes this root view on the activity's static field.
        UserHomeActivity.currentInflatedRoot = root;
        context = getActivity();

        // One-shot listener: after the first layout it scrolls to the newest message, once at once
        // and again after 100 ms, and records the input section's base height. The finally block
        // removes the listener even when a lookup throws, so it never runs twice.
        ViewTreeObserver vto = root.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (currentChatAdapter != null && currentChatAdapter.getCount() > 0) {
                        listToBottom(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listToBottom(0);
                            }
                        }, 100);
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams();
                    baseInputFieldHeight = params.height;
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                } finally {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The empty listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views underneath it.
        root.findViewById(R.id.scandal_promo).setVisibility(View.GONE);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Pull at the bottom: marks the wrapper's next load as a pull and a manual update, then
        // restarts appending. onDataReady turns the spinner off again.
        SwipeRefreshLayoutBottom refreshLayout = (SwipeRefreshLayoutBottom)root.findViewById(R.id.chat_messages_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "-------about to pull to refresh");
                if (CurrentChatFragment.this.chatAdapterWrapper != null) {
                    CurrentChatFragment.this.chatAdapterWrapper.setShowLoadingMessage(false);
                    CurrentChatFragment.this.chatAdapterWrapper.fromPull.set(true);
                    CurrentChatFragment.this.chatAdapterWrapper.manualUpdate.set(true);
                    resetData();
                }
            }
        });

        chatListView = (ListView) root.findViewById(R.id.current_chat_list);

        // Newest 50 stored messages for this conversation, in descending time order; otherUser
        // must already be set at this point.
        List<ChatMessage> initialMessagesList = new Select().
                from(ChatMessage.class).
                where("otherUser = ?", otherUser.getId()).
                limit(50).
                orderBy("timestamp DESC").
                execute();

        // The adapter starts from this map, filled through ChatMessageHelper from the stored
        // messages.
        HashMap<Long, ChatMessage> starterHashMap = new HashMap<>();
        for (ChatMessage cm : initialMessagesList) {
            cm.initORM();
            ChatMessageHelper.putChatMessageToMap(starterHashMap, cm);
            // Accounts with isStar set never keep the restriction notice that an errno 8 answer
            // puts on messages, so the flag is cleared and saved here.
            if (LPApplication.getInstance().getAccountService().getUser().isStar && cm.showRestrictions) {
                cm.showRestrictions = false;
                cm.save();
            }
        }
        // The manager holds the paging counters (currentMessagesNumber, currentDBOffset) that the
        // wrapper's cacheInBackground reads and resets.
        messagesManager = new MessagesManager(otherUser, null);
        currentChatAdapter = new CurrentChatAdapter(getActivity(), starterHashMap, otherUser, messagesManager);

        chatAdapterWrapper = new ChatAdapter(getActivity(), currentChatAdapter);
        chatListView.setAdapter(chatAdapterWrapper);
        chatListView.setOnScrollListener(new EndlessScrollListener());

        // With stored messages already shown, a server reload starts at once. Clearing is1stCall
        // skips the early return in cacheInBackground that would reuse the stored count. Setting
        // fromPull resets the manager to the newest page and makes the pending row invisible. The
        // getView call asks for a row past the last one.
        if (starterHashMap.size() > 0) {
            chatAdapterWrapper.prepareAppendTask();
            chatAdapterWrapper.restartAppending();
            chatAdapterWrapper.is1stCall.set(false);
            chatAdapterWrapper.fromPull.set(true);
            chatAdapterWrapper.getView(chatAdapterWrapper.getCount() + 1, null, null);
        }

        // Long press opens a copy or cite menu for text messages only.
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {
                try {
                    ChatMessage selectedChatMessage = currentChatAdapter.getItem(i);
                    final ViewGroup v = (ViewGroup) view.findViewById(R.id.message_bubble_container);
                    if (v != null) {
                        // The popup opens only for a message with no attachments, or with exactly
                        // one attachment of type 1 whose gift comment is not empty. Every other
                        // message is consumed without a menu. The GiftAttach cast runs only after
                        // the type check has passed, because of short-circuit evaluation.
                        if (selectedChatMessage == null || selectedChatMessage.attachList.size() > 1 || (selectedChatMessage.attachList.size() == 1 && (selectedChatMessage.attachList.get(0).attachType != 1 || ((GiftAttach) selectedChatMessage.attachList.get(0)).getGiftComment().isEmpty()))) {
                            return true;
                        }
                        // The bubble is dimmed while the menu is open; onDismiss sets it back to
                        // full opacity.
                        v.setAlpha(0.5f);
                        final TextView messageTextView = (TextView) view.findViewById(R.id.view_row_chat_me_tv_message);
                        // Text, time and the account user's name are read now, while the row view
                        // still shows this message.
                        final CharSequence text = messageTextView.getText().toString();
                        CharSequence time = ((TextView) view.findViewById(R.id.view_row_chat_time)).getText().toString();
                        final CharSequence fullTime = ((TextView) view.findViewById(R.id.view_row_chat_me_tv_time)).getText().toString();
                        final CharSequence userName = LPApplication.getInstance().getAccountService().getUser().name;
                        // The popup is built through the activity's state handler rather than
                        // inside the click callback.
                        UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
                            @Override
                            public void run() {
                                PopupMenu popup = new PopupMenu(context, messageTextView);

                                MenuInflater menuInflater = popup.getMenuInflater();
                                menuInflater.inflate(R.menu.copy_cite_message_popup_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        int itemId = item.getItemId();
                                        if (itemId == R.id.copy_message) {
                                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("LPchat", text);
                                            clipboard.setPrimaryClip(clip);
                                        } else if (itemId == R.id.cite_message) {
                                            // Cite adds a quote block on a new line after any text
                                            // already typed. For typed text "ok", user name N,
                                            // time T and message M, the result is "ok\n> N (T)\n>
                                            // M\n", and the cursor moves to the end.
                                            String currentInputText = msgBox.getText().toString();
                                            if (currentInputText.length() > 0) {
                                                currentInputText += "\n";
                                            }
                                            msgBox.setText(currentInputText + "> " + userName + " (" + fullTime + ")" + "\n> " + text + "\n");
                                            msgBox.setSelection(msgBox.getText().length());
                                            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) inputSection.getLayoutParams();
                                            // The input section grows by the line height times
                                            // (line count + 0.5); for a line height of 40 px and 3
                                            // lines that adds 140 px.
                                            rparams.height = (int) (rparams.height + msgBox.getLineHeight() * (msgBox.getLineCount() + 0.5));
                                        }
                                        return true;
                                    }
                                });
                                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu popupMenu) {
                                        v.setAlpha(1f);
                                    }
                                });
                                popup.show();
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
                return true;
            }
        });
        // A tap on a row undims its message text and closes the keyboard or sticker panel if
        // either is open.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view != null) {
                    View v = view.findViewById(R.id.view_row_chat_me_tv_message);
                    if (v != null) {
                        v.setAlpha(1f);
                    }
                }
                if (smilesIsActive || isSoftKeyboardVisible) {
                    hideInput();
                }
            }
        });
        btnSend = (ImageButton) root.findViewById(R.id.chat_send_btn_send);
        msgBox = (EditText) root.findViewById(R.id.chat_send_te_message_send);
        smilesRoot = (ViewGroup) root.findViewById(R.id.smiles_root);

        // Gaining focus marks the keyboard as expected with an unknown height (0), so the next
        // keyboard report records the real height and onConfigurationChanged plays the fade. The
        // 300 ms delay swaps the attach buttons for the send button; losing focus swaps them back.
        msgBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            root.findViewById(R.id.button_container).setVisibility(View.GONE);
                            root.findViewById(R.id.chat_send_btn_send).setVisibility(View.VISIBLE);
                        }
                    }, 300);
                    isSoftKeyboardVisible = true;
                    currentSoftKeyboardHeight = 0;
                    showInputFieldAnimation = true;
                    orientationIsChanged = false;
                    prevLinesCount = msgBox.getLineCount();
                    msgBox.setSelection(msgBox.getText().length());
                    smilesRoot.setVisibility(View.GONE);
                    // Removes the highlight from the attach-menu icon, because the keyboard
                    // replaces any panel that was selected.
                    clearSelectedMenuItem();
                } else {
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            root.findViewById(R.id.button_container).setVisibility(View.VISIBLE);
                            root.findViewById(R.id.chat_send_btn_send).setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        });

        // Tapping a field that already has focus fires no focus change, so this repeats the
        // keyboard setup for that case; it does nothing if the keyboard is already marked visible.
        msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSoftKeyboardVisible) {
                    return;
                }
                isSoftKeyboardVisible = true;
                currentSoftKeyboardHeight = 0;
                showInputFieldAnimation = true;
                orientationIsChanged = false;
                prevLinesCount = msgBox.getLineCount();
                msgBox.setSelection(msgBox.getText().length());
                smilesRoot.setVisibility(View.GONE);
            }
        });

        // Resizes the input section as the editor's line count changes and keeps the sticker
        // panel's top margin equal to the new height.
        msgBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int currentLinesCount = msgBox.getLineCount();
                if (currentLinesCount == prevLinesCount) {
                    return;
                }
                RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) inputSection.getLayoutParams();
                // Traced with a 40 px line height: going from 2 to 3 lines adds 40; going from 1
                // to 2 adds nothing, because the first extra line is absorbed; going from 4 to 5
                // takes off 20; lines after 5 add nothing. Going down mirrors this: 5 to 4 adds 20
                // back, 3 to 2 takes off 40, and 2 to 1 changes nothing.
                if (currentLinesCount > prevLinesCount) {
                    if (currentLinesCount == MAX_MESSAGE_EDITOR_LINES + 1) {
                        rparams.height -= msgBox.getLineHeight() / 2;
                    } else if (currentLinesCount <= MAX_MESSAGE_EDITOR_LINES && prevLinesCount > 1) {   // do not resize on 1st line
                        rparams.height += msgBox.getLineHeight();
                    }
                    prevLinesCount++;
                } else if (currentLinesCount < prevLinesCount) {
                    if (currentLinesCount == MAX_MESSAGE_EDITOR_LINES) {
                        rparams.height += msgBox.getLineHeight() / 2;
                    } else if (currentLinesCount < MAX_MESSAGE_EDITOR_LINES && currentLinesCount > 1) {
                        rparams.height -= msgBox.getLineHeight();
                    }
                    prevLinesCount--;
                }
                // The height never drops below inputSectionHeight, whatever the stepping above
                // did.
                if (rparams.height < inputSectionHeight) {
                    rparams.height = inputSectionHeight;
                }
                Log.v("TEST", "addTextChangedListener prevLinesCount:" + prevLinesCount + " inputSectionHeight:" + inputSectionHeight + " baseInputFieldHeight:" + baseInputFieldHeight + " linesCount:" + currentLinesCount);
                ((RelativeLayout.LayoutParams) smilesRoot.getLayoutParams()).topMargin = rparams.height;
            }
        });

        // Send: closes the input, restores the base input height, and posts the trimmed text when
        // it is not blank.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics event named after the account user's sex id, sent before any other
                // check, so it is logged even when nothing is sent.
                LPApplication.sendFireBaseEvent(user.sexId == 1 ? "message_male" : "message_female", null);
                if (UserHomeActivity.getInstance().isCaptchaIsShowingNow()) {   // пока открыто окно ввода капчи - никаких кликов
                    return;
                }
                // The input is closed and the height reset before the blank-text check, so a tap
                // on an empty box still closes the keyboard and panel.
                hideInput();

                if (baseInputFieldHeight > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams();
                    params.height = baseInputFieldHeight;
                    root.findViewById(R.id.input_section).setLayoutParams(params);
                }
                Log.e("TEST", "send message baseInputFieldHeight = " + baseInputFieldHeight);
                if (msgBox.getText() == null || msgBox.getText().toString().trim().length() == 0) {
                    Log.e("TEST", "send message: nothing to send");
                    return;
                }
                Log.d("TEST", "about to send: " + msgBox.getText());
                String text = msgBox.getText().toString().trim();

                // No captcha token or code on a first attempt, and no attachments for plain text.
                sendMessage(null, null, otherUser.login, text, null);
                msgBox.setText("");
            }
        });
        // The listeners above read inputSection only when events arrive, which happens after this
        // assignment.
        inputSection = root.findViewById(R.id.input_section);

        Log.e(TAG, "about to call onConfigChanged from onCreate");
        isPortrait = LPApplication.getInstance().isPortrait();
        // The first pass must not read the stored isPortrait against the current orientation as a
        // rotation; the saved configuration is used when one exists.
        skipOrientationUpdate = true;
        onConfigurationChanged(configuration != null ? configuration : getResources().getConfiguration());

        hideInput();

        // Toggles the sticker panel. When the panel was already active the highlight set just
        // before is removed again, so only an opening leaves the button tinted.
        root.findViewById(R.id.btn_show_attach_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setSelectedMenuItem(v);
                    if (!smilesIsActive) {
                        orientationIsChanged = false;
                    } else {
                        clearSelectedMenuItem();
                    }
                    switchSmileVisibility();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        });

        root.findViewById(R.id.btn_attach_from_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedMenuItem(v, 500);
                // Sets the album the upload is aimed at before the camera opens; the uploaded
                // photo comes back through onPhotoUploadFinished.
                preSelectedAlbumToUpload = new Album(true, 4);
                openCamera();
            }
        });

        root.findViewById(R.id.btn_attach_from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedMenuItem(v, 500);
                preSelectedAlbumToUpload = new Album(true, 4);
                openGallery();
            }
        });

        if (otherUser.isDeleted()) {
            root.findViewById(R.id.input_section).setVisibility(View.GONE);
        }

        TextView cta = ((TextView) root.findViewById(R.id.buy_premium_text));
        // sexId 2 picks one wording for the premium offer; every other value picks the other.
        cta.setText(context.getString(R.string.str_premium_in_chat_offer, context.getString(otherUser.sexId == 2 ? R.string.str_premium_in_chat_offer_girl : R.string.str_premium_in_chat_offer_boy)));
        root.findViewById(R.id.buy_premium_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BasicNameValuePair> extra = new ArrayList<>();
                extra.add(new BasicNameValuePair("origin", "usermessages"));
                extra.add(new BasicNameValuePair("login", otherUser.login));
                extra.add(new BasicNameValuePair("event", "purchase"));
                extra.add(new BasicNameValuePair("track", otherUser.track));
                if (otherUser.isFakeUser) {
                    if (otherUser.fakeType == -1000) {
                        extra.add(new BasicNameValuePair("winked", "1"));
                    } else {
                        extra.add(new BasicNameValuePair("fake", String.valueOf(otherUser.fakeType)));
                    }
                }
                // Fake users send a bot notification whose last value depends on whether fakeType
                // is -1000; other users send the plain notification.
                if (otherUser.isFakeUser)
                    LPApplication.getInstance().getAccountService().sendBotServerNotify("paysource", "36", otherUser.login, otherUser.fakeType == -1000 ? "10" : "6");
                else
                    LPApplication.getInstance().getAccountService().sendServerNotify("paysource", "3");
                UserHomeActivity.addFragment(new BuyPremiumDialogFragment(), null);
                LPApplication.sendFireBaseEvent("message_block_try", null);
            }
        });

        // Deferred by 100 ms so the block check runs after this view has been returned and
        // attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkBlock(false);
            }
        }, 100);

        unreadedMessageCounterBadge = (BadgeView) root.findViewById(R.id.unreaded_message_counter);
        updateUnreadedMessagesBadge();

        RecyclerView rv = (RecyclerView) root.findViewById(R.id.sticker_set_list);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Sticker strip: owned sets that are visible on the panel, in sortPosition order.
        List<StickerSet> stickerSetList = new Select().
                from(StickerSet.class).
                where("isOwned = ? and isVisibleOnPanel = ?", true, true).
                orderBy("sortPosition ASC").
                execute();
        stickerSetListAdapter = new StickerSetHorizontalAdapter(context, new ArrayList(stickerSetList), this, this);
        rv.setAdapter(stickerSetListAdapter);

        StickerSet defaultSelected = new Select().
                from(StickerSet.class).
                where("isOwned = ? and isVisibleOnPanel = ?", true, true).
                orderBy("sortPosition ASC").
                executeSingle();
        // Selects the first of those sets, or id 1 when there are none. Because
        // currentStickerSetId is still 0, no back-stack entry is added.
        onStickerSetSelected(defaultSelected != null ? defaultSelected.stickerSetId : 1);

        root.findViewById(R.id.more_stickers_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sticker store only while the base class allows item clicks, then
                // blocks further clicks.
                if (isAllowItemClick()) {
                    UserHomeActivity.addFragment(new StickerSetFragment(), StickerSetFragment.class.getCanonicalName(), false);
                    setAllowItemClick(false);
                }
            }
        });

        LPApplication.sendGoogleAnalyticsScreenView("Private_messenger_open");
        LPApplication.sendFireBaseEvent(otherUser != null && otherUser.isFakeUser ? "message_from_bot" : "message_open", null);

        // Service accounts get no input section, so nothing can be typed to them.
        if (otherUser.isService) {
            inputSection.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Highlights a menu button and clears the highlight again after timeout milliseconds; a
     * timeout of 0 or less leaves it highlighted.
     */
    public synchronized void setSelectedMenuItem(View view, long timeout) {
        setSelectedMenuItem(view);
        if (timeout > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CurrentChatFragment.this.clearSelectedMenuItem();
                }
            }, timeout);
        }
    }

    /**
     * Only one button is tinted at a time because the previous one is cleared first. The view must
     * be a ViewGroup whose first child is an ImageView, or the casts throw.
     */
    public synchronized void setSelectedMenuItem(View view) {
        clearSelectedMenuItem();
        lastSelected = (ImageView) ((ViewGroup) view).getChildAt(0);
        lastSelected.getDrawable().setColorFilter(0x1F2C85D8, PorterDuff.Mode.MULTIPLY);
    }

    public synchronized void clearSelectedMenuItem() {
        if (lastSelected != null && (lastSelected instanceof ImageView)) {
            lastSelected.getDrawable().clearColorFilter();
        }
    }

    /**
     * Shows the sticker grid for a set in the child container, reusing a fragment found by its id
     * tag or creating one in mode 0 that sends back through this fragment. Selecting the set
     * already shown does nothing. Switching from set 1 to set 3 pushes a back-stack entry named
     * "1"; when nothing was shown before, no entry is pushed.
     */
    @Override
    public void onStickerSetSelected(int stickerSetIdToSelect) {
        if (currentStickerSetId == stickerSetIdToSelect) {
            return;
        }


        StickersFragment sf = (StickersFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(stickerSetIdToSelect));
        if (sf == null) {
            sf = new StickersFragment();
            sf.setStickerSetId(stickerSetIdToSelect);
            sf.setMode(0);
            sf.setStickerSendCallback(this);
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.sticker_container, sf, String.valueOf(stickerSetIdToSelect));
        if (currentStickerSetId > 0) {
            ft.addToBackStack(String.valueOf(currentStickerSetId));
        }
        ft.commit();
        currentStickerSetId = stickerSetIdToSelect;
    }

    /**
     * Toggles the sticker panel and works out what the keyboard does. The countdown of 14 makes
     * the pre-draw listener cancel the next 14 frames so the relayout is not drawn half-way.
     */
    private void switchSmileVisibility() {
        smilesIsActive = !smilesIsActive;
        onDrawSkipFrameCountdown = 14;
        Log.w("TEST", "switchSmileVisibility - smilesIsActive go " + smilesIsActive + " keyboardOpen:" + isSoftKeyboardVisible);
        // Panel on while the keyboard is up: hide the keyboard and fade the panel in.
        if (smilesIsActive && isSoftKeyboardVisible) {
            LPApplication.hideSoftKeyboard(getActivity(), 0);
            isSoftKeyboardVisible = false;
            currentSoftKeyboardHeight = 0;
            changeSmilesVisibility(false);

        } else if (smilesIsActive && !isSoftKeyboardVisible) {
            if (LPApplication.getInstance().getCurrentKeyboardHeight() != 0) {
                skipOrientationUpdate = true;
                currentSoftKeyboardHeight = LPApplication.getInstance().getCurrentKeyboardHeight();
                changeSmilesVisibility(false);
                onConfigurationChanged(configuration != null ? configuration : getResources().getConfiguration());
            } else {
                msgBox.requestFocus();
                LPApplication.showSoftKeyboard(getActivity(), InputMethodManager.SHOW_IMPLICIT, 0);
                isSoftKeyboardVisible = true;
                currentSoftKeyboardHeight = 0;
            }

        } else if (!smilesIsActive && !isSoftKeyboardVisible) {
            msgBox.requestFocus();
            LPApplication.showSoftKeyboard(getActivity(), InputMethodManager.SHOW_FORCED, 0);
            isSoftKeyboardVisible = true;
            currentSoftKeyboardHeight = 0;
            smilesRoot.setVisibility(View.GONE);
        }
    }


    /**
     * With hideOnly set, the panel is only hidden; otherwise it is made visible with a 300 ms
     * fade-in.
     */
    public void changeSmilesVisibility(boolean hideOnly) {
        if (hideOnly) {
            if (smilesRoot != null && hideOnly) {
                smilesRoot.setVisibility(View.GONE);
            }
        } else {
            smilesRoot.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(300);
            smilesRoot.setAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Replaces the input with the premium offer and anchors the message list above it, then
     * scrolls to the bottom after 250 ms. This happens only when both sides have at least one
     * message and either forceShow is set or a user without isStar faces blockCode 5. The new
     * layout params copy the old ones before the rule is added.
     */
    public void checkBlock(boolean forceShow) {
        if (LPApplication.getInstance().getAccountService().getUser() != null &&
                otherUser != null &&
                ((!(LPApplication.getInstance().getAccountService().getUser().isStar) &&
                        otherUser.blockCode == 5) || forceShow) &&
                        otherUser.outMessageCount >= 1 &&
                        otherUser.inMessageCount >= 1) {
            root.findViewById(R.id.input_section).setVisibility(View.GONE);
            root.findViewById(R.id.buy_premium_section).setVisibility(View.VISIBLE);
            View v = root.findViewById(R.id.chat_messages_container);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v.getLayoutParams());
            params.addRule(RelativeLayout.ABOVE, R.id.buy_premium_section);
            v.setLayoutParams(params);
            listToBottom(250);
        }
    }

    /**
     * A sticker goes out as a message with empty text and one sticker attachment, after the
     * keyboard and panel are closed.
     */
    @Override
    public void onStickerSend(int stickerId) {
        hideInput();
        changeSmilesVisibility(true);
        ArrayList<AbstractAttach> attachList = new ArrayList<>();
        attachList.add(new StickerAttach(stickerId));
        sendMessage(null, null, otherUser.login, "", attachList);
    }


    @Override
    public void onPhotoUploadFinished(Photo mPhoto) {
        // A null result, for example a failed upload, sends nothing.
        if (mPhoto != null) {
            ArrayList<AbstractAttach> attachList = new ArrayList<>();
            attachList.add(new ImageAttach(mPhoto.mUrl, mPhoto.id));
            sendMessage(null, null, otherUser.login, "", attachList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts with the input closed. The pre-draw listener is built only once but
        // registered again here, because onPause removes it.
        hideInput();
        if (chatListView != null) {
            addPreDrawListener();
            chatListView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        setupActionBar();
    }

    @Override
    public void onPause() {
        ((UserHomeActivity) getActivity()).showToolbar();

        super.onPause();
        LPApplication.hideSoftKeyboard(getActivity(), 0);
        if (chatListView != null && preDrawListener != null) {
            chatListView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            // An unfinished rotation state is dropped so the next pre-draw pass compares heights
            // normally.
            orientationIsChanged = false;
        }
    }

    /**
     * Reports that disagree with the fragment's own keyboard flag are ignored. A visible keyboard
     * with a new height records that height, closes the sticker panel and lays the input out again
     * without treating the change as a rotation.
     */
    @Override
    public void onSoftKeyBoardVisibilityChanged(boolean isVisible, int keyboardHeight) {
        if (isVisible != isSoftKeyboardVisible) {
            return;
        }
        if (isVisible && keyboardHeight != currentSoftKeyboardHeight && smilesRoot != null) {
            currentSoftKeyboardHeight = keyboardHeight;
            if (isVisible == isSoftKeyboardVisible) {
                smilesIsActive = false;
                smilesRoot.setVisibility(View.GONE);

                skipOrientationUpdate = true;
                onConfigurationChanged(configuration != null ? configuration : getResources().getConfiguration());
            }
        }
    }


    /**
     * Builds the pre-draw listener once. It follows the root height to tell when the keyboard
     * shows or hides, keeps the list on its last row while the input is open, and cancels frames
     * while onDrawSkipFrameCountdown is positive.
     */
    @Override
    protected void addPreDrawListener() {
        if (preDrawListener == null && chatListView != null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (root != null) {
                        // The baseline is taken only on the first portrait frame; the branches
                        // below replace it later.
                        if (isPortrait && rootHeight == 0) {
                            rootHeight = root.getHeight();
                        }
                        // The root shrank, so the keyboard now takes the space. The input needs no
                        // margin of its own, and the panel hides unless it is active. For example,
                        // a baseline of 1800 against a root of 1100 takes this path and stores
                        // 1100.
                        if (rootHeight != 0 && rootHeight > root.getHeight() && !orientationIsChanged) {
                            Log.w("TEST", "2 CHANGED rootHeight:" + rootHeight + " root.getHeight():" + root.getHeight() + " smilesIsActive:" + smilesIsActive + " orientationIsChanged:" + orientationIsChanged);
                            if (rootHeight > root.getHeight()) {
                                ((RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams()).bottomMargin = 0;
                                if (!smilesIsActive && smilesRoot != null) {
                                    smilesRoot.setVisibility(View.GONE);
                                }
                            }
                            rootHeight = root.getHeight();
                            useZeroMargin = true;
                        }
                        // The root grew back, so the keyboard has gone. An active panel keeps the
                        // input raised by the stored keyboard height; otherwise the margin is 0.
                        if (rootHeight != 0 && rootHeight < root.getHeight() && !orientationIsChanged) {
                            ((RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams()).bottomMargin = smilesIsActive ? LPApplication.getInstance().getCurrentKeyboardHeight() : 0;
                            rootHeight = root.getHeight();
                        }
                    }

                    // When the list height changes while the keyboard or panel is open, the list
                    // jumps to its last row so the newest message stays in view; when both are
                    // closed, the rotation flag is cleared instead.
                    if (currentChatAdapter != null && prevChatListHeight != chatListView.getHeight() && currentChatAdapter.getCount() > 0) {
                        int newChatListHeight = chatListView.getHeight();
                        int delta = prevChatListHeight;
                        if (isSoftKeyboardVisible || smilesIsActive) {
                            chatListView.setSelection(chatListView.getAdapter().getCount() - 1);
                        } else {
                            orientationIsChanged = false;
                        }
                        prevChatListHeight = chatListView.getHeight();
                    }

                    // Returning false cancels this frame. switchSmileVisibility sets the count to
                    // 14 and appendCachedData sets it to 2.
                    if (onDrawSkipFrameCountdown > 0) {
                        onDrawSkipFrameCountdown--;
                        return false;
                    }

                    // The first frame drawn after a rotation adopts the current root height as the
                    // new baseline.
                    if (orientationIsChanged) {
                        orientationIsChanged = false;
                        rootHeight = root.getHeight();
                    }
                    return true;
                }
            };
        }
    }

    /**
     * Runs for real configuration changes and is also called from this class to lay the input out
     * again. A rotation with no known keyboard height resets everything to closed and returns. A
     * rotation with a known height keeps it and marks orientationIsChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration = newConfig;

        if (getActivity() == null) {
            return;
        }
        if (newConfig == null) {
            return;
        }
        // A rotation counts only when the stored orientation differs from the application's and
        // the caller did not set skipOrientationUpdate.
        if (isPortrait != LPApplication.getInstance().isPortrait() && !skipOrientationUpdate) {
            if (LPApplication.getInstance().getCurrentKeyboardHeight() == 0) {
                smilesIsActive = false;
                smilesRoot.setVisibility(View.GONE);
                msgBox.clearFocus();
                LPApplication.hideSoftKeyboard(getActivity(), 0);
                isSoftKeyboardVisible = false;
                currentSoftKeyboardHeight = 0;
                ((RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams()).bottomMargin = 0;
                isPortrait = LPApplication.getInstance().isPortrait();
                return;
            } else {
                if (!showInputFieldAnimation) {
                    // While a focus-triggered opening is pending, the zero set on focus is kept so
                    // the keyboard callback can supply the measured height.
                    currentSoftKeyboardHeight = LPApplication.getInstance().getCurrentKeyboardHeight();
                }
                orientationIsChanged = true;
            }
        }
        DisplayMetrics pxMetrics = LPApplication.displayMetrics;
        ((RelativeLayout.LayoutParams) smilesRoot.getLayoutParams()).topMargin = baseInputFieldHeight;
        if (!smilesIsActive) {
            smilesRoot.setVisibility(View.GONE);
        }
        ((RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams()).bottomMargin = (!smilesIsActive && (useZeroMargin || !isSoftKeyboardVisible)) ? 0 : (currentSoftKeyboardHeight - LPApplication.getStatusBarHeight(getActivity()));
        // A pending focus animation fades the input only when it sits at the bottom, and then
        // publishes currentSoftKeyboardHeight so switchSmileVisibility can size the panel later.
        if (showInputFieldAnimation) {
            if (((RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams()).bottomMargin == 0) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
                root.findViewById(R.id.input_section).startAnimation(fadeOutAnimation);
            }
            showInputFieldAnimation = false;
            LPApplication.getInstance().setCurrentKeyboardHeight(currentSoftKeyboardHeight);
        }
        // isPortrait is updated only by calls that were not skipped; the skip flag is cleared on
        // every call.
        if (!skipOrientationUpdate) {
            isPortrait = LPApplication.getInstance().isPortrait();
        }
        skipOrientationUpdate = false;
    }


    /**
     * Returns the input to its closed state: no panel, no keyboard, no focus, input at the bottom
     * and no highlighted menu button.
     */
    public void hideInput() {
        smilesIsActive = false;
        msgBox.clearFocus();
        isSoftKeyboardVisible = false;
        hideKeyboard();
        smilesRoot.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) root.findViewById(R.id.input_section).getLayoutParams()).bottomMargin = 0;

        clearSelectedMenuItem();
    }


    /**
     * Uses the content view's window token; it does nothing once the fragment is detached.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
            }
        }
    }

    /**
     * Must be called before onCreateView. The stored row with the same uid is preferred and keeps
     * the caller's isFakeUser value; without a stored row the given object is saved and used.
     * Anonymous mode always comes from the argument.
     */
    public void setOtherUser(OtherUser usr) {
        isAnonymousMode = usr.isAnonymousUser;
        boolean isFake = usr.isFakeUser;
        OtherUser loadedUser = (OtherUser) new Select()
                .from(OtherUser.class)
                .where("uid = ?", usr.uid)
                .executeSingle();
        if (loadedUser != null) {
            loadedUser.initORMData();
            otherUser = loadedUser;
            otherUser.isFakeUser = isFake;
        } else {
            otherUser = usr;
            otherUser.saveUser();
        }
    }

    public OtherUser getOtherUser() {
        return otherUser;
    }

    /**
     * Redraws the list, then after 100 ms either scrolls to the new message or counts it as
     * unread, and checks the block state again.
     */
    public void refresh() {
        chatAdapterWrapper.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToNewMessage();
            }
        }, 100);
        checkBlock(false);
    }

    @Override
    public void updateUI() {
        boolean show = true;
        // The input stays only for accounts with isStar or when blockCode is 0; otherwise the
        // premium section replaces it.
        if (!(LPApplication.getInstance().getAccountService().getUser().isStar) && otherUser.blockCode != 0) {
            show = false;
        }
        root.findViewById(R.id.input_section).setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.buy_premium_section).setVisibility(show ? View.GONE : View.VISIBLE);
        // When shown, the list is anchored back above the input section, undoing the anchor that
        // checkBlock sets above the premium section.
        if (show) {
            View v = root.findViewById(R.id.chat_messages_container);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v.getLayoutParams());
            params.addRule(RelativeLayout.ABOVE, R.id.input_section);
            v.setLayoutParams(params);
            listToBottom(100);
        }
    }

    /**
     * Builds an outgoing message, shows and stores it at once, then posts it in the background and
     * updates or removes it based on the server's errno. A non-null captchaCode marks a retry,
     * which skips the local insert.
     */
    public void sendMessage(final String captchaToken, final String captchaCode, final String login, String text, final ArrayList<AbstractAttach> attachList) {
        final ChatMessage msg = new ChatMessage();
        msg.type = 1;
        msg.isRead = 1;
        // Time values are in seconds; lastSendingTryTime is in milliseconds.
        msg.time = String.valueOf(System.currentTimeMillis() / 1000);
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.message = text;
        msg.sent = false;
        msg.sendInProgress = true;
        msg.lastSendingTryTime = System.currentTimeMillis();


        ChatMessage lastMessage = (ChatMessage) new Select()
                .from(ChatMessage.class)
                .where("otherUser = ?", otherUser.getId())
                .limit(1)
                .orderBy("timestamp DESC")
                .executeSingle();

        // Temporary local id. With a stored last message whose muid is 5000 and a random factor of
        // 0.25, the id is 5000 + 250000 = 255000. Without a stored message, the last adapter
        // item's muid plus 1 is used. With an empty chat, 3000000000 plus a random value below
        // 1000000 is used. mid always starts equal to muid.
        if (lastMessage != null) {
            msg.muid = lastMessage.muid + (int) (Math.random() * 1000000);
            msg.mid = msg.muid;
        } else if (currentChatAdapter.getCount() > 0) {
            ChatMessage cm = currentChatAdapter.getItem(currentChatAdapter.getCount() - 1);
            msg.muid = cm.muid + 1;
            msg.mid = msg.muid;
        } else {
            msg.muid = (int) (Math.random() * 1000000) + 3000000000L;
            msg.mid = msg.muid;
        }
        // Only image (type 2) and sticker (type 3) attachments are written to the JSON in
        // attachData; other types stay in attachList only. A JSON error abandons the whole send
        // without showing anything. An empty array leaves attachData unset.
        if (attachList != null) {
            msg.attachList = new CopyOnWriteArrayList<AbstractAttach>(attachList);
            try {
                JSONArray attachListJSArray = new JSONArray();
                for (AbstractAttach a : attachList) {
                    JSONObject js = new JSONObject();
                    if (a.attachType == 2) {
                        js.put("type", a.getAttachType());
                        js.put("url", a.getMediaURL());
                        js.put("photoId", ((ImageAttach) a).getUploadedPhotoId());
                        attachListJSArray.put(js);
                        LPApplication.sendFireBaseEvent("Personal_message_Send_photo", null);
                    } else if (a.attachType == 3) {
                        js.put("type", a.getAttachType());
                        js.put("id", ((StickerAttach) a).getStickerID());
                        attachListJSArray.put(js);
                    }
                }
                Log.v("ActiveAndroid", "attachData:" + attachListJSArray.toString());
                if (attachListJSArray.length() > 0)
                    msg.attachData = attachListJSArray.toString();
            } catch (Exception ex) {
                return;
            }
        }

        // Without an activity nothing is shown or sent.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (captchaCode == null) {
                    // The message is added to the adapter before it is saved; the id it gets here
                    // is what removeItem uses later.
                    currentChatAdapter.addMessage(msg);
                    chatAdapterWrapper.notifyDataSetChanged();

                    msg.otherUser = otherUser;
                    msg.save();
                    // Within 10 rows of the bottom the list scrolls smoothly to the new message;
                    // farther up it jumps after 250 ms. In both cases the unread state is reset,
                    // because the user's own message ends any unread run.
                    if (currentChatAdapter.getCount() - chatListView.getLastVisiblePosition() < 10) {
                        chatListView.smoothScrollToPosition(currentChatAdapter.getCount());
                        unreadedMessageCounter = 0;
                    } else {
                        listToBottom(250);
                    }
                    unreadedMessageCounter = 0;
                    unreadMessagePosition = 0;
                    getCurrentChatManager().markAllMessagesAsReaded(null);
                    updateUnreadedMessagesBadge();

                    // Passes the new message to the conversation list fragment, if it exists, so
                    // that list updates too.
                    NewMessagesFragment nmf = (NewMessagesFragment) context.getSupportFragmentManager().findFragmentByTag(UserHomeActivity.MESSAGES_TAG);
                    if (nmf != null) {
                        nmf.refreshAll(new ArrayList<>(Arrays.asList(msg)), otherUser.login);
                    }
                }

                LPAsyncTask<Object, Void, LPResponse> task = new LPAsyncTask<Object, Void, LPResponse>(null) {
                    @Override
                    protected LPResponse doInBackground(Object... params) {
                        Log.e(TAG, "doInBackground: send task started");
                        LPResponse resp = new LPResponse(-1, "", "");
                        // A conversation flagged adSupported answers an account without isStar
                        // with a local errno 8 response and no network call. An account with
                        // isStar sends the message and clears the flag.
                        if (otherUser.adSupported) {
                            if (!LPApplication.getInstance().getAccountService().getUser().isStar) {
                                resp = new LPResponse(8, "", "");
                            } else {
                                resp = LPApplication.getInstance().getAccountService().sendMessage(login, msg, captchaToken, captchaCode);
                                otherUser.adSupported = false;
                                otherUser.saveUser();
                            }
                        } else {
                            resp = LPApplication.getInstance().getAccountService().sendMessage(login, msg, captchaToken, captchaCode);
                        }
                        return resp;
                    }

                    @Override
                    protected void onPostExecute(LPResponse result) {
                        Log.e(TAG, "onPostExecute: send task completed, result " + result);
                        super.onPostExecute(result);
                        if (!result.ok) {
                            // Reads the captcha image and server from the detail object and
                            // reopens the send, with the same message and attachments, through the
                            // activity's captcha popup.
                            if (result.errno == 16) { //captcha
                                JSONObject detailJSObject = result.jsResponse.optJSONObject("detail");
                                if (detailJSObject != null) {
                                    String captcha = detailJSObject.optString("cappic");
                                    String captchaServer = detailJSObject.optString("capserv");
                                    if (UserHomeActivity.getInstance() != null) {
                                        UserHomeActivity.getInstance().showCaptchaPopup(CurrentChatFragment.this, captcha, captchaServer, login, msg, attachList);
                                    }
                                }
                            } else if (result.errno == 2) { // user not found
                                // The server's error text is preferred over the local string; the
                                // local message is then deleted and taken off the list.
                                LPApplication.getInstance().showToast(result.jsResponse.optString("error", LPApplication.getInstance().getString(R.string.err_message_user_not_found)), 1);
                                msg.delete();
                                getCurrentChatAdapter().removeItem(msg.muid);
                                refresh();
                            } else if (result.errno == 6) {
                                if (CurrentChatFragment.this.chatAdapterWrapper != null) {
                                    CurrentChatFragment.this.chatAdapterWrapper.setShowLoadingMessage(false);
                                    CurrentChatFragment.this.chatAdapterWrapper.fromPull.set(true);
                                    resetData();
                                }
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserHomeActivity.getInstance().showGetLive();
                                    }
                                }, 700);
                                msg.delete();
                                getCurrentChatAdapter().removeItem(msg.muid);
                                refresh();
                            } else if (result.errno == 8) {
                                // The message stays in the list, marked with restrictions and the
                                // error text. For real users it is also stored as the activity's
                                // pending message and the conversation is flagged adSupported, so
                                // later sends stop in doInBackground until an account with isStar
                                // sends.
                                msg.showRestrictions = true;
                                msg.sendInProgress = false;
                                if (!otherUser.isFakeUser && UserHomeActivity.getInstance() != null) {
                                    UserHomeActivity.getInstance().adSupportedMessage = msg;
                                    otherUser.adSupported = true;
                                    otherUser.saveUser();
                                }
                                msg.restrictionsText = result.strErr.toString();
                                msg.save();
                                refresh();
                            } else {
                                // Any other failure drops the local message and reports the
                                // request details and server answer as an analytics event.
                                msg.delete();
                                getCurrentChatAdapter().removeItem(msg.muid);
                                refresh();
                                try {
                                    Bundle params = new Bundle();
                                    params.putString("user", LPApplication.getInstance().getAccountService().getUser().login);
                                    params.putString("message.length()", String.valueOf(msg.message.length()));
                                    params.putString("mid", String.valueOf(msg.mid));
                                    params.putString("token", captchaToken != null ? captchaToken : null);
                                    params.putString("code", captchaCode != null ? captchaCode : "");
                                    params.putString("server answer", result.strServerResponse);
                                    LPApplication.sendFireBaseEvent("sendMessage ERROR", params);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // The item must be removed while msg.muid still holds the temporary
                            // id, because removeItem looks it up by muid. Only then are the
                            // server's time, mid and muid adopted, each kept at its local value
                            // when the answer lacks it. The message is then saved and added again
                            // under its final ids.
                            synchronized (UserHomeActivity.sendMessageLock) {
                                currentChatAdapter.removeItem(msg.muid);
                                msg.timestamp = result.jsResponse.optLong("time", msg.timestamp);
                                msg.mid = result.jsResponse.optLong("mid", msg.mid);
                                msg.muid = result.jsResponse.optLong("muid", msg.muid);
                                msg.sent = true;
                                msg.sendInProgress = false;
                                msg.save();
                                // Counts the sent message on the manager and on otherUser; the
                                // higher outgoing count can make checkBlock show the premium offer
                                // right away.
                                messagesManager.setMore(1);
                                otherUser.outMessageCount++;
                                currentChatAdapter.addMessage(msg);
                                chatAdapterWrapper.notifyDataSetChanged();
                                checkBlock(false);
                            }
                            LPApplication.sendFireBaseEvent("message_answer", null);
                        }
                    }
                };
                task.executeInThreadPool();
            }
        });
    }

    /**
     * Selects the last row after the delay; the row count is read when the runnable runs, not when
     * it is posted.
     */
    private void listToBottom(int delay) {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(currentChatAdapter.getCount() - 1);
            }
        }, delay);
    }

    /**
     * Near means fewer than 10 rows past the last visible one: with 120 rows and row 112 visible,
     * 120 - 112 = 8, so this returns true.
     */
    public boolean checkIsNearBottom() {
        return currentChatAdapter.getCount() - chatListView.getLastVisiblePosition() < 10;
    }

    /**
     * Near the bottom, the list scrolls to the new message and everything is marked read.
     * Otherwise the counter grows, and the first unread message of a run records the row count as
     * its position.
     */
    public void scrollToNewMessage() {
        if (checkIsNearBottom()) {
            chatListView.smoothScrollToPosition(currentChatAdapter.getCount());
            unreadedMessageCounter = 0;
            getCurrentChatManager().markAllMessagesAsReaded(null);
        } else {
            if (unreadedMessageCounter == 0) {
                unreadMessagePosition = currentChatAdapter.getCount();
            }
            unreadedMessageCounter++;
        }
        updateUnreadedMessagesBadge();
    }

    public void updateUnreadedMessagesBadge() {
        if (unreadedMessageCounterBadge != null) {
            if (unreadedMessageCounter <= 0) {
                // INVISIBLE keeps the badge's space in the layout, so hiding it does not move
                // other views.
                unreadedMessageCounterBadge.setVisibility(View.INVISIBLE);
            } else {
                unreadedMessageCounterBadge.setText("+ " + String.valueOf(unreadedMessageCounter));
                unreadedMessageCounterBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    public MessagesManager getCurrentChatManager() {
        return messagesManager;
    }

    public CurrentChatAdapter getCurrentChatAdapter() {
        return currentChatAdapter;
    }

    public ChatAdapter getCurrentChatAdapterWrapper() {
        return chatAdapterWrapper;
    }

    /**
     * prepareAppendTask switches the wrapper away from top loading before the append restarts.
     */
    private void resetData() {
        Log.e(TAG, "about to update (reset) data");
        chatAdapterWrapper.prepareAppendTask();
        chatAdapterWrapper.restartAppending();
    }


    public void setFromContactList(boolean fromContactList) {
        this.fromContactList = fromContactList;
    }

    /**
     * x is the first visible row and y is that row's top offset; restoreListPos uses only x.
     */
    public Point getCurrentListPos() {
        int index = chatListView.getFirstVisiblePosition();
        View v = chatListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        return new Point(index, top);
    }

    public void restoreListPos(final Point point) {
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(point.x);
            }
        });
    }

    /**
     * Fills this chat's own header with name, presence and avatar, and hides the activity toolbar.
     * It returns null, so no separate title text is given.
     */
    @Override
    public String getActionBarTitle() {
        ((UserHomeActivity) getActivity()).hideToolbar();
        TextView name = (TextView) root.findViewById(R.id.name);
        TextView online = (TextView) root.findViewById(R.id.online);
        ImageView avatar = (ImageView) root.findViewById(R.id.avatar);

        if (otherUser != null) {
            // Age is appended only when not in anonymous mode and age is at least 18.
            name.setText(otherUser.name + (isAnonymousMode || otherUser.age < 18 ? "" : (", " + otherUser.age)));
            online.setText(OtherUser.getPresenceText(otherUser));
            ImageLoaderHelper.getInstance().setCircleAvatar(otherUser,
                    avatar,
                    true,
                    40,
                    40,
                    null,
                    false,
                    300, null, null);

            // A tap on the avatar opens the user's profile in mode 1, after hiding the keyboard.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LPApplication.hideSoftKeyboard(getActivity(), 0);
                    ViewUserFragment fragment = new ViewUserFragment();
                    fragment.setUser(otherUser);
                    fragment.setMode(1);
                    UserHomeActivity.addFragment(fragment, ViewUserFragment.class.getCanonicalName(), false);
                }
            });
        }
        return null;
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void onInitEvent() {
        UserHomeActivity activity = UserHomeActivity.getInstance();
        if (activity != null) {
            LPApplication.hideSoftKeyboard(activity, 0);
        }
    }

    /**
     * Back navigation to this chat restores the toolbar. After 150 ms, if the list is near the
     * bottom, the pending unread delta is taken off the activity's global count.
     */
    @Override
    public void onBackEvent() {
        setupActionBar();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkIsNearBottom() && unreadedMessagesDelta > 0) {
                    UserHomeActivity.newmess -= unreadedMessagesDelta;
                    unreadedMessagesDelta = 0;
                    UserHomeActivity.getInstance().updateBottomMenuEventsIndicators();
                }
            }
        }, 150);

        // When the activity's current fragment is a StickerSetFragment, the sticker strip is
        // rebuilt from the database. The previously chosen set is kept if it is still visible;
        // otherwise the first visible set is used, or id 1 when none remain.
        if (UserHomeActivity.getInstance().fragment instanceof StickerSetFragment) {
            List<StickerSet> stickerSetList = new Select().
                    from(StickerSet.class).
                    where("isOwned = ? and isVisibleOnPanel = ?", true, true).
                    orderBy("sortPosition ASC").
                    execute();

            int currentSelected = stickerSetListAdapter.getSelectedItem();
            int selectedStickerSetId = stickerSetListAdapter.getItem(currentSelected).stickerSetId;
            Log.v("TEST", "currentSelected:" + currentSelected + " stickerSetId:" + selectedStickerSetId);
            int currentVisibleNumber = new Select()
                    .from(StickerSet.class)
                    .where("stickerSetId = ? and isVisibleOnPanel = ?", selectedStickerSetId, true).count();
            if (currentVisibleNumber == 0) {
                StickerSet defaultSelected = new Select().
                        from(StickerSet.class).
                        where("isOwned = ? and isVisibleOnPanel = ?", true, true).
                        executeSingle();
                selectedStickerSetId = defaultSelected != null ? defaultSelected.stickerSetId : 1;
            }
            // Finds the kept set's index in the new list; if it is absent, the old index stays.
            for (int i = 0; i < stickerSetList.size(); i++) {
                if (stickerSetList.get(i).stickerSetId == selectedStickerSetId) {
                    currentSelected = i;
                }
            }
            Log.v("TEST", "currentVisibleNumber:" + currentVisibleNumber + " currentSelected:" + currentSelected + " stickerSetId:" + selectedStickerSetId);

            stickerSetListAdapter.addData(stickerSetList);
            stickerSetListAdapter.setSelectedItem(currentSelected);
            onStickerSetSelected(selectedStickerSetId);
            stickerSetListAdapter.notifyDataSetChanged();
        }
    }

    // reset list and do manual data load in background
    public void onGiftSend() {
        // The reset runs on the UI thread, whichever thread calls this, because it touches the
        // adapter and the input views.
        if (chatAdapterWrapper != null) {
            chatAdapterWrapper.setShowLoadingMessage(false);
            chatAdapterWrapper.fromPull.set(true);
            chatAdapterWrapper.manualUpdate.set(true);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CurrentChatFragment.this.resetData();
                        CurrentChatFragment.this.hideInput();
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a persisted user has a database id to save; onCreateView reloads the user from it.
        super.onSaveInstanceState(outState);
        if (otherUser != null && otherUser.getId() != null) {
            outState.putLong("other_user_id", otherUser.getId());
        }
    }

    /**
     * Installs this chat's toolbar as the activity's action bar, with a back arrow that acts like
     * the system back button, and hides the bottom menu again.
     */
    private void setupActionBar() {
        ((UserHomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        UserHomeActivity.getInstance().showToolbar();
        if (UserHomeActivity.getInstance().bottomMenuView != null)
            UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);
    }



    /**
     * Counts down unread messages as rows come into view and asks for an older page when scrolling
     * stops at the very top.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold = 10;
        private int last1st;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Remembers the first visible row for onScrollStateChanged.
            last1st = firstVisibleItem;
            if (unreadedMessageCounter > 0) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                Log.v("TEST", "BEFORE lastVisible:" + lastVisibleItem + " unreadMessagePosition:" + unreadMessagePosition + " unreadedMessageCounter:" + unreadedMessageCounter + " totalItemCount:" + totalItemCount + " unreadedMessagesDelta:" + unreadedMessagesDelta + " currentChatAdapter.getCount():" + currentChatAdapter.getCount());
                // Unread messages are consumed once the visible range passes the recorded position
                // or reaches the end. With position 100, a counter of 5, rows visible up to 103
                // and 110 rows in total, delta is 3, the counter becomes 2 and the position 103.
                // At the end of the list, all remaining unread messages are consumed at once and
                // recorded in unreadedMessagesDelta, which is then taken off the activity's global
                // count and back to zero.
                if (lastVisibleItem > unreadMessagePosition || lastVisibleItem >= totalItemCount) {
                    int delta = lastVisibleItem - unreadMessagePosition;
                    if (lastVisibleItem >= totalItemCount) {
                        delta = unreadedMessageCounter;
                        unreadedMessagesDelta = delta;
                    }
                    unreadMessagePosition = lastVisibleItem;
                    unreadedMessageCounter -= delta;
                    if (unreadedMessagesDelta > 0) {
                        UserHomeActivity.newmess -= delta;
                        unreadedMessagesDelta -= delta;
                    }
                    updateUnreadedMessagesBadge();
                    // Once nothing unread is left, the manager marks the whole conversation as
                    // read.
                    if (unreadedMessageCounter <= 0) {
                        getCurrentChatManager().markAllMessagesAsReaded(null);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only when scrolling has stopped and the top row is showing; the
            // non-short-circuit & still gives the logical AND here.
            boolean loadMore = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) &
                    (last1st == 0);
            if (loadMore && messagesManager.isNext()) {
                Log.d("TEST", "... about to load new messages from chat");
                chatAdapterWrapper.restartAppending();
            }
        }
    }

    /**
     * Endless wrapper around CurrentChatAdapter. Its load goes through MessagesManager into the
     * data buffer, which appendCachedData passes to the wrapped adapter and onDataReady uses for
     * counts, scrolling and unread state. It normally loads at the top, which is where older pages
     * go.
     */
    public class ChatAdapter extends LPEndlessAdapter {

        /**
         * Last page delivered by the manager; onDataReady clears it after use.
         */
        private List<ChatMessage> data = new ArrayList<>();
        private AtomicBoolean is1stPage = new AtomicBoolean(true);

        public ChatAdapter(Context context, ListAdapter wrapped) {
            super(context, wrapped, R.layout.list_loading);
            setFromTop(true);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // For normal paging, the default loading row is used with its spinner hidden. A pull
            // load uses an invisible row, because the swipe layout shows its own spinner.
            View result = super.getPendingView(parent);
            if (result != null) {
                if (!fromPull.get()) {
                    result.findViewById(R.id.loading_round).setVisibility(View.GONE);
                } else {
                    LayoutInflater vi = (LayoutInflater) LPApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    result = vi.inflate(R.layout.list_loading_invisible, parent, false);
                }
            }
            return result;
        }

        @Override
        public void prepareAppendTask() {
            // Switches loading away from the top before a refresh restarts appending;
            // cleanUpAppendTask restores top loading afterwards.
            setFromTop(false);
        }

        @Override
        protected void cleanUpAppendTask() {
            setFromTop(true);
        }

        public void setShowLoadingMessage(boolean b) {

        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return super.getWrappedAdapter();
        }

        @Override
        public boolean cacheInBackground() {
            // On the first call with stored rows already shown, the manager only adopts that row
            // count and no load starts.
            if (is1stCall.get()) {
                int dbDataRowsNumber = getWrappedAdapter().getCount();
                if (dbDataRowsNumber > 0) {
                    messagesManager.currentMessagesNumber = dbDataRowsNumber;
                    return false;
                }
            }
            // A pull restarts paging from the newest messages by zeroing the count and setting the
            // offset to -1.
            if (fromPull.get()) {
                messagesManager.currentMessagesNumber = 0;
                messagesManager.currentDBOffset = -1;
            }
            // Records whether this load starts from the first page, the one with the newest
            // messages.
            is1stPage.set(messagesManager.currentMessagesNumber == 0);

            // The wrapped adapter decides which loaded messages are new, and the callback returns
            // its count of added messages.
            messagesManager.loadMessages(new IManagerUsersCallback() {
                @Override
                public int onFinish(List data) {
                    if (data != null) {
                        ChatAdapter.this.data = data;
                    }

                    ((CurrentChatAdapter) getWrappedAdapter()).checkMessagesToAdd(ChatAdapter.this.data);
                    Log.e(TAG, "loadMessages: " + ChatAdapter.this.data.size() + " messages  addedMessagesCount:" + ((CurrentChatAdapter) getWrappedAdapter()).addedMessagesCount);
                    return ((CurrentChatAdapter) getWrappedAdapter()).addedMessagesCount;
                }

                @Override
                public void onException(LPResponse result) {
                    Log.e(TAG, "loadMessages error: " + result.strErr);
                }
            });

            return false;
        }

        @Override
        public void appendCachedData() {
            ((IAddData) getWrappedAdapter()).addData(data);
            // Two frames are skipped so the list does not draw before its position is restored.
            CurrentChatFragment.this.onDrawSkipFrameCountdown = 2;
        }

        @Override
        public void onDataReady() {
            super.onDataReady();

            // When the first load brings no data, it only stops a pull spinner and returns.
            if (is1stCall.get()) {
                is1stCall.set(false);

                if (data.size() == 0) {
                    if (fromPull.get()) {
                        fromPull.set(false);
                        ((SwipeRefreshLayoutBottom) chatListView.getParent()).setRefreshing(false);
                    }
                    return;
                }
            }

            Point p = getCurrentListPos();
            if (data.size() > 0) {
                int inCount = 0;
                int outCount = 0;

                // Type 0 counts as incoming and every other type as outgoing. The user's counters
                // are only raised, never lowered, so checkBlock sees at least what this page
                // holds.
                for (ChatMessage cm : data) {
                    if (cm.type == 0) {
                        inCount++;
                    } else {
                        outCount++;
                    }
                }
                if (inCount > otherUser.inMessageCount) {
                    otherUser.inMessageCount = inCount;
                }
                if (outCount > otherUser.outMessageCount) {
                    otherUser.outMessageCount = outCount;
                }

                // A pull adds messages at the bottom. Near the bottom the list follows them;
                // otherwise they are added to the unread run, starting at the row count minus the
                // added count, for example 200 - 5 = 195.
                if (fromPull.get()) {
                    checkBlock(false);

                    Log.v("TEST", "----(getWrappedAdapter().getCount() - chatListView.getLastVisiblePosition()):" + (getWrappedAdapter().getCount() - chatListView.getLastVisiblePosition()));
                    if ((getWrappedAdapter().getCount() - chatListView.getLastVisiblePosition()) < 10) {
                        listToBottom(0);
                    } else {
                        unreadedMessageCounter += ((CurrentChatAdapter) getWrappedAdapter()).addedMessagesCount;
                        unreadMessagePosition = getWrappedAdapter().getCount() - ((CurrentChatAdapter) getWrappedAdapter()).addedMessagesCount;
                        updateUnreadedMessagesBadge();
                    }
                } else {
                    // An older page was added above. Selecting the row at the added count keeps
                    // the formerly top row in place, since a top load starts only with row 0
                    // showing. Any unread position moves down by the same amount.
                    p.x = ((CurrentChatAdapter) getWrappedAdapter()).addedMessagesCount;
                    restoreListPos(p);

                    if (unreadedMessageCounter > 0) {
                        unreadMessagePosition += ((CurrentChatAdapter) getWrappedAdapter()).addedMessagesCount;
                    }
                }
            }

            // The buffer is emptied so the next onDataReady does not count this page again.
            data.clear();

            // Ends a pull by stopping the swipe spinner and clearing the pull flag for the next
            // load.
            if (fromPull.get()) {
                ((SwipeRefreshLayoutBottom) chatListView.getParent()).setRefreshing(false);
                fromPull.set(false);
            }
        }
    }
}
