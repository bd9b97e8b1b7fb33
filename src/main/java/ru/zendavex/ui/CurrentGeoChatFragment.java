/*
 * Runs one geo chat screen: a message list that loads pages through an endless adapter wrapping
 * the message adapter, an input section whose text box grows with its text, a sticker and attach
 * panel, and an action-bar avatar with a chat menu. Sending saves an unsent local message with a
 * temporary id and shows it at once. The message is then either sent by a background task, which
 * swaps in the server's version, or handed to the activity's pending sender when earlier unsent
 * messages exist. Keyboard and panel state lives in shared flags that the focus listeners, the
 * keyboard callback, onConfigurationChanged and the pre-draw listener all read and write to set
 * the input section's bottom margin. A reload always goes through resetData, which calls the
 * endless adapter's prepare, background load, append, clean-up and ready steps in that order. The
 * chat must be set with setGeoChat, or restored by row id, before onCreateView builds the manager
 * and adapters.
 */
package ru.zendavex.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.query.Select;
import com.activeandroid.sebbia.query.Update;
import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.adapter.CurrentGeoChatMessageAdapter;
import ru.zendavex.adapter.IAddData;
import ru.zendavex.adapter.StickerSetHorizontalAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.GiftAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;
import ru.zendavex.data.sticker.IStickerSend;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.geochat.GeoChatMessagesManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.Settings;
import ru.zendavex.utill.SoftKeyboardUtil;

/**
 * Besides the base upload flow, it takes keyboard visibility callbacks, sticker sends from the
 * child sticker fragment, and set selection from the horizontal sticker strip.
 */
