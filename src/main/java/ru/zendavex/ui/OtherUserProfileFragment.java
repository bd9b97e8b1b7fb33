/*
 * Shows another member's profile. It has a header with name, age, zodiac, presence, status,
 * location and a round avatar, then a horizontal gift strip loaded page by page, then a vertical
 * list of profile rows built on a background thread. onCreateView restores or takes the user given
 * to setUser, inflates the layout and header, wires the gift adapter and calls updateUI. updateUI
 * fills the header, restarts gift loading and rebuilds the attribute rows. Likes go through
 * SympathyManager, and block or favourite changes go through the account service's moveToDir. The
 * shared busyNow flag keeps the like button and the popup menu from starting a second request
 * while one is running. mode, set before display and saved together with the user's database id,
 * decides whether the chat button and the toolbar menu item appear.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.query.Select;
import com.commonsware.cwac.endless.LPEndlessAdapter;
import com.sirenapp.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.zendavex.adapter.BlocksAdapter;
import ru.zendavex.adapter.IAddData;
import ru.zendavex.adapter.PhotosListHorizontalAdapter;
import ru.zendavex.adapter.UserGiftHorizontalAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.gift.UserGift;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;
import ru.zendavex.manager.IManagerUsersCallback;
import ru.zendavex.manager.gift.GiftManager;
import ru.zendavex.manager.sympathy.IManagerSympathyCallback;
import ru.zendavex.manager.sympathy.SympathyManager;
import ru.zendavex.utill.LPAsyncTask;

/**
 * Fragment that needs a user, either from setUser before it is shown or from the saved database id
 * after recreation. Without one, updateUI and most handlers return without doing anything.
 */
public class OtherUserProfileFragment extends BaseFragment {
    /**
     * Menu item ids. onCreateOptionsMenu adds only MENU_ID_POPUP_MENU. MENU_ID_VIEW_USER_HEADER is
     * handled in onOptionsItemSelected. MENU_ID_VIEW_USER_ALBUM is not referenced in this class.
     */
    public static final int MENU_ID_VIEW_USER_ALBUM = 1;
    public static final int MENU_ID_VIEW_USER_HEADER = 2;
    public static final int MENU_ID_POPUP_MENU = 3;
    public static final String TAG = "OtherUserProfileFragment";
    /**
     * The profile being shown. It is either the stored database row matching the uid given to
     * setUser, or the passed object after it has been saved.
     */
    private OtherUser user;
    private Button btnChat;
    private ImageButton btnLike;
    private ImageButton btnFav;
    private Activity mContext;
    /**
     * True from the start of a like vote or block/favourite request until its callback or
     * onPostExecute. The like button's click and touch handlers and the popup menu item check it.
     */
    private boolean busyNow;

    public HListView photoListView;
    public PhotosListHorizontalAdapter photosListAdapter;

    /**
     * Display mode, 2 by default. Value 1 hides the chat button, 3 removes the toolbar menu item
     * and changes the analytics event name, and 5 marks the opened ViewUserFragment as a root
     * fragment.
     */
    private int mode = 2;

    private View header;

    private BlocksAdapter mInfoAdapter;

    private int countGifts;
    /**
     * Written from the gift loading callback and read inside the Runnable posted to the UI thread
     * to pick the plural text for the gift count.
     */
    private UserGiftListAdapter giftListEndlessAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(TAG, "onCreateView");
        // Restores only when no user is set yet. mode is read inside the same branch because
        // onSaveInstanceState writes both keys together or neither.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("other_user_id") && user == null) {
                // If the row is no longer in the database, user stays null and updateUI draws
                // nothing.
                OtherUser _user = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id"));
                if (_user != null) {
                    _user.initORMData();
                    user = _user;
                }
                mode = savedInstanceState.getInt("mode");
            }
        }

        root = inflater.inflate(R.layout.fragment_other_user_profile, null);

        mContext = getActivity();

        // Publishes this layout through a static field on the activity so it can be reached from
        // outside the fragment.
        UserHomeActivity.currentInflatedRoot = root;

        header = inflater.inflate(R.layout.include_profile_header, null);
        // The location line opens the map only when a distance text exists for the user.
        // setUserInfo uses the same check to hide the distance views.
        header.findViewById(R.id.profile_header_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation handlers here all follow the same pattern: act only when
                // isAllowItemClick() is true, then call setAllowItemClick(false) after adding the
                // new fragment, so a second quick tap does not push it twice.
                if (isAllowItemClick()) {
                    if (LPApplication.getInstance().getDistanceText(user.distance) == null) {
                        return;
                    }
                    MapViewFragment mapViewFragment = new MapViewFragment();
                    mapViewFragment.setUser(user);
                    UserHomeActivity.addFragment(mapViewFragment, "ru.zendavex.ui.MapViewFragment", false);
                    setAllowItemClick(false);
                }
            }
        });

        ViewGroup vg = root.findViewById(R.id.user_profile_list);

        mInfoAdapter = new BlocksAdapter(mContext,
                R.layout.view_otheruser_profile_chapter_header,
                R.layout.view_otheruser_profile_block_attribut);


        // The header becomes child 0 of user_profile_list. onPostExecute in updateUI removes every
        // child except index 0, so the header must stay first.
        vg.addView(header);
        TextView textView = root.findViewById(R.id.count_gifts);
        // The gift manager is bound to this user's login. updateUI resets its offset to 0 before
        // each reload.
        GiftManager giftManager= new GiftManager(user.login);
        HListView listView = root.findViewById(R.id.gifts);

        // The wrapped adapter starts empty. The endless adapter fills it page by page through
        // appendCachedData.
        UserGiftHorizontalAdapter giftsAdapter = new UserGiftHorizontalAdapter(getActivity(), new ArrayList<UserGift>(), this, listView);
        giftListEndlessAdapter = new UserGiftListAdapter(getActivity(), giftsAdapter, giftManager, listView, textView);

        listView.setAdapter(giftListEndlessAdapter);

        root.findViewById(R.id.button_send_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        root.findViewById(R.id.all_gifts_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllowItemClick()) {
                    MyGiftsFragment gifts = new MyGiftsFragment();
                    gifts.setMode(0);
                    gifts.setUserLogin(user.login);
                    UserHomeActivity.addFragment(gifts, "ru.zendavex.ui.MyGiftsFragment", false);
                    setAllowItemClick(false);
                }
            }
        });

        // Does nothing when user is null, leaving the header and list empty.
        updateUI();
        // The analytics event name depends on mode: 3 sends game_show_extend_profile, any other
        // mode sends profile_show_main.
        LPApplication.sendFireBaseEvent(mode == 3 ? "game_show_extend_profile" : "profile_show_main", null);
        return root;
    }

    /**
     * Copies the user's fields into the header views and adjusts visibility so that rows and
     * dividers with nothing to show disappear.
     */
    private void setUserInfo(View view) {
        if (user == null) {
            return;
        }

        // With a name, the line is the trimmed name, a comma and the age: name " X " and age 30
        // give "X, 30". Without a name, a fixed placeholder text is used and the age is left out.
        CharSequence name = (user.name == null) ? "имя неизвестно" : user.name.trim() + ", " + user.age;
        ((TextView) view.findViewById(R.id.profile_header_name)).setText(name);

        ImageView zodiac = view.findViewById(R.id.profile_header_zodiac);
        TextView tvZodiac = view.findViewById(R.id.profile_header_zodiac_text);
        // Zodiac 0 or below hides both zodiac views with INVISIBLE, which keeps their space in the
        // layout, unlike GONE.
        if (user.zodiac > 0) {
            tvZodiac.setText(user.getZodiacName());
            zodiac.setImageResource(user.getZodiacResId());
            tvZodiac.setVisibility(View.VISIBLE);
            zodiac.setVisibility(View.VISIBLE);
        } else {
            tvZodiac.setVisibility(View.INVISIBLE);
            zodiac.setVisibility(View.INVISIBLE);
        }

        ((TextView) view.findViewById(R.id.profile_header_online)).setText(OtherUser.getPresenceText(user));

        user.getUserOnlineStatusResId(false);


        View vStatus = view.findViewById(R.id.profile_header_status);
        TextView tvStatus = view.findViewById(R.id.profile_header_status_text);

        CharSequence status = user.getStatus();
        // An empty status hides the status row and also the location divider.
        String sStatus = status.toString();
        if (sStatus.length() > 0) {
            tvStatus.setText(sStatus);
            vStatus.setVisibility(View.VISIBLE);
        } else {
            vStatus.setVisibility(View.GONE);
            view.findViewById(R.id.profile_location_divider).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.profile_header_city)).setText(user.getLocationName(mContext));

        CharSequence distanceText = LPApplication.getInstance().getDistanceText(user.distance);

        // A null distance text hides both distance views. The location click handler in
        // onCreateView returns early in the same case.
        if (distanceText == null) {
            view.findViewById(R.id.profile_header_distance_1).setVisibility(View.GONE);
            view.findViewById(R.id.profile_header_distance_2).setVisibility(View.GONE);
        }

        // The gifts divider is hidden only when both the distance and the status are absent.
        if (distanceText == null && sStatus.length() == 0) {
            view.findViewById(R.id.profile_gifts_divider).setVisibility(View.GONE);
        }


        ImageView headerPhoto = view.findViewById(R.id.profile_header_photo);
        // Square avatar size from getSearchPhotoWidth. The column count passed is
        // SEARCH_COLUMNS_COUNT, plus 2 in landscape orientation.
        int profilePhotoSize = LPApplication.getInstance().getSearchPhotoWidth(0, 0,
                LPApplication.SEARCH_COLUMNS_COUNT + (LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 0));

        ViewGroup.LayoutParams lp = headerPhoto.getLayoutParams();
        lp.height = profilePhotoSize;
        lp.width = profilePhotoSize;
        ImageLoaderHelper.getInstance().setCircleAvatar(user, headerPhoto, true,
                profilePhotoSize, profilePhotoSize, null, true, 300, null, null);
    }

    /**
     * Refreshes the whole screen in a fixed order. Buttons and header are set on the calling
     * thread. The gift strip is restarted from offset 0, and prepareAppendTask marks the next
     * batch as the first page so the old gifts are cleared. The attribute list is then rebuilt by
     * a background task whose result replaces the rows below the header.
     */
    synchronized public void updateUI() {
        if (user == null) {
            return;
        }
        initButtons();
        setUserInfo(header);
        giftListEndlessAdapter.getManager().offset = 0;
        giftListEndlessAdapter.prepareAppendTask();
        giftListEndlessAdapter.restartAppending();

        // The task gets a null first argument and sets showDialog to false before
        // super.onPreExecute, so that call already sees the flag.
        new LPAsyncTask<OtherUser, String, List<BlocksAdapter.BlockElement>>(null) {
            @Override
            protected void onPreExecute() {
                showDialog = false;
                super.onPreExecute();
            }

            @Override
            protected List<BlocksAdapter.BlockElement> doInBackground(OtherUser... params) {
                // Ordered rows for the list: BlockTitle chapter headers and BlockAttribut value
                // rows. The "meet" chapter title always sits at index 0.
                List<BlocksAdapter.BlockElement> strings = new ArrayList<BlocksAdapter.BlockElement>();


                try {
                    // Works on the user object passed to executeInThreadPool, which is the same
                    // object as the fragment's field.
                    OtherUser user = params[0];

                    String pol = "";
                    String sex = "";
                    String from = "";
                    String to = "";
                    String look = "";
                    String status = "";

                    StringBuilder type_line = new StringBuilder();
                    List<UserBlock> _blocks = user.getBlocks();
                    UserBlock ub = user.getBlocksMap().get("meet");
                    // The "meet" title is inserted first whether or not that block has any filled
                    // attribute. If the "meet" block is missing, the exception is caught below and
                    // the list stays empty.
                    strings.add(0, new BlocksAdapter.BlockTitle(ub, ProfileManager.getBlocks().get("meet").getChapterHeader(), null));
                    for (UserBlock block : _blocks) {

                        // The balance and photo blocks and any disabled block add nothing to the
                        // list.
                        if (block.name.equals("balance") || block.name.equals("photo") || !block.isEnable())
                            continue;
                        List<UserBlockAttr> attrs = block.getListAttr();

                        boolean skip = true;

                        // a chapter title is added only when the block has at least one filled attribute
                        if (!"meet".equals(block.name) && ProfileManager.getBlocks().get(block.name).hasChapterHeader()) {
                            for (UserBlockAttr attr : attrs) {
                                if (attr.getValue().length() == 0)
                                    continue;
                                skip = false;
                                break;
                            }
                            if (!skip) {
                                ub = user.getBlocksMap().get(block.name);
                                ProfileBlock block2 = ProfileManager.getBlocks().get(block.name);
                                strings.add(new BlocksAdapter.BlockTitle(ub, block2.getChapterHeader(), null));
                            }
                        }


                        // Attribute rows: empty values are skipped, then the two named groups
                        // below are skipped. So is any attribute that has no ProfileAttrAbstract
                        // definition in the block.
                        ProfileBlock block2 = ProfileManager.getBlocks().get(block.name);
                        for (UserBlockAttr attr : attrs) {
                            if (attr.getValue().length() == 0) {
                                continue;
                            }
                            if ("m_pol".equals(attr.name) || "m_bage".equals(attr.name) ||
                                    "m_tage".equals(attr.name) || "m_who".equals(attr.name) ||
                                    "selfwr".equals(attr.name)) {
                                continue;
                            }
                            if ("weight".equals(attr.name) || "coloreye".equals(attr.name) ||
                                    "head".equals(attr.name) || "tattoo".equals(attr.name) ||
                                    "finpos".equals(attr.name) || "education".equals(attr.name) ||
                                    "activityo".equals(attr.name) || "habit".equals(attr.name) ||
                                    "carexist".equals(attr.name) || "sport".equals(attr.name) ||
                                    "smoke".equals(attr.name) || "drink".equals(attr.name) ||
                                    "height".equals(attr.name) || "body".equals(attr.name)) {
                                continue;
                            }

                            ProfileAttrAbstract paa = block2.getElements().get(attr.name);
                            if (paa == null) {
                                continue;
                            }

                            String title = ProfileManager.getBlocks().get(block.name).getElements().get(attr.name).description;
                            String value = null;

                            // A non-empty format wraps the converted value. For example, format
                            // "%s cm" and a converted "180" give "180 cm". Otherwise the converted
                            // text is used as is.
                            if (paa.format != null && paa.format.length() > 0) {
                                value = String.format(paa.format, paa.convertValueToString(user, attr));
                            } else {
                                value = paa.convertValueToString(user, attr);
                            }

                            // BlockAttribut ties the user block and attribute to the display title
                            // and value.
                            BlocksAdapter.BlockAttribut _attr = new BlocksAdapter.BlockAttribut(block, attr, title, value, null, null);

                            // Some attribute names are kept in locals for the combined rows built
                            // after the loop instead of being added as rows. All other attributes
                            // go through the branches below.
                            if (attr.name.equals("m_pol")) {
                                pol = _attr.value;
                                pol = pol.replace(getString(R.string.str_man_for_replace), getString(R.string.str_man_replacement)).
                                        replace(getString(R.string.str_women_for_replace), getString(R.string.str_women_replacement));
                            } else if (attr.name.equals("m_bage")) {
                                from = _attr.value;
                            } else if (attr.name.equals("m_tage")) {
                                to = _attr.value;
                            } else if (attr.name.equals("m_purp")) {
                                // The raw m_purp value is parsed as an integer, and only a
                                // non-zero value keeps its converted text. A non-numeric value
                                // throws, and the catch below ends the whole build with the rows
                                // collected so far.
                                if (Integer.parseInt(attr.getValue()) != 0) {
                                    sex = _attr.value;
                                }
                            } else if (attr.name.equals("m_who")) {
                                look = _attr.value;
                            } else if (attr.name.equals("selfwr")) {
                                status = _attr.value;
                            } else if ("type".equals(block.name)) {
                                if (_attr.value.length() > 0) {
                                    _attr = new BlocksAdapter.BlockAttribut(user.getBlocksMap().get("type"), new UserBlockAttr(attr.name, ""), _attr.title, _attr.value, null, attr.name);
                                }
                                if (_attr.value != null && _attr.value.trim().length() > 0) {
                                    strings.add(_attr);
                                }
                            } else if ("self".equals(block.name)) {
                                if (_attr.value.length() > 0) {
                                    _attr = new BlocksAdapter.BlockAttribut(user.getBlocksMap().get("self"), new UserBlockAttr(attr.name, ""), _attr.title, _attr.value, null, attr.name);
                                }
                                if (_attr.value != null && _attr.value.trim().length() > 0) {
                                    strings.add(_attr);
                                }
                            } else {
                                // Any other attribute is added when its trimmed value is
                                // non-empty, so a value of only spaces is dropped.
                                if (_attr.value != null && _attr.value.trim().length() > 0) {
                                    strings.add(_attr);
                                }
                            }
                        }
                    }

                    if (type_line.length() > 0) {
                        ub = user.getBlocksMap().get("personal");
                        UserBlockAttr attr = new UserBlockAttr("type", "");
                        strings.add(1, new BlocksAdapter.BlockAttribut(ub,
                                attr, ProfileManager.getBlocks().get("type").getDescription(),
                                type_line.toString().substring(0, type_line.length() - 2), null, null));

                    }

                    // Builds the "looking for" row when pol is non-blank. The template depends on
                    // which age bounds exist: both bounds use the full template, only from uses
                    // the from template, only to uses the to template, and neither uses the low
                    // template. Any sex text is appended directly after it.
                    if (pol != null && pol.trim().length() > 0) {


                        String formatedValue;
                        if (from != null && from.trim().length() > 0) {
                            if (to != null && to.trim().length() > 0) {
                                formatedValue = getString(R.string.str_other_user_profile_look_for_value_full, pol, from.trim(), to.trim());
                            } else {
                                formatedValue = getString(R.string.str_other_user_profile_look_for_value_from, pol, from.trim());
                            }
                        } else if (to != null && to.trim().length() > 0) {
                            formatedValue = getString(R.string.str_other_user_profile_look_for_value_to, pol, to.trim());
                        } else {
                            formatedValue = getString(R.string.str_other_user_profile_look_for_value_low, pol);
                        }
                        if (sex.length() > 0){
                            formatedValue += sex;
                        }

                        SpannableString spannable = new SpannableString(formatedValue);


                        UserBlock block = user.getBlocksMap().get("meet");
                        UserBlockAttr attr = new UserBlockAttr("m_search_params", "");
                        // Inserted at index 1, right after the "meet" title. The find row goes to
                        // index 2. The about row goes to index 3 if a find row was inserted,
                        // otherwise to 2, so the order is title, search params, find, about.
                        strings.add(1, new BlocksAdapter.BlockAttribut(block,
                                attr, getString(R.string.str_other_user_profile_look_for_name), null, spannable, null, null));

                        if (look != null && look.trim().length() > 0) {
                            UserBlock findBlock = user.getBlocksMap().get("find");
                            UserBlockAttr findAttr = new UserBlockAttr("find", "");
                            strings.add(2, new BlocksAdapter.BlockAttribut(findBlock, findAttr,
                                    "", look, null, null));
                        }
                        if (status != null && status.trim().length() > 0) {
                            UserBlock aboutBlock = user.getBlocksMap().get("about");
                            UserBlockAttr aboutAttr = new UserBlockAttr("about", "");
                            strings.add((look != null && look.trim().length() > 0) ? 3 : 2, new BlocksAdapter.BlockAttribut(aboutBlock, aboutAttr,
                                    "", status, null, null));
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }

                return strings;
            }

            @Override
            protected void onPostExecute(List<BlocksAdapter.BlockElement> chapters) {
                super.onPostExecute(chapters);
                mInfoAdapter.clear();
                for (BlocksAdapter.BlockElement info : chapters) {
                    if (info.block == null) {
                        continue;
                    }
                    if (!"settings".equals(info.block.name)) {
                        mInfoAdapter.addElement(info);
                    }
                }
                mInfoAdapter.notifyDataSetChanged();
                LinearLayout layout = root.findViewById(R.id.user_profile_list);
                int count = layout.getChildCount();
                // Removes children from the end down to index 1, keeping the header at index 0.
                // With 5 children, indexes 4, 3, 2 and 1 are removed.
                while (count > 1) {
                    layout.removeViewAt(count - 1);
                    count--;
                }

                // Each row is created with a null convertView and added to a plain LinearLayout,
                // so rows are not recycled.
                for (int i = 0; i < mInfoAdapter.getCount(); i++) {
                    layout.addView(mInfoAdapter.getView(i, null, layout));
                }
            }
        }.executeInThreadPool(user);
    }

    /**
     * Called on each updateUI, so the listeners are set again each time and the like button's
     * starting look follows the current ownLike.
     */
    private void initButtons() {

        btnLike = root.findViewById(R.id.button_like);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busyNow && user != null) {
                    if (isAllowItemClick()) {
                        // Passes "2" when user.isLike() is true and "1" otherwise. Clicks are
                        // ignored while a vote is in flight.
                        like(user.isLike() ? "2" : "1");
                        setAllowItemClick(false);
                    }
                }
            }
        });
        // Full drawable alpha when ownLike is 1, dimmed alpha 150 otherwise.
        initButton(btnLike, user.ownLike == 1);
        btnLike.setOnTouchListener(new View.OnTouchListener() {

            // Alpha taken at press time, so release restores it. For example, 1.0 drops to 0.6
            // while pressed and returns to 1.0. Returning false lets the click listener still
            // fire.
            float save = 1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // No dimming while busy, and save keeps its previous value for the
                        // following ACTION_UP.
                        if (busyNow) {
                            return false;
                        }
                        save = btnLike.getAlpha();
                        btnLike.setAlpha(save-0.4f);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        btnLike.setAlpha(save);
                        return false;
                    }
                }
                return false;
            }
        });


        btnChat = root.findViewById(R.id.button_chat);
        // Chat is hidden in mode 1.
        btnChat.setVisibility(mode == 1 ? View.GONE: View.VISIBLE);
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllowItemClick()) {
                    // Two checks in order. If the signed-in account may not chat without "live",
                    // the activity's showGetLive is called and no chat opens. After that, a
                    // non-star account can open the chat only when the other user's chatIsAllow()
                    // is true.
                    if (!LPApplication.getInstance().getAccountService().getUser().chatWithoutLiveIsAllow()) {
                        UserHomeActivity.getInstance().showGetLive();
                        return;
                    }

                    if (!LPApplication.getInstance().getAccountService().getUser().isStar && !user.chatIsAllow()) {
                        return;
                    }

                    CurrentChatFragment chatFragment = new CurrentChatFragment();
                    chatFragment.setOtherUser(user);
                    UserHomeActivity.addFragment(chatFragment, "ru.zendavex.ui.CurrentChatFragment", false);
                    setAllowItemClick(false);
                    LPApplication.sendFireBaseEvent("profile_message", null);
                }
            }
        });
    }




    /**
     * Sets the like drawable's alpha on the UI thread, so it can be called from the vote callback.
     * It does nothing once the fragment is detached.
     */
    private void setLike() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable d = btnLike.getDrawable();
                if (d != null && user != null)
                    d.setAlpha(user.isLike() ? 255 : 150);
            }
        });
    }

    /**
     * Sends a sympathy vote for the user's login with the given likeNum and "0" as the last
     * argument. busyNow is set and the spinner shown before the request. Both callbacks hide the
     * spinner and clear busyNow.
     */
    private void like(String likeNum) {
        Log.e(TAG, "start like:" + likeNum);
        if (user != null && user.login != null && likeNum != null) {
            final View loading = root.findViewById(R.id.loading_round_like);
            busyNow = true;
            loading.setVisibility(View.VISIBLE);
            Log.e(TAG, "start like, likeNum " + likeNum + " user.ownLike:" + user.ownLike);
            new SympathyManager().voteSympathy(mContext, new IManagerSympathyCallback() {
                @Override
                public void onFinish(String ownLike) {
                    // The server's answer becomes the new ownLike. Integer.valueOf throws on a
                    // null or non-numeric string.
                    user.ownLike = Integer.valueOf(ownLike);
                    Log.e(TAG, "end like, user.ownLike " + user.ownLike);
                    hideLoadingProgress(loading);
                    setLike();
                    LPApplication.sendFireBaseEvent("profile_like", null);
                    if (user.ownLike == 1) {
                        int usrLike = user.usrLike;
                        final OtherUser otherUser = user;
                    }
                    busyNow = false;
                }

                @Override
                public void onException(LPResponse response) {
                    hideLoadingProgress(loading);
                    busyNow = false;
                }
            }, user.login, likeNum, String.valueOf(0));
        }
    }

    /**
     * Hides the spinner 250 ms after the answer, posted through the UI thread. If the activity is
     * already gone, the spinner is left as it is.
     */
    private void hideLoadingProgress(final View loading) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.INVISIBLE);
                    }
                }, 250);
            }
        });
    }

    /**
     * Press feedback for an image button: dims its drawable to alpha 150 on press and restores 255
     * on release or cancel. It always returns false so normal click handling continues.
     */
    private boolean onTouchHandler(ImageButton btn, MotionEvent event) {
        Drawable d = btn.getDrawable();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (d != null)
                    d.setAlpha(150);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (d != null)
                    d.setAlpha(255);
                return false;
            }
        }
        return false;
    }

    /**
     * Sets the button's starting look: alpha 255 when b is true, 150 otherwise. A button without a
     * drawable is left unchanged.
     */
    private void initButton(ImageButton btn, boolean b) {
        Drawable d = btn.getDrawable();
        Log.v("TEST", "view.getDrawable():" + btn.getDrawable() + b);
        if (d != null) {
            if (b)
                d.setAlpha(255);
            else
                d.setAlpha(150);
        }
    }

    /**
     * Adds the single popup item only when the fragment is attached, a user is set and mode is not
     * 3. It returns true in every case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if ((getActivity() != null) && (user != null)) {

            if ((getActivity() != null) && (user != null) && (mode != 3)) {
                MenuItem item = menu.add(
                        Menu.NONE,
                        MENU_ID_POPUP_MENU,
                        Menu.NONE,
                        LPApplication.getInstance().getString(R.string.str_action_bar_menu_user_profile));
                item.setIcon(R.drawable.ic_popup_menu_more_vert_white);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing happens without a user or while item clicks are disallowed.
        if ((user == null) || (!isAllowItemClick())) {
            return false;
        }

        // Opens ViewUserFragment with the same mode. In mode 5 it is marked as a root fragment.
        // addFragment is called with true here, unlike the other navigation calls in this class.
        if (item.getItemId() == MENU_ID_VIEW_USER_HEADER) {
            ViewUserFragment viewFragment = new ViewUserFragment();
            viewFragment.setUser(user);
            viewFragment.setMode(mode);
            if (mode == 5) {
                viewFragment.isRootFragment = true;
            }
            UserHomeActivity.addFragment(viewFragment, "ru.zendavex.ui.ViewUserFragment", true);
            setAllowItemClick(false);
            return true;
        }

        // The popup is refused while a request runs. It is anchored to the activity view found by
        // the menu item's id.
        if (item.getItemId() == MENU_ID_POPUP_MENU) {
            if (busyNow) {
                return false;
            }
            PopupMenu popup = new PopupMenu(mContext, getActivity().findViewById(item.getItemId()));
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.manage_user_menu, popup.getMenu());
            // Both favourite entries are removed. Only one of block or unblock is kept, depending
            // on the current isBlocked.
            popup.getMenu().removeItem(R.id.user_to_favorite);
            popup.getMenu().removeItem(R.id.user_from_favorite);
            if (user.isBlocked()) {
                popup.getMenu().removeItem(R.id.user_block);
            } else {
                popup.getMenu().removeItem(R.id.user_unblock);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.user_to_favorite:
                        case R.id.user_from_favorite:
                            // Favourite change: moveToDir(login, "fav") for adding and "res" for
                            // removing. On success, isFavourite is toggled and the blocked and
                            // deleted flags are cleared. onPostExecute refreshes the menu and
                            // clears busyNow.
                            new LPAsyncTask<String, Void, String>(null) {
                                private LPResponse response = null;

                                @Override
                                protected void onPreExecute() {
                                    showDialog = false;
                                    setCancelable(false);
                                    super.onPreExecute();
                                    busyNow = true;
                                }

                                @Override
                                protected String doInBackground(String... params) {
                                    response = LPApplication.getInstance().getAccountService().moveToDir(params[0], params[1]);
                                    if (!response.ok) {
                                        Log.e(TAG, "errno " + response.errno + ", " + response.strErr);
                                    } else {
                                        user.isFavourite = !user.isFavourite;
                                        user.isBlocked = false;
                                        user.isDeleted = false;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    if (getActivity() != null) {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                    busyNow = false;
                                }
                            }.execute(user.login, (item.getItemId() == R.id.user_to_favorite) ? "fav" : "res");
                            break;
                        case R.id.user_block:
                        case R.id.user_unblock:
                            // Block change: "blk" blocks and "res" unblocks. On success, isBlocked
                            // flips and the favourite and deleted flags are cleared, so the
                            // refreshed popup offers the opposite action next time.
                            new LPAsyncTask<String, Void, String>(null) {
                                private LPResponse response = null;

                                @Override
                                protected void onPreExecute() {
                                    showDialog = false;
                                    setCancelable(false);
                                    super.onPreExecute();
                                    busyNow = true;
                                }

                                @Override
                                protected String doInBackground(String... params) {
                                    response = LPApplication.getInstance().getAccountService().moveToDir(params[0], params[1]);
                                    if (!response.ok) {
                                        Log.e(TAG, "errno " + response.errno + ", " + response.strErr);
                                    } else {
                                        user.isBlocked = !user.isBlocked;
                                        user.isFavourite = false;
                                        user.isDeleted = false;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    if (getActivity() != null) {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                    busyNow = false;
                                }
                            }.execute(user.login, (item.getItemId() == R.id.user_block) ? "blk" : "res");
                            break;
                        // Opens the complaint screen for this login. The allow-click flag is not
                        // changed here.
                        case R.id.user_show_complain: {
                            ComplainsFragment complainsFragment = new ComplainsFragment();
                            complainsFragment.setLogin(user.login);
                            UserHomeActivity.addFragment(complainsFragment, "ru.zendavex.ui.ComplainsFragment", false);
                        }
                        break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
        // Returns false even after the popup has been shown.
        return false;
    }

    /**
     * Sets the favourite button's drawable alpha on the UI thread from isFav(): 255 when true, 150
     * otherwise.
     */
    private void setFav() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable d = btnFav.getDrawable();
                if (d != null && user != null)
                    d.setAlpha(user.isFav() ? 255 : 150);
            }
        });
    }


    @Override
    public String getActionBarTitle() {
        // getString needs an attached activity, so a detached fragment returns null.
        if (getActivity() != null) {
            return getString(R.string.str_other_user_profile_title);
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Prefers the stored row with the same uid, loaded with initORMData. Otherwise it keeps the
     * passed object and stores it with saveUser. onSaveInstanceState writes only a non-null
     * database id, so a user without a stored row would not survive recreation.
     */
    public void setUser(OtherUser user) {
        OtherUser _user = new Select()
                .from(OtherUser.class)
                .where("uid = ?", user.uid)
                .executeSingle();
        if (_user != null) {
            _user.initORMData();
            this.user = _user;
        } else {
            this.user = user;
            user.saveUser();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no database id nothing is saved, and after recreation the fragment shows no user.
        if (user != null && user.getId() != null) {
            outState.putLong("other_user_id", user.getId());
            outState.putInt("mode", mode);
        }
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, the back icon is set, the bottom menu is hidden and the
        // toolbar is shown. The activity must be a UserHomeActivity for the casts to work.
        super.onResume();
        setupActionBar();
        ((UserHomeActivity)getActivity()).showToolbar();
    }

    private void setupActionBar() {

        ((UserHomeActivity) getActivity()).getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        // The bottom menu view may be null, so it is hidden only when present.
        if (UserHomeActivity.getInstance().bottomMenuView != null) {
            UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackEvent() {


        // Applies the same toolbar setup as onResume.
        setupActionBar();
    }

    @Override
    public void cleanUp() {

    }
    /**
     * Endless adapter for the gift strip. cacheInBackground asks the GiftManager for gifts and
     * keeps the received list in data. appendCachedData moves that list into the wrapped
     * UserGiftHorizontalAdapter. is1stPage decides whether the existing items are cleared first.
     */
    public class UserGiftListAdapter extends LPEndlessAdapter {
        private HListView view;
        private GiftManager manager;

        private List<UserGift> data = new ArrayList<>();
        /**
         * Atomic because cacheInBackground writes it and appendCachedData reads it, which in the
         * cwac endless adapter happens on different threads.
         */
        private AtomicBoolean is1stPage = new AtomicBoolean(true);
        private TextView textView;

        public UserGiftListAdapter(Context context, ListAdapter wrapped, GiftManager manager, HListView view, TextView textView) {
            super(context, wrapped, R.layout.list_loading);
            this.manager = manager;
            this.textView = textView;
            this.view = view;
        }

        public GiftManager getManager() {
            return manager;
        }

        public HListView getView() {
            return view;
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View view = super.getPendingView(parent);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void prepareAppendTask() {
            // Marks the next batch as a first page so appendCachedData clears the old gifts.
            // cleanUpAppendTask turns setFromTop off again afterwards.
            is1stPage.set(true);
            setFromTop(true);
        }

        @Override
        protected void cleanUpAppendTask() {
            setFromTop(false);
        }

        @Override
        public boolean cacheInBackground() {
            // Offset 0 means the first page.
            is1stPage.set(manager.offset == 0);
            // The callback replaces data with the received list and sets countGifts to its size. A
            // null list sets the count to 0 and keeps the previous data. The label is updated only
            // while the fragment is added. The callback returns the size of data.
            // cacheInBackground itself returns manager.isNext(), which tells the endless adapter
            // whether to ask for more.
            manager.loadGifts(new IManagerUsersCallback() {
                @Override
                public int onFinish(List data) {
                    if (data != null) {
                        UserGiftListAdapter.this.data = data;
                        countGifts = data.size();
                    } else {
                        countGifts = 0;
                    }
                    if (UserHomeActivity.getInstance() != null && isAdded()) {
                        UserHomeActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The plural form follows countGifts, so 1 and 5 gifts pick
                                // different quantity strings, with the number filled in.
                                String count = LPApplication.getInstance().getResources().getQuantityString(R.plurals.plurals_gifts, countGifts, countGifts);
                                textView.setText(count);
                            }
                        });
                    }


                    Log.e(TAG, "loadGifts: " + (data != null ? data.size() : 0) + " items");
                    return UserGiftListAdapter.this.data.size();
                }

                @Override
                public void onException(LPResponse response) {
                    Log.e(TAG, "loadGifts error: " + response.strErr);
                }
            });
            return manager.isNext();
        }

        @Override
        public void appendCachedData() {
            // On a first page, the wrapped adapter's items are cleared before adding, so a
            // restarted load replaces the gifts instead of adding to them.
            if (is1stPage.get()) {
                ((UserGiftHorizontalAdapter) getWrappedAdapter()).getItems().clear();
            }
            if (data.size() > 0) {
                ((IAddData<UserGift>) getWrappedAdapter()).addData(data);

                // Cleared after handing the list over so the same batch is not added again on the
                // next append.
                data.clear();
            }
        }

    }
}