public class CurrentGeoChatFragment extends BaseUploadPhotoFragment implements SoftKeyboardUtil.OnSoftKeyBoardHideListener, IStickerSend,
        StickerSetHorizontalAdapter.ISelectStickerSet {

    private static final String TAG = CurrentGeoChatFragment.class.getSimpleName();

    /**
     * Id of the single options item, which carries the avatar action view; onOptionsItemSelected
     * only consumes it, and all its actions go through the avatar's popup.
     */
    public static final int MENU_ID_LEAVE_GEO_CHAT = Menu.FIRST + 0;

    private GeoChat geoChat;
    private CurrentGeoChatMessageAdapter geoChatMessagesAdapter;
    /**
     * Read in onCreateView and onResume, so setMode must be called before the view is built. Video
     * stream mode skips the long-press menu and the agreement popup, shrinks the list, and uses
     * the user's own avatar on sent messages.
     */
    public int mode = CHAT_MODE_NORMAL;
    public static final int CHAT_MODE_NORMAL = 0;
    public static final int CHAT_MODE_VIDEO_STREAM = 1;
    private GeoChatMessagesManager geoChatMessagesManager;
    /**
     * Endless wrapper around geoChatMessagesAdapter; this, not the inner adapter, is what the
     * ListView is given.
     */
    private GeoChatMessageAdapter geoChatEndlessAdapter;
    private ListView geoChatMessagesList;
    private EditText msgBox;
    private ViewGroup smilesRoot;
    /**
     * Line count the text watcher last acted on. It moves by exactly one per text change, so a
     * jump of several lines is taken up over later edits.
     */
    private int prevLinesCount = 1;
    private boolean fromContactList = false;
    /**
     * True while the keyboard is taken to be open. Focus, click and switchSmileVisibility set it;
     * hideInput and the orientation branch clear it. onSoftKeyBoardVisibilityChanged only acts
     * when the reported state matches it.
     */
    public boolean isSoftKeyboardVisible = false;
    /**
     * Keyboard height used for the input section's bottom margin; 0 means not yet known, and the
     * keyboard callback or stored app height fills it in later.
     */
    public int currentSoftKeyboardHeight = 0;
    /**
     * True while the sticker and smiles panel should be shown in the keyboard's place.
     */
    public boolean smilesIsActive = false;
    public boolean isPortrait = true;
    /**
     * One-shot flag: the next onConfigurationChanged skips its orientation branch and keeps
     * isPortrait, then resets the flag at its end.
     */
    public boolean skipOrientationUpdate = false;
    /**
     * List height seen at the last pre-draw check, so the listener reacts only when the list's
     * height actually changes.
     */
    private int prevChatListHeight = 0;
    /**
     * Set when the orientation changes while a keyboard height is known; while set the pre-draw
     * listener leaves the margins alone, and the next drawn frame clears it and records the new
     * root height.
     */
    private boolean orientationIsChanged = false;
    /**
     * Set when the text box gains focus; the next onConfigurationChanged plays the fade on the
     * input section and stores the keyboard height in the app object.
     */
    public boolean showInputFieldAnimation = false;
    /**
     * Input section height taken at first layout; send restores it, and onConfigurationChanged
     * uses it as the panel's top margin.
     */
    public int baseInputFieldHeight = 0;
    /**
     * New messages that arrived while the list was away from the bottom; shown on the badge and
     * counted down as the user scrolls past them.
     */
    public int unreadedMessageCounter = 0;
    /**
     * Portion of the unread count still to be taken off the activity's newmess counter; it only
     * becomes positive when the user scrolls to the very end.
     */
    public int unreadedMessagesDelta = 0;
    private BadgeView unreadedMessageCounterBadge;
    /**
     * Adapter index just after the rows the user has already seen; scrolling past it counts
     * messages as read, and loading older rows above shifts it down.
     */
    private int unreadMessagePosition = 0;
    private CountDownTimer countDownTimer;
    private SwipeRefreshLayoutBottom pullToRefreshView;
    private View inputSection;
    /**
     * Last configuration received; the code reuses it when it calls onConfigurationChanged itself,
     * falling back to the resources' configuration before the first call.
     */
    private Configuration configuration;
    private View giftContainer;
    private TextView chatTTL;
    private View chatTTLContainer;

    private ImageButton btnSend;
    /**
     * Lower bound the text watcher keeps the input section height at when lines are removed.
     */
    private int inputSectionHeight;

    private static final int UPLOAD_MODE_ATTACH = 0;
    private static final int UPLOAD_MODE_AVATAR = 1;
    /**
     * Decides in onPhotoUploadFinished whether an uploaded photo becomes an image message or the
     * chat's avatar.
     */
    private int uploadMode = UPLOAD_MODE_ATTACH;
    /**
     * While true, onCreateOptionsMenu shows a progress bar instead of the avatar and disables the
     * item.
     */
    private boolean avatarInUpdatingState = false;
    /**
     * Avatar held back when the server asks for karma payment; setPendingAvatar retries with it.
     * An empty URL or an id of -1 means nothing is pending.
     */
    private String pendingAvaURL = "";
    private int pendingAvaPhotoId = -1;
    private boolean isInlineAdEnabled = false;
    /**
     * Sticker set now shown in the sticker container; 0 before the first selection, which keeps
     * that first replace off the back stack.
     */
    private int currentStickerSetId = 0;
    StickerSetHorizontalAdapter stickerSetListAdapter;

    /**
     * Reload task in flight; resetData starts a new one only when this is null or finished, so
     * overlapping refresh requests are dropped.
     */
    private LPAsyncTask reloadDataTaskList = null;
    /**
     * Lines the text box may grow to before the input section stops growing; see the text watcher.
     */
    private static final int MAX_MESSAGE_EDITOR_LINES = 4;
    /**
     * Defaults, replaced in onCreateView by values from the app's constant dictionary when
     * present.
     */
    private int minKarmaToPost = 30;
    private int minKarmaToUploadAva = 20;
    /**
     * While true, updateUnreadedMessagesBadge returns without touching the badge.
     */
    private boolean streamGiftModeIsActive = false;
    private long streamExpirationTime;
    /**
     * Set by onPause so that onResume reloads the chat from its newest messages.
     */
    private boolean getChatDataAfterPause = false;
    /**
     * Root height last seen by the pre-draw listener; 0 until a portrait frame is drawn. A smaller
     * root later lowers the input to the bottom, a larger one may lift it to the keyboard height.
     */
    private int rootHeight = 0;


    /**
     * Builds the chat view, creates the manager and both adapters, wires every listener, picks the
     * first sticker set and returns the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class runs its own view setup first; its result is discarded because this
        // method inflates its own root.
        super.onCreateView(inflater, container, savedInstanceState);

        // After the fragment is recreated, the chat is reloaded from the row id saved in
        // onSaveInstanceState; if no row matches, geoChat stays null.
        if (geoChat == null && savedInstanceState != null) {
            if (savedInstanceState.containsKey("geoChat_id")) {
                GeoChat loadedChat = Model.load(GeoChat.class, savedInstanceState.getLong("geoChat_id", 0L));
                if (loadedChat != null){
                    geoChat = loadedChat;
                }
            }
        }

        // Stored in the inherited root field, which the listeners below and the pre-draw listener
        // read later.
        root = inflater.inflate(R.layout.fragment_geo_chat_send_message, null);

        // Registers this fragment so that onSoftKeyBoardVisibilityChanged receives keyboard open
        // and close reports.
        SoftKeyboardUtil.observeSoftKeyBoard(getActivity(), this);


        Log.e(TAG, "chat onCreateView");

        // Publishes this root as the activity's current view through a static field.
        UserHomeActivity.currentInflatedRoot = root;

        context = getActivity();
        user = LPApplication.getInstance().getAccountService().getUser();

        // Half a second after creation, asks how many chats the user takes part in and pushes the
        // number into the message adapter, closing its open popup and redrawing the rows.
        Handler getGeochatsNumberHandler = new Handler();
        getGeochatsNumberHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LPApplication.getInstance().getAccountService().getInvolvedGeoChatsNumber(new AccountService.OnGetInvolvedGeoChatsNumberListener() {
                    @Override
                    public void onComplete(int totalGeoChatsInvolved) {
                        if (geoChatMessagesAdapter != null) {
                            geoChatMessagesAdapter.totalGeoChatsInvolved = totalGeoChatsInvolved;
                            geoChatMessagesAdapter.dismissMenuPopup();
                            geoChatMessagesAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, 500);

        root.findViewById(R.id.scandal_promo).setVisibility(View.GONE);


        // One-shot listener for the first layout: with rows present it selects the last row now
        // and again 100 ms later, then records the input section's base height.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (geoChatMessagesAdapter != null && geoChatMessagesAdapter.getCount() > 0) {
                        listToBottom(0);
                        Handler putToBottomPostDelayedHandler = new Handler();
                        putToBottomPostDelayedHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listToBottom(0);
                            }
                        }, 100);
                    }

                    // inputSection is assigned further down in this method, but this runs only
                    // after layout, by which time it is set.
                    baseInputFieldHeight = ((RelativeLayout.LayoutParams) inputSection.getLayoutParams()).height;

                } catch (Exception exception) {
                    Log.e(TAG, "", exception);
                } finally {

                    // Removed in finally so the listener runs exactly once, even when the block
                    // above throws.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            }
        });

        // An empty click listener makes the root clickable, so taps on blank areas are consumed by
        // this view instead of passing to views behind it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        pullToRefreshView = root.findViewById(R.id.chat_messages_container);
        // Pull-to-refresh marks the load as a pull and not the first call, then reloads;
        // cacheInBackground resets the message count for a pull, so the load starts again from the
        // newest messages.
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "-------about to pull to refresh");
                if (geoChatEndlessAdapter != null) {
                    geoChatEndlessAdapter.fromPull.set(true);
                    geoChatEndlessAdapter.is1stCall.set(false);
                    resetData();
                }
            }
        });

        geoChatMessagesList = root.findViewById(R.id.current_geo_chat_list);
        // The message adapter starts from this empty map; rows arrive later through addData and
        // addMessage.
        HashMap<Long, GeoChatMessage> geoChatMessages = new HashMap<>();
        // The manager is bound to geoChat here, so setGeoChat or the restore above must have run
        // first.
        geoChatMessagesManager = new GeoChatMessagesManager(geoChat, null, this);
        geoChatMessagesAdapter = new CurrentGeoChatMessageAdapter(getActivity(), geoChatMessages, geoChatMessagesManager, this, isInlineAdEnabled);
        geoChatEndlessAdapter = new GeoChatMessageAdapter(getActivity(), geoChatMessagesAdapter);
        geoChatMessagesList.setAdapter(geoChatEndlessAdapter);
        // The scroll listener counts unread messages down and starts loading older pages when the
        // top is reached.
        geoChatMessagesList.setOnScrollListener(new EndlessScrollListener());

        if (mode != CHAT_MODE_VIDEO_STREAM) {
            // Always returns true, so a long press never also counts as an item click, even when
            // no menu is shown.
            geoChatMessagesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
                    try {
                        final GeoChatMessage message = geoChatMessagesAdapter.getItem(position);
                        final ViewGroup bubble = view.findViewById(R.id.message_bubble_container);
                        // Rows without a bubble view or without a message get no menu.
                        if (bubble == null || message == null) {
                            return true;
                        }
                        // A message with more than one attachment gets no menu.
                        if (message.attachList.size() > 1) {
                            return true;
                        }
                        else if (message.attachList.size() == 1) {
                            // only a gift with a comment can be copied or cited
                            if (!(message.attachList.get(0).attachType == 1 && !(((GiftAttach) message.attachList.get(0)).getGiftComment().isEmpty()))) {
                                return true;
                            }
                        }
                        // Dims the bubble while the popup is open; the dismiss listener restores
                        // full opacity.
                        bubble.setAlpha(0.5f);
                        final TextView messageText = view.findViewById(R.id.geoChatMessage);
                        // Text and time are copied out now, so the menu acts on what the row
                        // showed when it was pressed.
                        final CharSequence text = messageText.getText().toString();
                        final CharSequence timeFull = ((TextView) view.findViewById(R.id.geoChatTime)).getText().toString();
                        // The cite header uses the chat's title and the row's time text.
                        final CharSequence name = geoChat.title;

                        // The popup is built and shown through the activity's stateHandler.
                        UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
                            public void run() {
                                PopupMenu popup = new PopupMenu(context, messageText);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.copy_cite_message_popup_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {

                                            case R.id.cite_message:

                                                // Citing appends to what is already typed. With "hi"
                                                // in the box, title "Park", time "12:00" and text
                                                // "yo", the box becomes "hi\n> Park (12:00)\n> yo\n"
                                                // with the cursor at its end.
                                                String msgBoxTxt = msgBox.getText().toString();
                                                if (msgBoxTxt.length() > 0) {
                                                    msgBoxTxt += "\n";
                                                }
                                                msgBox.setText(msgBoxTxt + "> " + name + " (" + timeFull + ")" + "\n> " + text + "\n");
                                                msgBox.setSelection(msgBox.getText().length());

                                                RelativeLayout.LayoutParams inputFieldParams = (RelativeLayout.LayoutParams) inputSection.getLayoutParams();
                                                // Grows the input section by the line height times
                                                // the line count plus a half; with 40 px lines and 3
                                                // lines that is 40 × 3.5 = 140 px, truncated into
                                                // the int height.
                                                inputFieldParams.height += msgBox.getLineHeight() * (msgBox.getLineCount() + 0.5);
                                                break;

                                            case R.id.copy_message:
                                                ClipboardManager clipboard = (ClipboardManager) context
                                                        .getSystemService(context.CLIPBOARD_SERVICE);
                                                // The clip carries the row's text as plain text
                                                // under the label "LPGeochat".
                                                ClipData clip = ClipData.newPlainText("LPGeochat", text);
                                                clipboard.setPrimaryClip(clip);
                                                break;
                                        }
                                        return true;
                                    }
                                });

                                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {
                                        bubble.setAlpha(1f);
                                    }
                                });
                                popup.show();
                            }
                        });
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                    }
                    return true;
                }
            });
        }

        msgBox = root.findViewById(R.id.chat_send_te_message_send);
        smilesRoot = root.findViewById(R.id.smiles_root);

        // Focus swaps the attach button row for the send button and marks the keyboard open with a
        // height still unknown (0), so the next callback fills it in. It also hides the panel and
        // clears the highlighted attach icon; losing focus swaps the buttons back.
        msgBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    root.findViewById(R.id.button_container).setVisibility(View.GONE);
                    root.findViewById(R.id.chat_send_btn_send).setVisibility(View.VISIBLE);

                    isSoftKeyboardVisible = true;

                    currentSoftKeyboardHeight = 0;

                    showInputFieldAnimation = true;

                    orientationIsChanged = false;


                    // The line count is re-read so the text watcher measures later changes from
                    // the current text.
                    prevLinesCount = msgBox.getLineCount();

                    msgBox.setSelection(msgBox.getText().length());
                    smilesRoot.setVisibility(View.GONE);
                    clearSelectedMenuItem();

                } else {

                    root.findViewById(R.id.button_container).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.chat_send_btn_send).setVisibility(View.GONE);

                }
            }
        });

        // Tapping a box that already has focus fires no focus change, so the click repeats the
        // keyboard setup; it returns early when the keyboard is already marked open.
        msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSoftKeyboardVisible) return;

                isSoftKeyboardVisible = true;

                currentSoftKeyboardHeight = 0;

                showInputFieldAnimation = true;

                orientationIsChanged = false;
                prevLinesCount = msgBox.getLineCount();

                msgBox.setSelection(msgBox.getText().length());
                smilesRoot.setVisibility(View.GONE);
            }
        });

        msgBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Resizes the input section as the text wraps. With 40 px lines: going from 1 to 2
            // lines adds nothing, 2 to 3 and 3 to 4 add 40 each, and 4 to 5 takes 20 back. Lines
            // past 5 change nothing. Shrinking mirrors this: 5 to 4 adds 20, 4 to 3 and 3 to 2
            // take 40 each, and 2 to 1 changes nothing.
            @Override
            public void afterTextChanged(Editable s) {


                int linesCount = msgBox.getLineCount();

                // Nothing to do when the wrap count is unchanged, which covers most keystrokes.
                if (linesCount == prevLinesCount) return;


                RelativeLayout.LayoutParams inputSectionlayoutParams;

                inputSectionlayoutParams = (RelativeLayout.LayoutParams) inputSection.getLayoutParams();

                if (linesCount > prevLinesCount) {

                    if (linesCount == (MAX_MESSAGE_EDITOR_LINES + 1)) {
                        inputSectionlayoutParams.height -= msgBox.getLineHeight() / 2;
                    } else if ((linesCount <= MAX_MESSAGE_EDITOR_LINES) && (prevLinesCount > 1)) {
                        inputSectionlayoutParams.height += msgBox.getLineHeight();
                    }
                    prevLinesCount++;

                } else if (linesCount < prevLinesCount) {

                    if (linesCount == MAX_MESSAGE_EDITOR_LINES) {

                        inputSectionlayoutParams.height += msgBox.getLineHeight() / 2;

                    } else if (linesCount < MAX_MESSAGE_EDITOR_LINES && linesCount > 1) {
                        inputSectionlayoutParams.height -= msgBox.getLineHeight();
                    }
                    prevLinesCount--;

                }

                // Keeps the section from shrinking below inputSectionHeight.
                if (inputSectionlayoutParams.height < inputSectionHeight) {
                    inputSectionlayoutParams.height = inputSectionHeight;
                }
                Log.v("TEST", "addTextChangedListener prevLinesCount:" + prevLinesCount
                        + " inputSectionHeight:" + inputSectionHeight
                        + " baseInputFieldHeight:" + baseInputFieldHeight
                        + " linesCount:" + linesCount);
                ((RelativeLayout.LayoutParams) smilesRoot.getLayoutParams()).topMargin = inputSectionlayoutParams.height;
            }
        });

        btnSend = root.findViewById(R.id.chat_send_btn_send);

        // Send always closes the input and restores the base height first, even when nothing is
        // sent. Whitespace-only text is dropped; other text is trimmed, sent without attachments,
        // and the box is cleared.
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideInput();

                if (baseInputFieldHeight > 0) {
                    RelativeLayout.LayoutParams _layoutParams =
                            (RelativeLayout.LayoutParams) inputSection.getLayoutParams();
                    _layoutParams.height = baseInputFieldHeight;
                    inputSection.setLayoutParams(_layoutParams);
                }

                if (msgBox.getText() == null || msgBox.getText().toString().trim().length() == 0) {
                    Log.e("TEST", "send message: nothing to send");
                    return;
                }

                Log.d("TEST", "about to send: " + msgBox.getText());
                String msg = msgBox.getText().toString().trim();
                sendMessage(msg, null);

                msgBox.setText("");

            }
        });

        // Found after the listeners that use it were created; those listeners run only once the
        // user acts, when this is already set.
        inputSection = root.findViewById(R.id.input_section);

        Log.e(TAG, "about to call onConfigChanged from onCreate");
        // Initial placement: skipOrientationUpdate makes onConfigurationChanged only set margins
        // from the current flags, and hideInput then leaves the keyboard and panel closed.
        isPortrait = LPApplication.getInstance().isPortrait();
        skipOrientationUpdate = true;
        onConfigurationChanged(configuration == null ? getResources().getConfiguration() : configuration);
        hideInput();

        // The attach button highlights itself and toggles the panel. When the panel was already
        // open the highlight is cleared at once, so it stays only while the panel is opening.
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

        // Karma limits come from the "rulezconst" object when present; missing keys keep the
        // defaults 30 and 20. The avatar limit is taken as an absolute value, so -20 and 20 both
        // give 20.
        if (LPApplication.constantDictionary != null && LPApplication.constantDictionary.has("rulezconst")) {
            JSONObject rulezConst = LPApplication.constantDictionary.optJSONObject("rulezconst");
            if (rulezConst != null) {
                minKarmaToPost = rulezConst.optInt("min_karma_pic_post", minKarmaToPost);
                minKarmaToUploadAva = Math.abs(rulezConst.optInt("pen_ava_set", minKarmaToUploadAva));
            }
        }

        // A photo from the camera is blocked with a karma popup when the chat does not allow
        // pictures; otherwise the icon is highlighted for 500 ms and the upload is marked as a
        // message attachment.
        root.findViewById(R.id.btn_attach_from_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!geoChat.canPostPictures) {
                            UserHomeActivity.getInstance().showNeedMoreKarmaPopup(getString(R.string.str_neeed_more_karma_photo_title), minKarmaToPost);
                            return;
                        }
                        setSelectedMenuItem(v, 500);
                        uploadMode = UPLOAD_MODE_ATTACH;
                        preSelectedAlbumToUpload = new Album(true, 4);
                        openCamera();
                    }
                }
        );

        // Same as the camera button, but the photo is picked from the gallery.
        root.findViewById(R.id.btn_attach_from_album).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!geoChat.canPostPictures) {
                            UserHomeActivity.getInstance().showNeedMoreKarmaPopup(getString(R.string.str_neeed_more_karma_photo_title), minKarmaToPost);
                            return;
                        }
                        setSelectedMenuItem(v, 500);
                        uploadMode = UPLOAD_MODE_ATTACH;
                        preSelectedAlbumToUpload = new Album(true, 4);
                        openGallery();
                    }
                }
        );

        // The badge starts hidden because the unread counter is still 0 here.
        unreadedMessageCounterBadge = (BadgeView) root.findViewById(R.id.unreaded_message_counter);
        updateUnreadedMessagesBadge();

        // The strip lists owned sets that are visible on the panel, in sortPosition order.
        RecyclerView stickerSetList = root.findViewById(R.id.sticker_set_list);
        stickerSetList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        List<StickerSet> stickerSets = new Select()
                .from(StickerSet.class)
                .where("isOwned = ? and isVisibleOnPanel = ?", true, true)
                .orderBy("sortPosition ASC")
                .execute();
        stickerSetListAdapter = new StickerSetHorizontalAdapter(context, new ArrayList<>(stickerSets), this, this);
        stickerSetList.setAdapter(stickerSetListAdapter);

        // The first set of the same query is selected at start; with no such set the id falls back
        // to 1.
        StickerSet firstStickerSet = new Select()
                .from(StickerSet.class)
                .where("isOwned = ? and isVisibleOnPanel = ?", true, true)
                .orderBy("sortPosition ASC")
                .executeSingle();

        onStickerSetSelected(firstStickerSet != null ? firstStickerSet.stickerSetId : 1);

        // Opens the sticker set screen; isAllowItemClick is checked and then cleared so a fast
        // second tap adds no second fragment.
        root.findViewById(R.id.more_stickers_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllowItemClick()) {
                    UserHomeActivity.addFragment(new StickerSetFragment(), StickerSetFragment.class.getName(), false);
                    setAllowItemClick(false);
                }
            }
        });

        // For a chat the user owns, the chat row is saved and its avatar URL is copied onto every
        // stored message of this chat written by the chat's user.
        if (geoChat != null && geoChat.isOwn) {
            geoChat.save();
            new Update(GeoChatMessage.class)
                    .set("avaurl = ?", geoChat.avaurl)
                    .where("parentGeoChat = ? and user_id = ?", geoChat.getId(), geoChat.user_id)
                    .execute();
        }

        // Shows the refresh spinner when the map handed to the adapter already has entries.
        if (geoChatMessages.size() > 0) {
            pullToRefreshView.setRefreshing(true);
        }

        if (mode != CHAT_MODE_VIDEO_STREAM) {
            // Outside video stream mode, the agreement popup shows until the user's login is
            // recorded as having accepted it.
            if (!Settings.getAnonymousChatAgreement(LPApplication.getInstance().getAccountService().getUser().login)) {
                UserHomeActivity.getInstance().showGeoChatAgreementPopup();
            }
        }

        return root;
    }

    /**
     * Highlights the item, then clears it after eraseItemDelay ms; a delay of 0 or less keeps the
     * highlight until something else clears it.
     */
    public synchronized void setSelectedMenuItem(View menuItemLayout, long eraseItemDelay) {
        setSelectedMenuItem(menuItemLayout);

        if (eraseItemDelay > 0) {
            Handler eraseMenuItemHandler = new Handler();
            eraseMenuItemHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            clearSelectedMenuItem();
                        }
                    },
                    eraseItemDelay);
        }
    }

    /**
     * Icon currently tinted; it stays referenced after clearing, so clearing again is harmless.
     */
    ImageView lastSelected = null;

    /**
     * Clears the previous highlight, then tints the item's first child. That child must be an
     * ImageView, or the cast throws.
     */
    public synchronized void setSelectedMenuItem(View menuItemLayout) {

        clearSelectedMenuItem();

        lastSelected = (ImageView) ((ViewGroup) menuItemLayout).getChildAt(0);

        lastSelected.getDrawable().setColorFilter(0x1F2C85D8, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Removes the tint from the last highlighted icon; does nothing before the first highlight.
     */
    public synchronized void clearSelectedMenuItem() {

        if (lastSelected != null && lastSelected instanceof ImageView) {
            (lastSelected).getDrawable().clearColorFilter();
        }

    }

    /**
     * Shows the chosen sticker set in the child container, reusing a fragment already tagged with
     * the set id or creating one with this fragment as its send callback. Selecting the set
     * already shown does nothing. The previous set goes on the back stack only when one was shown:
     * going from 0 to 3 adds no entry, and from 3 to 5 adds an entry tagged "3".
     */
    @Override
    public void onStickerSetSelected(int stickerSetId) {
        if (currentStickerSetId == stickerSetId) {
            return;
        }
        StickersFragment stickerSetFragment = (StickersFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(stickerSetId));
        if (stickerSetFragment == null) {
            stickerSetFragment = new StickersFragment();
            stickerSetFragment.setStickerSetId(stickerSetId);
            stickerSetFragment.setMode(0);
            stickerSetFragment.setStickerSendCallback(CurrentGeoChatFragment.this);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.sticker_container, stickerSetFragment, String.valueOf(stickerSetId));
        if (currentStickerSetId > 0) {
            transaction.addToBackStack(String.valueOf(currentStickerSetId));
        }
        transaction.commit();
        currentStickerSetId = stickerSetId;
    }

    /**
     * Toggles the panel against the keyboard. With the panel turning on and the keyboard open, the
     * keyboard closes and the panel takes its place. With the panel on and the keyboard closed, a
     * known keyboard height lifts the input and shows the panel, otherwise the keyboard is shown
     * instead. With the panel off and the keyboard closed, the keyboard is forced open. Turning
     * the panel off while the keyboard is open matches no branch.
     */
    private void switchSmileVisibility() {

        smilesIsActive = !smilesIsActive;

        // The pre-draw listener returns false for the next 14 frames, which cancels those draws
        // while the layout settles.
        onDrawSkipFrameCountdown = 14;

        Log.w("TEST", "switchSmileVisibility - smilesIsActive go " + smilesIsActive + " keyboardOpen:" + isSoftKeyboardVisible);

        if (smilesIsActive && isSoftKeyboardVisible) {

            LPApplication.hideSoftKeyboard(getActivity(), 0);

            isSoftKeyboardVisible = false;
            currentSoftKeyboardHeight = 0;

            changeSmilesVisibility(false);

        } else if (smilesIsActive && !isSoftKeyboardVisible) {

            if (LPApplication.getInstance().getCurrentKeyboardHeight() != 0) {

                // The stored keyboard height is reused so the input section rises to where the
                // keyboard would be, with the panel under it.
                skipOrientationUpdate = true;
                currentSoftKeyboardHeight = LPApplication.getInstance().getCurrentKeyboardHeight();
                changeSmilesVisibility(false);
                onConfigurationChanged(configuration == null ? getResources().getConfiguration() : configuration);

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
     * true hides the panel; false shows it with a 300 ms fade-in. The animation listener's methods
     * are empty.
     */
    public void changeSmilesVisibility(boolean hideSmiles) {

        if (hideSmiles) {

            if (smilesRoot != null && hideSmiles) {

                smilesRoot.setVisibility(View.GONE);

            }

        } else {

            smilesRoot.setVisibility(View.VISIBLE);

            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            smilesRoot.setAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    /**
     * A sticker tap closes the input and the panel, then sends a message with empty text and one
     * sticker attachment.
     */
    @Override
    public void onStickerSend(int uid) {
        hideInput();
        changeSmilesVisibility(true);
        ArrayList<AbstractAttach> userAttachData = new ArrayList<>();
        userAttachData.add(new StickerAttach(uid));
        sendMessage("", userAttachData);
    }

    /**
     * Only avatar uploads change the menu: the flag makes it show a progress bar instead of the
     * avatar.
     */
    @Override
    public void onPhotoUploadStarted() {
        if (uploadMode == UPLOAD_MODE_AVATAR) {
            avatarInUpdatingState = true;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * A failed avatar upload restores the avatar in the menu and shows or hides the moderation
     * label from the chat's flag.
     */
    @Override
    public void onPhotoUploadFailed() {
        if (uploadMode == UPLOAD_MODE_AVATAR) {
            avatarInUpdatingState = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
            root.findViewById(R.id.avatar_on_moderation).setVisibility(geoChat.avaOnModeration ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null photo is ignored. In attach mode the photo is sent as an image message; in avatar
     * mode an analytics event is logged and the chat avatar is set.
     */
    @Override
    public void onPhotoUploadFinished(Photo uploadedPhoto) {
        if (uploadedPhoto != null) {
            if (uploadMode == UPLOAD_MODE_ATTACH) {
                ArrayList<AbstractAttach> userAttachData = new ArrayList<>();
                userAttachData.add(new ImageAttach(uploadedPhoto.mUrl, uploadedPhoto.id));
                sendMessage("", userAttachData);
            } else if (uploadMode == UPLOAD_MODE_AVATAR) {
                LPApplication.sendFireBaseEvent("\u0421hats_action_Set_photo", null);
                updateChatAvatar(uploadedPhoto.mUrl, uploadedPhoto.id);
            }
        }
    }


    /**
     * Restores what onPause undid: reopens the keyboard if it was open and attaches the pre-draw
     * listener, creating it once. It hides the activity's bottom menu, and in video mode sets the
     * list height to two fifths of the screen. Integer division comes first, so a 1920 px screen
     * gives 1920 / 5 × 2 = 768 px.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (isSoftKeyboardVisible) {

            LPApplication.showSoftKeyboard(getActivity(), InputMethodManager.SHOW_IMPLICIT, 0);

        }

        if (geoChatMessagesList != null) {
            addPreDrawListener();
            geoChatMessagesList.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        UserHomeActivity.getInstance();
        if (UserHomeActivity.bottomMenuView != null) {
            UserHomeActivity.getInstance();
            UserHomeActivity.bottomMenuView.setVisibility(View.GONE);
        }

        if (mode == CHAT_MODE_VIDEO_STREAM) {
            ViewGroup.LayoutParams chatListContainerParams = (ViewGroup.LayoutParams) (pullToRefreshView.getLayoutParams());
            chatListContainerParams.height = LPApplication.getInstance().displayMetrics.heightPixels / 5 * 2;
        }
        Log.v("TEST", "geochat resume:" + this);


        // After a pause the message count is reset to 0 and the chat reloads from its newest
        // messages.
        if (getChatDataAfterPause) {
            getChatDataAfterPause = false;
            geoChatMessagesManager.currentMessagesNumber = 0;
            resetData();
        }
    }

    /**
     * Marks a reload for the next resume, hides the keyboard, and detaches the pre-draw listener
     * so it does not run while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        getChatDataAfterPause = true;
        Log.v("TEST", "geochat pause" + this);
        LPApplication.hideSoftKeyboard(getActivity(), 0);
        if (geoChatMessagesList != null && preDrawListener != null) {
            geoChatMessagesList.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            orientationIsChanged = false;
        }
    }

    /**
     * Acts only when the reported state matches isSoftKeyboardVisible, the keyboard is open, and
     * its height differs from the one recorded. It then records the height, closes the panel and
     * repositions the input through onConfigurationChanged, skipping the orientation branch.
     */
    @Override
    public void onSoftKeyBoardVisibilityChanged(final boolean open, final int keyBoardHeight) {

        if ((open == isSoftKeyboardVisible)) {

            if (open && keyBoardHeight != currentSoftKeyboardHeight && smilesRoot != null) {

                currentSoftKeyboardHeight = keyBoardHeight;

                if (open == isSoftKeyboardVisible) {
                    smilesIsActive = false;
                    smilesRoot.setVisibility(View.GONE);

                    skipOrientationUpdate = true;

                    onConfigurationChanged(configuration == null ? getResources().getConfiguration() : configuration);
                }
            }
        }
    }

    /**
     * Returns the chat's title, a generic title when no chat is set, and null when the fragment is
     * detached.
     */
    @Override
    public String getActionBarTitle() {
        if (getActivity() != null && geoChat != null) {
            return geoChat.title;
        }
        if (getActivity() != null && geoChat == null) {
            return getString(R.string.str_geo_chat_messages_title);
        }
        return null;
    }

    /**
     * Creates the shared pre-draw listener only once; onResume attaches it and onPause removes it.
     */
    @Override
    protected void addPreDrawListener() {

        if (preDrawListener == null && geoChatMessagesList != null) {

            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {

                    if (root != null) {

                        // The baseline root height is taken only from a portrait frame.
                        if (isPortrait && rootHeight == 0) {
                            rootHeight = root.getHeight();
                        }

                        // Root got shorter: the input drops to the bottom, and the panel is hidden
                        // unless it is meant to be shown.
                        if (rootHeight != 0 && rootHeight > root.getHeight() && !orientationIsChanged) {
                            Log.w("TEST", "2 CHANGED rootHeight:" + rootHeight + " root.getHeight():" + root.getHeight()
                                    + " smilesIsActive:" + smilesIsActive + " orientationIsChanged:" + orientationIsChanged);
                            if (rootHeight > root.getHeight()) {
                                ((RelativeLayout.LayoutParams) inputSection.getLayoutParams()).bottomMargin = 0;

                                if (!smilesIsActive && smilesRoot != null) {
                                    smilesRoot.setVisibility(View.GONE);
                                }
                            }
                            rootHeight = root.getHeight();
                        }
                        // Root got taller: with the panel active, the input is lifted by the
                        // stored keyboard height minus the status bar, so the panel fills the
                        // keyboard's place; for example 800 − 60 = 740 px. Otherwise the margin is
                        // 0.
                        if (rootHeight != 0 && rootHeight < root.getHeight() && !orientationIsChanged) {

                            ((RelativeLayout.LayoutParams) inputSection.getLayoutParams()).bottomMargin =
                                    (smilesIsActive ? LPApplication.getInstance().getCurrentKeyboardHeight()
                                            - LPApplication.getStatusBarHeight(getActivity()) : 0);

                            rootHeight = root.getHeight();
                        }

                    }

                    // When the list's height changes and it has rows, it stays pinned to the last
                    // row while the keyboard or panel is open; otherwise the orientation flag is
                    // cleared.
                    if (geoChatMessagesAdapter != null && prevChatListHeight != geoChatMessagesList.getHeight()) {


                        if (geoChatMessagesAdapter.getCount() > 0) {

                            int currentListHeight = geoChatMessagesList.getHeight();

                            int prevListHeight = prevChatListHeight;

                            if (isSoftKeyboardVisible || smilesIsActive) {
                                geoChatMessagesList.setSelection(geoChatMessagesList.getAdapter().getCount() - 1);
                            } else {
                                orientationIsChanged = false;
                            }

                            prevChatListHeight = geoChatMessagesList.getHeight();

                        }
                    }

                    // Cancels this frame's draw while frames are still being skipped, as requested
                    // by switchSmileVisibility (14) or restoreListPos (2).
                    if (onDrawSkipFrameCountdown > 0) {
                        onDrawSkipFrameCountdown--;
                        return false;
                    }

                    // The first frame drawn after an orientation change records the new root
                    // height as the baseline and ends the change.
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
     * Called by the system and by this class itself. It stores the configuration and returns early
     * when detached. If the orientation changed and no keyboard height is stored, it closes the
     * keyboard and panel and returns. Otherwise it takes the stored height unless the focus
     * animation is pending, and marks the change. It then sets the panel's top margin to the base
     * input height and lifts the input by the keyboard height minus the status bar while the panel
     * or keyboard is open; for example 900 − 75 = 825 px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        configuration = newConfig;

        if (getActivity() == null || newConfig == null) return;


        if (isPortrait != LPApplication.getInstance().isPortrait() && !skipOrientationUpdate) {
            if (LPApplication.getInstance().getCurrentKeyboardHeight() == 0) {

                smilesIsActive = false;
                smilesRoot.setVisibility(View.GONE);
                msgBox.clearFocus();
                LPApplication.hideSoftKeyboard(getActivity(), 0);

                isSoftKeyboardVisible = false;
                currentSoftKeyboardHeight = 0;

                ((RelativeLayout.LayoutParams) inputSection.getLayoutParams()).bottomMargin = 0;

                // isPortrait is updated before the early return, so the same rotation is not
                // handled twice.
                isPortrait = LPApplication.getInstance().isPortrait();

                return;

            } else if (!showInputFieldAnimation) {
                currentSoftKeyboardHeight = LPApplication.getInstance().getCurrentKeyboardHeight();
            }
            orientationIsChanged = true;
        }

        DisplayMetrics metrics = LPApplication.getInstance().displayMetrics;
        ((RelativeLayout.LayoutParams) (smilesRoot.getLayoutParams())).topMargin = baseInputFieldHeight;

        if (!smilesIsActive) {
            smilesRoot.setVisibility(View.GONE);
        }

        ((RelativeLayout.LayoutParams) (inputSection.getLayoutParams())).bottomMargin =
                (smilesIsActive || isSoftKeyboardVisible ? (currentSoftKeyboardHeight - LPApplication.getStatusBarHeight(getActivity()))
                        : 0);

        // After a focus gain, a fade plays when the input sits at the bottom, and the keyboard
        // height is stored app-wide for later panel openings.
        if (showInputFieldAnimation) {

            if ((((RelativeLayout.LayoutParams) (inputSection.getLayoutParams())).bottomMargin == 0)) {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.fadeout);
                inputSection.startAnimation(a);
            }

            showInputFieldAnimation = false;

            LPApplication.getInstance().setCurrentKeyboardHeight(currentSoftKeyboardHeight);
        }


        // isPortrait follows the device only on a real configuration pass; the skip flag is always
        // cleared here, so each skip covers one call.
        if (!skipOrientationUpdate) {
            isPortrait = LPApplication.getInstance().isPortrait();
        }

        skipOrientationUpdate = false;

        return;

    }

    /**
     * Closes the keyboard and panel and puts the input back at the bottom. The null checks let it
     * run before the views are found, as in the onCreateView sequence. currentSoftKeyboardHeight
     * is left as it was.
     */
    public void hideInput() {

        smilesIsActive = false;

        if (msgBox != null) {
            msgBox.clearFocus();
        }

        isSoftKeyboardVisible = false;
        LPApplication.getInstance().hideSoftKeyboard(getActivity(), 0);

        if (smilesRoot != null) {
            smilesRoot.setVisibility(View.GONE);
        }

        if (inputSection != null) {
            ((RelativeLayout.LayoutParams) inputSection.getLayoutParams()).bottomMargin =
                    0;
        }

        clearSelectedMenuItem();
    }

    public View getInputSection() {
        return inputSection;
    }

    /**
     * Must be called before onCreateView, where the manager is created with this chat.
     */
    public void setGeoChat(GeoChat geoChat) {
        this.geoChat = geoChat;
    }

    public GeoChat getGeoChat() {
        return geoChat;
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Counts unread messages down as they scroll into view, and asks for older messages when
     * scrolling stops at the top.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold = 10;
        private int firstVisibleItem;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * A scroll past unreadMessagePosition counts the newly shown rows as read. For example,
         * counter 3, position 47, first visible 40, 9 visible: last = 49, so 2 are read and the
         * counter drops to 1. Reaching the end of the list counts all remaining as read and also
         * takes them off the activity's newmess.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;


            if (unreadedMessageCounter > 0) {
                int lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
                if (lastVisibleItemPosition > unreadMessagePosition || lastVisibleItemPosition >= totalItemCount) {
                    int newUnreadedItems = lastVisibleItemPosition - unreadMessagePosition;
                    if (lastVisibleItemPosition >= totalItemCount) {
                        newUnreadedItems = unreadedMessageCounter;
                        unreadedMessagesDelta = newUnreadedItems;
                    }
                    unreadMessagePosition = lastVisibleItemPosition;
                    unreadedMessageCounter -= newUnreadedItems;

                    if (unreadedMessagesDelta > 0) {
                        // Runs only in the end-of-list case, since only that case sets the delta;
                        // the delta then drops back to 0.
                        UserHomeActivity.newmess -= newUnreadedItems;
                        unreadedMessagesDelta -= newUnreadedItems;
                    }

                    updateUnreadedMessagesBadge();
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // At rest with the top row first, older messages are requested only when at least 50
            // are loaded and the manager reports more.
            if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                int totalItemCount = geoChatMessagesManager.currentMessagesNumber;
                if (totalItemCount >= 50 && geoChatMessagesManager.isNext()) {
                    Log.d("TEST", "... about to load new messages from chat from top");
                    geoChatEndlessAdapter.restartAppending();
                }
            }
        }
    }

    /**
     * Endless wrapper for the message list. fromTop is true except between prepareAppendTask and
     * cleanUpAppendTask, which resetData calls around a reload.
     */
    public class GeoChatMessageAdapter extends LPEndlessAdapter {

        /**
         * Last page returned by the manager; onDataReady reads its size to decide scrolling and
         * then clears it.
         */
        private List<GeoChatMessage> data = new ArrayList<GeoChatMessage>();
        /** The page a load delivered, for appendCachedData to hand to the wrapped adapter on the main thread. */
        private List<GeoChatMessage> delivered;
        /**
         * List position captured in appendCachedData before rows change, and restored in
         * onDataReady for older-page loads.
         */
        Point currPos;

        public GeoChatMessageAdapter(Context context, ListAdapter wrapped) {
            super(context, wrapped, R.layout.list_loading);
            setFromTop(true);
        }

        @Override
        public void prepareAppendTask() {
            setFromTop(false);
        }

        @Override
        protected void cleanUpAppendTask() {
            setFromTop(true);
        }


        @Override
        public ListAdapter getWrappedAdapter() {
            return super.getWrappedAdapter();
        }

        /**
         * A pull resets the message count so the manager starts from the newest messages. In the
         * callback the page is stored (a null page keeps the old list), the wrapped adapter counts
         * which messages are new, and the page is kept in delivered for appendCachedData. Returns
         * false, which resetData passes to setKeepOnAppending.
         */
        @Override
        public boolean cacheInBackground() {

            Log.v("TEST", "cacheInBackground is1stCall:" + is1stCall + " fromPull:" + fromPull.get() + " from top:" + getFromTop());
            if (fromPull.get()) {
                geoChatMessagesManager.currentMessagesNumber = 0;
            }

            geoChatMessagesManager.loadMessages(new IManagerUsersCallback() {

                @Override
                public int onFinish(List data) {
                    if (data != null) {
                        GeoChatMessageAdapter.this.data = (List<GeoChatMessage>) data;
                    }

                    ((CurrentGeoChatMessageAdapter) getWrappedAdapter()).checkMessagesToAdd(GeoChatMessageAdapter.this.data);

                    Log.e("TEST", "loadMessages: " + GeoChatMessageAdapter.this.data.size() + " messages  addedMessagesCount:" +
                            ((CurrentGeoChatMessageAdapter) getWrappedAdapter()).addedMessagesCount);

                    Log.v("TEST", "! 1 getWrappedAdapter():" + getWrappedAdapter().getCount() + " currentMessagesNumber:" + geoChatMessagesManager.currentMessagesNumber
                            + " currentDBOffset:" + geoChatMessagesManager.currentDBOffset);
                    delivered = GeoChatMessageAdapter.this.data;

                    // The returned count is the number of messages the wrapped adapter found to
                    // add.
                    return ((CurrentGeoChatMessageAdapter) getWrappedAdapter()).addedMessagesCount;
                }

                @Override
                public void onException(LPResponse response) {
                    Log.e("TEST", "loadMessages error: " + response.strErr);
                }
            }, (CurrentGeoChatMessageAdapter) getWrappedAdapter());

            return false;
        }

        /**
         * The position must be captured before the rows change so onDataReady can shift it.
         * delivered is cleared so a page is added only once.
         */
        @Override
        public void appendCachedData() {
            currPos = getCurrentListPos();
            // The rows change on the main thread, where the list lays them out (a load runs in the background).
            if (delivered != null) ((IAddData) getWrappedAdapter()).addData(delivered);
            delivered = null;
        }

        /**
         * With a non-empty page, the message count becomes the adapter's row count. A first load
         * or a pull then scrolls to the bottom, forced only when nothing was added after the first
         * call: a pull that adds 0 rows jumps, while a pull that adds 5 smooth-scrolls when near
         * the bottom. Other loads bring in older rows on top and keep the user's position.
         */
        @Override
        public void onDataReady() {
            super.onDataReady();

            if (data.size() > 0) {
                geoChatMessagesManager.currentMessagesNumber = getWrappedAdapter().getCount();

                Log.v("TEST", "appendCachedData is1stCall:" + is1stCall + " fromPull:" + fromPull.get() + " from top:" + getFromTop());
                if (fromPull.get() || is1stCall.get()) {
                    scrollToBottom(((CurrentGeoChatMessageAdapter) getWrappedAdapter()).addedMessagesCount > 0 || is1stCall.get() ? false : true);
                } else {
                    Log.v("TEST", "data.size:" + data.size() + " getWrappedAdapter():" + getWrappedAdapter().getCount()
                            + " addedMEssagesCount:" + ((CurrentGeoChatMessageAdapter) getWrappedAdapter()).addedMessagesCount);
                    // The position is moved down past the rows just added on top. For example,
                    // with the first visible row at 0 and 50 new rows, selection goes to 0 + 50 = 50, so
                    // the row the user was reading stays in view.
                    currPos.x = currPos.x + ((CurrentGeoChatMessageAdapter) getWrappedAdapter()).addedMessagesCount;
                    restoreListPos(currPos);
                    // Older rows were inserted above, so the unread marker moves down by the same
                    // count.
                    if (unreadedMessageCounter > 0) {
                        unreadMessagePosition += ((CurrentGeoChatMessageAdapter) getWrappedAdapter()).addedMessagesCount;
                    }
                }
            }

            Log.v("TEST", "! getWrappedAdapter count after:" + getWrappedAdapter().getCount() + " currentMessagesNumber:" + geoChatMessagesManager.currentMessagesNumber
                    + " currentDBOffset:" + geoChatMessagesManager.currentDBOffset);

            // Clears the page, ends the pull and the first-call state, and stops the spinner
            // through the list's parent layout.
            data.clear();
            if (fromPull.get()) {
                fromPull.set(false);
            }
            ((SwipeRefreshLayoutBottom) geoChatMessagesList.getParent()).setRefreshing(false);
            is1stCall.set(false);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Redraws the list, then 100 ms later decides between scrolling to the new message and
     * counting it as unread, and rebuilds the options menu.
     */
    public void refresh() {
        geoChatEndlessAdapter.notifyDataSetChanged();
        Handler scrollToNewMessageHandler = new Handler();
        scrollToNewMessageHandler.postDelayed(new Runnable() {
            public void run() {
                scrollToNewMessage();
            }
        }, 100);

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Builds an unsent local message with a temporary id, saves and shows it, then sends it. When
     * earlier unsent messages exist the activity's pending sender is used; otherwise a background
     * task sends it and, on success, replaces the local copy with the server's.
     */
    public void sendMessage(final String msgBody, final ArrayList<AbstractAttach> userAttachData) {

        final GeoChatMessage msg = new GeoChatMessage();

        // Type 1 is also what the pending-count query below counts.
        msg.type = 1;
        // The server-facing timestamp is in seconds; the retry time is in milliseconds.
        msg.timestamp = System.currentTimeMillis() / 1000L;
        msg.msg = msgBody;
        msg.parentGeoChat = geoChat;
        msg.sent = false;
        msg.sendInProgress = true;
        msg.lastSendingTryTime = System.currentTimeMillis();

        msg.userSubscribed = true;

        // Until the user has joined the chat there is no user id, so -1 is used.
        msg.user_id = geoChat.subscr ? geoChat.user_id : -1L;
        msg.iconId = geoChat.userIconId;
        msg.iconBackColorId = geoChat.userIconColorId;
        msg.avaurl = mode == CHAT_MODE_VIDEO_STREAM ? user.avatarURL : geoChat.avaurl;
        msg.isModerator = geoChat.canModerate;

        // Newest stored message of this chat, used as the base for the temporary id.
        GeoChatMessage tempMsg = new Select().from(GeoChatMessage.class)
                .where("parentGeoChat = ?", geoChat.getId())
                .limit(1)
                .orderBy("timestamp DESC")
                .executeSingle();

        // temporary id until the server returns the real muid
        if (tempMsg != null) {
            // The temporary id is the newest id plus a random 0–999999; for example 5000 + 123456
            // = 128456. With no stored message the base is 2,000,000,000.
            msg.muid = tempMsg.muid + (int) (Math.random() * 1000000);
        } else {
            msg.muid = (2000000000 + (int) (Math.random() * 1000000));
        }

        // Attachments are serialised to JSON: images (type 2) with URL and photo id plus an
        // analytics event, stickers (type 3) with their id. Other types are left out, and
        // attachData is set only when something was written.
        if (userAttachData != null) {
            msg.attachList = new CopyOnWriteArrayList<>(userAttachData);
            try {
                JSONArray attachData = new JSONArray();
                for (AbstractAttach attach : msg.attachList) {
                    JSONObject tempobj = new JSONObject();
                    if (attach.attachType == 2) {
                        tempobj.put("type", attach.getAttachType());
                        tempobj.put("url", attach.getMediaURL());
                        tempobj.put("photoId", ((ImageAttach) attach).getUploadedPhotoId());
                        attachData.put(tempobj);

                        LPApplication.sendFireBaseEvent("\u0421hats_action_Send_photo", null);

                    } else if (attach.attachType == 3) {
                        tempobj.put("type", attach.getAttachType());
                        tempobj.put("id", ((StickerAttach) attach).getStickerID());
                        attachData.put(tempobj);
                    }
                }

                Log.v("ActiveAndroid", "attachData:" + attachData.toString());

                if (attachData.length() > 0) {
                    msg.attachData = attachData.toString();
                }

            } catch (Exception ignore) {
                // A JSON failure abandons the send before anything is saved or shown.
                return;
            }
        }

        // Counted before this message is saved, so it covers earlier unsent messages only.
        int pendingCount = new Select().from(GeoChatMessage.class)
                .where("type = ? and sent = ?", 1, false)
                .count();

        msg.save();

        // Without the activity the message stays saved locally but is neither shown nor sent here.
        if (UserHomeActivity.getInstance() == null) {
            return;
        }

        // The message shows at once in the list, marked as in progress, and the list scrolls to
        // it.
        getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            geoChatMessagesAdapter.addMessage(msg);
                                            geoChatEndlessAdapter.notifyDataSetChanged();

                                            scrollToBottom(false);
                                        }
                                    }

        );

        if (pendingCount > 0) {

            // While the activity is already sending, a thread polls every 5 s and calls
            // sendPendingMessages(2) once that run ends; it stops if the activity is gone.
            // Otherwise the call is made at once.
            if (UserHomeActivity.getInstance().sendPendingInProgress) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean done = false;

                        while (!done) {
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                            }
                            if (UserHomeActivity.getInstance() == null) {
                                return;
                            }
                            if (!UserHomeActivity.getInstance().sendPendingInProgress) {
                                UserHomeActivity.getInstance().sendPendingMessages(2);
                                done = true;
                            }
                        }
                    }

                }).start();
            } else {
                UserHomeActivity.getInstance().sendPendingMessages(2);
            }

        } else {
            // With no earlier unsent messages, the message is sent directly on the thread pool.
            LPAsyncTask<Object, Void, LPResponse> sendChatMessageTask = new LPAsyncTask<Object, Void, LPResponse>(null) {

                @Override
                protected LPResponse doInBackground(Object... params) {

                    Log.e(TAG, "doInBackground: send geochat message task started");

                    return LPApplication.getInstance().getAccountService().sendGeoChatMessage(geoChat.chat_id, msg, 0);
                }

                @Override
                protected void onPostExecute(LPResponse response) {

                    Log.e("TEST", "onPostExecute: send task completed, result " + response);

                    super.onPostExecute(response);

                    if (!response.ok) {

                        // For these error codes the server's "error" text, or a default, is shown,
                        // and the message is deleted locally, removed from the list and the view
                        // refreshed.
                        if ((response.errno == 8) || (response.errno == 2)
                                || (response.errno == 9) || (response.errno == 12)
                                || (response.errno == 11)) {

                            String errText = response.jsResponse.optString("error",
                                    LPApplication.getInstance().getString(R.string.err_message_user_not_found));

                            LPApplication.getInstance().showToast(errText, Toast.LENGTH_LONG);

                            msg.delete();
                            getGeoChatMessagesAdapter().removeItem(msg.muid);

                            refresh();

                        } else if (response.errno != -1) {
                            getGeoChatMessagesAdapter().removeItem(msg.muid);
                            geoChatMessagesAdapter.notifyDataSetChanged();

                            msg.delete();

                            if (response.errno != 0) {
                                try {
                                    Bundle params = new Bundle();
                                    params.putString("user", LPApplication.getInstance().getAccountService().getUser().login);
                                    params.putString("message.length()", String.valueOf(msgBody.length()));
                                    params.putString("chatId", String.valueOf(geoChat.chat_id));
                                    params.putString("server answer", response.strServerResponse);
                                    LPApplication.sendFireBaseEvent("sendGeoChatMessage ERROR", params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else {

                        // Success is handled under the activity's sendMessageLock.
                        synchronized (UserHomeActivity.sendMessageLock) {
                            if (response.jsResponse.optInt("needpay_karma", 0) == 1) {
                                int karmaCost = response.jsResponse.optInt("karmacost", minKarmaToUploadAva);
                                UserHomeActivity.getInstance().showNeedMoreKarmaPopup(LPApplication.getInstance().getString(R.string.str_neeed_more_karma_photo_title), karmaCost);
                            }

                            // A "mess" object means the server returned its own version of the
                            // message: attachments are dropped and its text is taken. Otherwise
                            // the fields are read from the top-level response.
                            JSONObject croppedMessage = response.jsResponse.optJSONObject("mess");
                            if (croppedMessage != null) {
                                msg.attachData = "";
                                msg.attachList.clear();
                                msg.msg = croppedMessage.optString("msg", msg.msg);
                            } else {
                                croppedMessage = response.jsResponse;
                            }
                            // Must run before muid is overwritten below, because the list entry is
                            // found by the temporary id.
                            getGeoChatMessagesAdapter().removeItem(msg.muid);

                            msg.timestamp = croppedMessage.optLong("time", msg.timestamp);

                            msg.muid = croppedMessage.optLong("muid", msg.muid);
                            msg.sent = true;
                            msg.sendInProgress = false;
                            // Missing fields fall back to -1 for the user and icons, and to the
                            // local avatar URL.
                            msg.user_id = croppedMessage.optLong("user_id", -1L);
                            msg.iconId = croppedMessage.optInt("icon_id", -1);
                            msg.iconBackColorId = croppedMessage.optInt("icolor_id", -1);
                            msg.avaurl = croppedMessage.optString("avaurl", mode == CHAT_MODE_VIDEO_STREAM ? user.avatarURL : geoChat.avaurl);

                            msg.save();

                            // The first-entry analytics event fires only on the send that
                            // subscribes the user.
                            if (!geoChat.subscr) {
                                LPApplication.sendGoogleAnalyticsEvent("event", "application", "geochat enter", null);
                            }

                            // A successful send makes the user a member: the chat takes the
                            // message's user id and avatar and is saved.
                            geoChat.subscr = true;
                            geoChat.user_id = msg.user_id;
                            geoChat.avaurl = croppedMessage.optString("avaurl", geoChat.avaurl);
                            geoChat.save();

                            geoChatMessagesManager.setMore(1);

                            // Re-added under its real id, so the list now holds the server's
                            // version.
                            geoChatMessagesAdapter.addMessage(msg);
                            geoChatEndlessAdapter.notifyDataSetChanged();

                            scrollToBottom(false);
                        }
                    }

                    // The menu is rebuilt so the avatar appears once the user is subscribed.
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }.executeInThreadPool();
        }
    }

    /**
     * Jumps after 250 ms when forced or when 10 or more rows are left below, otherwise
     * smooth-scrolls; for 100 rows with last visible 85, 15 ≥ 10 gives the jump. Either way the
     * unread state is cleared.
     */
    private void scrollToBottom(boolean forceScroll) {
        if (forceScroll || (geoChatMessagesAdapter.getCount() - geoChatMessagesList.getLastVisiblePosition() >= 10)) {
            listToBottom(250);
        } else {
            geoChatMessagesList.smoothScrollToPosition(geoChatMessagesAdapter.getCount());
        }
        unreadedMessageCounter = 0;
        unreadMessagePosition = 0;
        updateUnreadedMessagesBadge();
    }

    /**
     * Posted even with a 0 delay, so the selection runs after the current layout work.
     */
    private void listToBottom(int delay) {
        Handler avatarMenuHandler = new Handler();
        avatarMenuHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geoChatMessagesList.setSelection(geoChatMessagesAdapter.getCount() - 1);
            }
        }, delay);
    }

    /**
     * Near means fewer than 10 rows below the last visible one.
     */
    public boolean checkIsNearBottom() {
        return (geoChatMessagesAdapter.getCount() - geoChatMessagesList.getLastVisiblePosition() < 10);
    }

    /**
     * Near the bottom, a new message is scrolled into view. Otherwise it counts as unread, and the
     * first unread fixes the marker: with 120 rows the marker becomes 120 and the counter 1, and a
     * second message only raises the counter to 2.
     */
    public void scrollToNewMessage() {
        boolean isNearBottom = checkIsNearBottom();
        if (isNearBottom) {
            geoChatMessagesList.smoothScrollToPosition(geoChatMessagesAdapter.getCount());
            unreadedMessageCounter = 0;
        } else {
            if (unreadedMessageCounter == 0) {
                unreadMessagePosition = geoChatMessagesAdapter.getCount();
            }
            unreadedMessageCounter++;
        }
        updateUnreadedMessagesBadge();
    }

    /**
     * Shows "+ N" for a positive counter and hides the badge otherwise.
     */
    public void updateUnreadedMessagesBadge() {
        if (streamGiftModeIsActive) {
            return;
        }
        if (unreadedMessageCounterBadge != null) {
            if (unreadedMessageCounter <= 0) {
                unreadedMessageCounterBadge.setVisibility(View.INVISIBLE);
            } else {
                unreadedMessageCounterBadge.setText("+ " + String.valueOf(unreadedMessageCounter));
                unreadedMessageCounterBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    public GeoChatMessagesManager getGeoChatMessagesManager() {
        return geoChatMessagesManager;
    }

    public CurrentGeoChatMessageAdapter getGeoChatMessagesAdapter() {
        return geoChatMessagesAdapter;
    }

    public GeoChatMessageAdapter getCurrentChatAdapterWrapper() {
        return geoChatEndlessAdapter;
    }

    /**
     * Runs one reload at a time, calling the endless adapter's steps itself: prepareAppendTask,
     * then cacheInBackground off the main thread, then setKeepOnAppending, appendCachedData,
     * cleanUpAppendTask and onDataReady on the main thread. appendCachedData must come before
     * onDataReady, which relies on the captured position and the added count.
     */
    private synchronized void resetData() {
        Log.e(TAG, "about to update (reset) data");
        if ((reloadDataTaskList == null) || (reloadDataTaskList.getStatus() == AsyncTask.Status.FINISHED)) {
            reloadDataTaskList = new LPAsyncTask<Object, Void, Boolean>(UserHomeActivity.getInstance()) {

                @Override
                protected void onPreExecute() {
                    // Set before super.onPreExecute runs.
                    showDialog = false;
                    setCancelable(false);
                    super.onPreExecute();
                    // A pull already shows the spinner, so it is only started here when it is not
                    // running.
                    if (!pullToRefreshView.isRefreshing()) {
                        pullToRefreshView.setRefreshing(true);
                    }
                    geoChatEndlessAdapter.prepareAppendTask();
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    return geoChatEndlessAdapter.cacheInBackground();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    geoChatEndlessAdapter.setKeepOnAppending(result);
                    geoChatEndlessAdapter.appendCachedData();
                    geoChatEndlessAdapter.cleanUpAppendTask();
                    geoChatEndlessAdapter.onDataReady();
                }
            };
            reloadDataTaskList.execute();
        }
    }

    /**
     * Returns the first visible index and that row's top offset in pixels; the offset is 0 when no
     * rows are laid out.
     */
    public Point getCurrentListPos() {
        int index = geoChatMessagesList.getFirstVisiblePosition();
        View v = geoChatMessagesList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        return new Point(index, top);
    }

    /**
     * Selects the saved index on the next loop turn after skipping two frames; only x is used, not
     * the top offset.
     */
    public void restoreListPos(final Point point) {
        onDrawSkipFrameCountdown = 2;
        Log.v("TEST", "setselection:" + point.x);
        geoChatMessagesList.post(new Runnable() {
            @Override
            public void run() {
                geoChatMessagesList.setSelection(point.x);
            }
        });
    }

    /**
     * Adds one action item whose view is the chat avatar. While the drawer is open nothing is
     * added. During an avatar update the item is disabled and shows progress. Otherwise the admin
     * icon, the avatar image or a generated icon, and the moderation label are set. The item is
     * hidden and disabled until the user has joined.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (LPApplication.getInstance() != null) {
            if (UserHomeActivity.getInstance().isDrawerIsOpened()) return true;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View actionView = inflater.inflate(R.layout.geo_chat_action_bar_menu_view, null);
            menu.add(0, MENU_ID_LEAVE_GEO_CHAT, Menu.NONE, R.string.str_geo_chat_leave_chat_btn)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            final MenuItem menuItem = menu.findItem(MENU_ID_LEAVE_GEO_CHAT);
            menuItem.setActionView(actionView);
            final ImageView avatar = (ImageView) actionView.findViewById(R.id.geoChatAvatar);
            ProgressBar avatarUpdateProgress = (ProgressBar) actionView.findViewById(R.id.geoChatAvatarUploadProgress);
            ImageView adminStatusIcon = (ImageView) actionView.findViewById(R.id.adminStatusIcon);

            if (avatarInUpdatingState) {
                menuItem.setEnabled(false);
                avatar.setVisibility(View.GONE);
                avatarUpdateProgress.setVisibility(View.VISIBLE);
                return true;
            }

            // Owners and moderators get an admin icon, with a different image for owners.
            if (geoChat.isOwn || geoChat.canModerate) {
                adminStatusIcon.setVisibility(View.VISIBLE);
                adminStatusIcon.setImageResource(geoChat.isOwn ? R.drawable.geo_chat_0 : R.drawable.geo_chat_21);
            } else {
                adminStatusIcon.setVisibility(View.GONE);
            }
            // With an avatar URL, a transformed URL is loaded as a circular image; without one, a
            // drawable named from the user id is shown on a background tinted by the same id.
            if (!geoChat.avaurl.isEmpty()) {
                ImageLoaderHelper
                        .getInstance()
                        .loadCircleImage(LPApplication.replaceFromEnd(geoChat.avaurl, "@", "m_"),
                                avatar, 0, null, true,
                                LPApplication.getInstance().getResources()
                                        .getDimensionPixelSize(R.dimen.geo_chat_message_user_icon_size),
                                LPApplication.getInstance().getResources()
                                        .getDimensionPixelSize(R.dimen.geo_chat_message_user_icon_size),
                                null, 300, null);
                avatar.setBackgroundResource(0);
                menuItem.getActionView().setAlpha(geoChat.subscr ? 1f : 0f);
                menuItem.setEnabled(geoChat.subscr);
            } else {
                avatar.setImageResource(context.getResources().getIdentifier("geo_chat_" +
                        GeoChatMessage.getIconResourceId(geoChat.user_id), "drawable",
                        context.getResources().getString(R.string.package_name_for_resources)));
                ((GradientDrawable) (avatar.getBackground())).
                        setColor(GeoChatMessage.getIconColor(geoChat.user_id));
                menuItem.getActionView().setAlpha(geoChat.subscr ? 1f : 0f);
                menuItem.setEnabled(geoChat.subscr);
            }
            actionView.findViewById(R.id.avatar_on_moderation).setVisibility(geoChat.avaOnModeration ? View.VISIBLE : View.GONE);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the chat menu only for members.
                    if (!geoChat.subscr) return;
                    UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
                        public void run() {
                            PopupMenu popup = new PopupMenu(context, avatar);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.geo_chat_avatar_menu, popup.getMenu());
                            // These three entries are always removed before the popup is built.
                            popup.getMenu().removeItem(R.id.avatar_take_camera_shot);
                            popup.getMenu().removeItem(R.id.avatar_select_from_gallery);
                            popup.getMenu().removeItem(R.id.geo_chat_remove_avatar);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.avatar_take_camera_shot:
                                            uploadMode = UPLOAD_MODE_AVATAR;
                                            preSelectedAlbumToUpload = new Album(true, 6);
                                            openCamera();
                                            break;
                                        case R.id.avatar_select_from_gallery:
                                            uploadMode = UPLOAD_MODE_AVATAR;
                                            preSelectedAlbumToUpload = new Album(true, 6);
                                            openGallery();
                                            break;
                                        case R.id.geo_chat_remove_avatar:
                                            updateChatAvatar("", 0);
                                            break;
                                        // Leaving asks for confirmation, then calls the server in
                                        // the background with the avatar disabled. On success the
                                        // chat is marked unsubscribed, which hides the menu
                                        // avatar, and the list is redrawn.
                                        case R.id.geo_chat_leave_chat:
                                            // Captures the chat shown when the menu was used, so a
                                            // later change to geoChat does not redirect the leave.
                                            final GeoChat currentChat = geoChat;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                                            builder.setMessage(R.string.str_geo_chat_leave_chat_title)
                                                    .setPositiveButton(R.string.str_geo_chat_leave_chat_btn,
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    new LPAsyncTask<Void, Void, LPResponse>(null) {

                                                                        @Override
                                                                        protected void onPreExecute() {
                                                                            avatar.setEnabled(false);
                                                                        }

                                                                        @Override
                                                                        protected LPResponse doInBackground(Void... params) {

                                                                            return LPApplication.getInstance().getAccountService()
                                                                                    .geoChatLeaveChat(currentChat.chat_id);
                                                                        }

                                                                        @Override
                                                                        protected void onPostExecute(LPResponse response) {
                                                                            super.onPostExecute(response);
                                                                            if (avatar != null) {
                                                                                avatar.setEnabled(true);
                                                                            }
                                                                            if (response.ok) {
                                                                                if (currentChat != null) {
                                                                                    currentChat.subscr = false;
                                                                                    if (getActivity() != null) {
                                                                                        getActivity().supportInvalidateOptionsMenu();
                                                                                    }
                                                                                    geoChatEndlessAdapter.notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                        }
                                                                    }.executeInThreadPool();
                                                                }
                                                            });
                                            AlertDialog dialog = builder.create();
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.show();
                                            break;
                                    }
                                    return true;
                                }
                            });
                            if (geoChat.avaurl.isEmpty()) {
                                popup.getMenu().removeItem(R.id.geo_chat_remove_avatar);
                            }
                            popup.show();
                        }
                    });
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("TEST", "onOptionsItemSelected");
        switch (item.getItemId()) {
            // Consumed here; the item's actions come from its custom view.
            case MENU_ID_LEAVE_GEO_CHAT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Retries an avatar that was held back for karma, then clears the pending pair; it needs both
     * a positive id and a non-empty URL.
     */
    public void setPendingAvatar() {
        Log.v("TEST", "setPendingAvatar:" + pendingAvaPhotoId + " pendingAvaURL:" + pendingAvaURL);
        if (pendingAvaPhotoId > 0 && !pendingAvaURL.isEmpty()) {
            updateChatAvatar(new String(pendingAvaURL), pendingAvaPhotoId);
            pendingAvaURL = "";
            pendingAvaPhotoId = -1;
        }
    }

    /**
     * Sets the chat avatar on the server; an empty URL with id 0 is what removal sends. A karma
     * request stores the pair for setPendingAvatar and shows the cost popup. Success saves the URL
     * with the moderation flag, updates stored and shown messages, and failure clears any pending
     * pair and shows the error. Finally the updating flag is cleared and the menu rebuilt when
     * attached.
     */
    private void updateChatAvatar(final String avaURL, final int photoId) {
        new LPAsyncTask<Void, Void, LPResponse>(null) {

            @Override
            protected LPResponse doInBackground(Void... params) {

                return LPApplication.getInstance().getAccountService()
                        .geoChatSetAvatar(geoChat.chat_id, photoId);
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);
                if (response.ok) {

                    if (response.jsResponse.optInt("needpay_karma", 0) == 1) {
                        pendingAvaPhotoId = photoId;
                        pendingAvaURL = avaURL;
                        int karmaCost = response.jsResponse.optInt("karmacost", minKarmaToUploadAva);
                        UserHomeActivity.getInstance().showNeedMoreKarmaPopup(LPApplication.getInstance().getString(R.string.str_neeed_more_karma_set_avatar_title), karmaCost);
                    } else {

                        geoChat.avaurl = avaURL;

                        geoChat.avaOnModeration = true;
                        geoChat.save();

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Stored messages by the chat's user take the new avatar URL; the
                                // update is posted to the main looper.
                                new Update(GeoChatMessage.class)
                                        .set("avaurl = ?", avaURL)
                                        .where("parentGeoChat = ? and user_id = ?", geoChat.getId(), geoChat.user_id)
                                        .execute();
                            }
                        });

                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            getGeoChatMessagesAdapter().updateAvatar(geoChat.user_id, avaURL);
                                                            getGeoChatMessagesAdapter().notifyDataSetChanged();
                                                        }
                                                    }

                        );
                    }
                } else {
                    pendingAvaURL = "";
                    pendingAvaPhotoId = -1;
                    LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
                }
                if (getActivity() != null) {
                    avatarInUpdatingState = false;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    });
                }
            }
        }.executeInThreadPool();
    }


    /**
     * Hides the keyboard when this screen is initialised.
     */
    @Override
    public void onInitEvent() {
        UserHomeActivity activity = UserHomeActivity.getInstance();
        if (activity != null) {
            LPApplication.hideSoftKeyboard(activity, 0);
        }
    }

    /**
     * Hides the activity's bottom menu. When coming back from the sticker set screen, the strip is
     * reloaded, keeping the selected set if it is still visible and otherwise falling back to the
     * first visible set (or id 1). The chosen set is then shown.
     */
    @Override
    public void onBackEvent() {
        UserHomeActivity.getInstance();
        if (UserHomeActivity.bottomMenuView != null) {
            UserHomeActivity.getInstance();
            UserHomeActivity.bottomMenuView.setVisibility(View.GONE);
        }
        UserHomeActivity.getInstance();
        if (UserHomeActivity.fragment instanceof StickerSetFragment) {
            List<StickerSet> stickerSets = new Select()
                    .from(StickerSet.class)
                    .where("isOwned = ? and isVisibleOnPanel = ?", true, true)
                    .orderBy("sortPosition ASC")
                    .execute();
            int currentSelected = stickerSetListAdapter.getSelectedItem();
            int stickerSetId = stickerSetListAdapter.getItem(currentSelected).stickerSetId;
            Log.v("TEST", "currentSelected:" + currentSelected + " stickerSetId:" + stickerSetId);
            int currentVisibleNumber = new Select()
                    .from(StickerSet.class)
                    .where("stickerSetId = ? and isVisibleOnPanel = ?", stickerSetId, true)
                    .count();
            if (currentVisibleNumber == 0) {
                StickerSet firstStickerSet = new Select()
                        .from(StickerSet.class)
                        .where("isOwned = ? and isVisibleOnPanel = ?", true, true)
                        .executeSingle();
                stickerSetId = firstStickerSet != null ? firstStickerSet.stickerSetId : 1;
            }
            // Finds the chosen set's index in the new list; if it is not there, the old index is
            // kept.
            for (int k = 0; k < stickerSets.size(); k++) {
                if (stickerSets.get(k).stickerSetId == stickerSetId) {
                    currentSelected = k;
                }
            }
            Log.v("TEST", "currentVisibleNumber:" + currentVisibleNumber + " currentSelected:" + currentSelected + " stickerSetId:" + stickerSetId);
            stickerSetListAdapter.addData(stickerSets);
            stickerSetListAdapter.setSelectedItem(currentSelected);
            onStickerSetSelected(stickerSetId);
            stickerSetListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the chat's row id is saved, and onCreateView reloads the chat from it; a chat without a
     * row id is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (geoChat != null && geoChat.getId() != null) {
            outState.putLong("geoChat_id", geoChat.getId());
        }

    }
}
