/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday, karma gauge and chat
 * avatar. Edits are written straight into the shared User object, and the application-wide
 * profile-changed flag is raised. onCreateView wires the widgets and listeners. onResume and
 * onBackEvent call refreshAndUpdateUi, which repaints at once and again after a background task
 * has saved pending edits or reloaded the user. A new avatar goes through the base class's upload
 * callbacks into updateChatAvatar; when the server asks for karma, the photo is kept as pending
 * for setPendingAvatar to resend. setMode has to be called before the view is created for its
 * layout changes to apply.
 */
package ru.zendavex.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.user.User;
import ru.zendavex.utill.DateParser;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.KarmaRoundView;

public class MyKarmaProfileFragment extends BaseUploadPhotoFragment {

    /**
     * Karma magnitudes at or beyond these limits fill the gauge completely. Positive and negative
     * karma are measured on separate scales.
     */
    public static final float MAX_POSITIVE_KARMA = 15000.0f;
    public static final float MAX_NEGATIVE_KARMA = 1000.0f;

    private boolean avatarInUpdatingState = false;
    /**
     * Set when gender or birthday is edited, so clearing the nickname field keeps the profile
     * marked as changed for those edits.
     */
    private boolean otherFieldsChanged = false;
    /**
     * Together with pendingAvaPhotoId, this holds an avatar that the server would only set after a
     * karma payment. An empty string and -1 mean nothing is pending; setPendingAvatar consumes the
     * pair.
     */
    private String pendingAvaURL = "";
    private int pendingAvaPhotoId = -1;
    public static final int MENU_ID_USER_PROFILE_HEADER = Menu.FIRST;
    private User user;
    private KarmaRoundView karmometr;
    private TextView karmaValue;
    private EditText userName;
    private RadioGroup genderRadioGroup;
    private TextView birthDayValue;
    private ImageView userAvatar;
    private DatePicker datepicker;
    private ImageView topBack;
    private ImageView leftBack;
    private ImageView rightBack;
    private SwitchCompat notifyToggle;
    private Button goToChatsButton;

    private View uploadButtonArea;
    private View uploadButton;
    /**
     * Nick at the moment the view was created; the name field falls back to it when emptied.
     */
    private String baseNickName;
    private String baseNickNameHint;
    /**
     * mYear, mMonth and mDay hold the last accepted birth date with a 1-based month, unlike
     * DatePicker's 0-based month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    public static final int VIEW_MODE_MY_PROFILE = 0;
    public static final int VIEW_MODE_SETUP_MASTER = 1;
    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    private int mode = VIEW_MODE_MY_PROFILE;
    /**
     * Tap counter state: more than devMenuLaunchCountTreshold quick touches on the karma area open
     * DevMenuFragment, and a pause of devMenuResetTimeOut milliseconds resets the count.
     */
    private int devMenuLaunchCountTreshold = 10;
    private int devMenuLaunchCount = 0;
    private int devMenuResetTimeOut = 1000;
    private long devMenuLastClickTime = 0;
    /**
     * Default avatar karma cost, replaced by the server constant "pen_ava_set" and used as the
     * fallback cost in the payment popup.
     */
    private int minKarmaToUploadAva = 20;
    private WeakReference<Fragment> currentFragment = new WeakReference<Fragment>(this);
    /**
     * Pixel size of the circular avatar, read from application resources when the fragment object
     * is constructed.
     */
    private int avatarSize = LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.my_profile_avatar_size);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; root is replaced by this fragment's
        // own inflated layout below.
        super.onCreateView(inflater, container, savedInstanceState);


        LPApplication.sendGoogleAnalyticsScreenView(mode == VIEW_MODE_SETUP_MASTER ? "My_profile" : "My_profile_first_launch");
        root = inflater.inflate(R.layout.fragment_my_karma_profile, null);
        if (LPApplication.constantDictionary != null && LPApplication.constantDictionary.has("rulezconst")) {
            JSONObject jsonObjectConstants = LPApplication.constantDictionary.optJSONObject("rulezconst");
            if (jsonObjectConstants != null) {
                // Math.abs turns a negative configured value into a positive cost; the default
                // stays when the key is missing.
                this.minKarmaToUploadAva = Math.abs(jsonObjectConstants.optInt("pen_ava_set", this.minKarmaToUploadAva));
            }
        }
        context = getActivity();
        // Publishes this layout to a static field of UserHomeActivity, which other code reads.
        UserHomeActivity.currentInflatedRoot = root;
        user = LPApplication.getInstance().getAccountService().getUser();

        karmaValue = (TextView) root.findViewById(R.id.carma_value);
        topBack = (ImageView) root.findViewById(R.id.top_background);
        leftBack = (ImageView) root.findViewById(R.id.left_background);
        rightBack = (ImageView) root.findViewById(R.id.right_background);
        karmometr = (KarmaRoundView) root.findViewById(R.id.karmometr);

        // Fixed look of the karma ring; direction, colour and progress are set per user in
        // setUserInfo.
        karmometr.setBackColor(getResources().getColor(R.color.karma_ring_base_color));
        karmometr.setStartAngle(-270);
        karmometr.setOffsetAngle(30);
        karmometr.setRowWidth(3);


        uploadButton = root.findViewById(R.id.upload_button);
        uploadButtonArea = root.findViewById(R.id.profile_header_photo);
        uploadButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null albumToUpload means an upload is running, so a tap cancels it instead
                // of opening the photo menu.
                if (albumToUpload != null) {
                    if (currentUploadingTask != null && currentUploadingTask.isCancelable()) {
                        // The cancel work is posted to the main thread's queue and runs after the
                        // click handler returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                currentUploadingTask.lpCancel();
                                albumToUpload = null;
                                setAllowItemClick(false);
                                LPApplication.getInstance().showToast(R.string.err_photo_canceled, Toast.LENGTH_LONG);
                                // Restores the idle look, matching onPhotoUploadFailed.
                                uploadButton.setAlpha(0.5f);
                                root.findViewById(R.id.photo_loader_progress).setVisibility(View.GONE);
                                root.findViewById(R.id.avatar_on_moderation).setVisibility(user.avaOnModeration ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                } else {
                    final PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.add_photo_popup_menu, popup.getMenu());
                    // The remove-avatar entry is added in code with order 2, next to the entries
                    // from the menu resource.
                    popup.getMenu().add(0, R.id.geo_chat_remove_avatar, 2, R.string.str_geo_chat_remove_avatar);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The main album is the default; both photo sources replace it with a
                            // new Album(true, 6) before opening the picker.
                            preSelectedAlbumToUpload = user.mainAlbum;
                            switch (item.getItemId()) {

                                case R.id.take_camera_shot:
                                    preSelectedAlbumToUpload = new Album(true, 6);
                                    openCamera();
                                    return true;
                                case R.id.select_from_gallery:
                                    preSelectedAlbumToUpload = new Album(true, 6);
                                    openGallery();
                                    break;
                                case R.id.geo_chat_remove_avatar:
                                    // Removal sends photo id 0 with an empty URL, so a successful
                                    // reply clears geoChatAvatarURL and hides the avatar.
                                    updateChatAvatar("", 0);
                            }
                            return true;
                        }
                    });

                    popup.show();
                }


            }
        });
        userAvatar = (ImageView) root.findViewById(R.id.user_avatar);

        genderRadioGroup = (RadioGroup) root.findViewById(R.id.radiogrp_gender);
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The index of the checked button among the group's children, plus one, becomes
                // sexId. The first child maps to 1, which setUserInfo treats as male.
                int userSelectedAt = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                user.sexId = Integer.parseInt(String.valueOf((userSelectedAt + 1)));
                otherFieldsChanged = true;
                LPApplication.getInstance().setProfileIsChanged(true);
                user.mainBlockIsChanged = true;
            }
        });

        userName = (EditText) root.findViewById(R.id.profile_header_name);
        // Snapshot of the nick before any edits in this view, used as the restore value.
        baseNickName = new String(user.nick);
        baseNickNameHint = getString(R.string.str_my_profile_enter_name_hint);
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userNickName = s.toString();
                // Comparing with user.nick keeps setUserInfo's setText of the same nick from
                // marking the profile as changed.
                if (!user.nick.equals(userNickName)) {
                    user.mainBlockIsChanged = true;
                    user.nick = s.toString();
                    LPApplication.getInstance().setProfileIsChanged(true);
                    userName.setHint(baseNickNameHint);
                }
                // Clearing the field reverts the nick to the value it had when the view was
                // created and clears the changed flags unless gender or birthday were edited, so an
                // empty name is never kept; the old
                // name is shown as the hint instead.
                if (userNickName.isEmpty()) {

                    user.mainBlockIsChanged = otherFieldsChanged;
                    user.nick = baseNickName;
                    LPApplication.getInstance().setProfileIsChanged(otherFieldsChanged);
                    userName.setHint(baseNickName);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        View profileContainer = root.findViewById(R.id.profile_contaner);
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the name field moves focus to the container, ending name
                // editing.
                userName.clearFocus();
                view.requestFocus();
            }
        });

        //datepicker
        Date userBirthDate = DateParser.stringToDate(user.birth, DateParser.SDF_BIRTHDAY);
        if (userBirthDate != null) {
            // Date.getYear counts from 1900 and getMonth is 0-based, hence the +1900 and +1.
            mYear = userBirthDate.getYear() + 1900;
            mMonth = userBirthDate.getMonth() + 1;
            mDay = userBirthDate.getDate();
        } else {
            // Without a stored birthday, the picker starts exactly 18 years back. For example, on
            // 5 March 2024 it would show 5.3.2006, the latest date the change listener accepts.
            Calendar today = Calendar.getInstance();
            mYear = today.get(Calendar.YEAR) - 18;
            mMonth = today.get(Calendar.MONTH) + 1;
            mDay = today.get(Calendar.DAY_OF_MONTH);
        }

        final ImageView arrow = (ImageView) root.findViewById(R.id.arrow);
        View datePickerHeaderRow = root.findViewById(R.id.date_picker_header_row);

        datePickerHeaderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow's tag stores the expanded state. Any tag other than "collapsed" is
                // treated as expanded and collapses the picker.
                if ("collapsed".equals((String) arrow.getTag())) {
                    datepicker.setVisibility(View.VISIBLE);
                    arrow.setTag("expanded");
                    arrow.setRotation(180);
                } else {
                    datepicker.setVisibility(View.GONE);
                    arrow.setTag("collapsed");
                    arrow.setRotation(0);
                }
            }
        });

        // The header listener above reads datepicker only when clicked, which happens after this
        // assignment.
        datepicker = (DatePicker) root.findViewById(R.id.date_picker);
        setDatePickerTextColor(datepicker, Color.BLACK);
        birthDayValue = (TextView) root.findViewById(R.id.birthday_value);

        // DatePicker takes a 0-based month, hence mMonth - 1.
        datepicker.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // Callbacks that report the already stored date are ignored.
                if (mYear != year || (mMonth != monthOfYear + 1) || mDay != dayOfMonth) {
                    Calendar minimalDate = Calendar.getInstance();
                    minimalDate.add(Calendar.YEAR, -18);
                    GregorianCalendar selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0);
                    // Only dates at least 18 years before now are stored. A later date stays
                    // visible in the spinner, but the stored birthday, age and flags are left
                    // unchanged.
                    if (selectedDate.getTimeInMillis() <= minimalDate.getTimeInMillis()) {
                        mYear = year;
                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;
                        // Stored as d.M.yyyy without zero padding, for example 5.3.2006.
                        user.birth = mDay + "." + mMonth + "." + mYear;
                        LPApplication.getInstance().setProfileIsChanged(true);
                        user.mainBlockIsChanged =true;
                        otherFieldsChanged = true;
                        // Age is the elapsed time since birth, read as a date after the 1970
                        // epoch, minus 1970. For example, born 5.3.2006 and checked on 10.3.2024,
                        // about 18 years and 5 days have passed, which lands in early 1988 and
                        // gives 18. Leap days and time zones make this approximate near a
                        // birthday.
                        GregorianCalendar currentBirthdate = new GregorianCalendar(mYear, mMonth - 1, mDay, 0, 0);
                        Calendar currentBirthCalendar = Calendar.getInstance();
                        currentBirthCalendar.setTimeInMillis(currentBirthCalendar.getTimeInMillis() - currentBirthdate.getTimeInMillis());
                        int currentAge = currentBirthCalendar.get(Calendar.YEAR) - 1970;
                        user.age = currentAge;
                        // The label is updated 500 ms later and only if the stored date has not
                        // moved since, so fast spinning shows only the final date.
                        datepicker.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (year == mYear && (monthOfYear + 1) == mMonth && dayOfMonth == mDay) {
                                    birthDayValue.setText(mDay + "." + mMonth + "." + mYear);
                                    birthDayValue.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 500);
                    }
                }
            }
        });


        datepicker.setCalendarViewShown(false);
        datepicker.setSpinnersShown(true);

        goToChatsButton = (Button) root.findViewById(R.id.go_to_chat_button);
        goToChatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the first-launch setup restores the bottom menu that setup mode hid,
                // then shows any pending geo-chat invitation.
                if (UserHomeActivity.getInstance().bottomMenuView != null) {
                    UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.VISIBLE);
                }
                if(UserHomeActivity.getInstance().inviteGeochat!=null){
                    UserHomeActivity.getInstance().showYouInvitedToGeoChatPopup(UserHomeActivity.getInstance().inviteGeochat);
                }
            }
        });
        // In setup mode the karma number and its description are hidden, and the go-to-chats
        // button is shown instead.
        if (mode == VIEW_MODE_SETUP_MASTER) {
            View carmaDescription = root.findViewById(R.id.carma_descr);
            carmaDescription.setVisibility(View.GONE);
            karmaValue.setVisibility(View.GONE);
            goToChatsButton.setVisibility(View.VISIBLE);
            if (UserHomeActivity.getInstance().bottomMenuView != null) {
                UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);
            }

        }


        //Hidden menu with tricky touch
        View devMenuTouchArea = root.findViewById(R.id.dm);
        devMenuTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (devMenuLastClickTime < (System.currentTimeMillis() + devMenuResetTimeOut)) {
                        // Each touch-down adds one to the count. With a threshold of 10, the 11th
                        // counted tap opens DevMenuFragment and resets the count to 0.
                        devMenuLaunchCount += 1;
                        if (devMenuLaunchCount > devMenuLaunchCountTreshold) {
                            DevMenuFragment dmf = new DevMenuFragment();
                            dmf.setAllowItemClick(false);
                            UserHomeActivity.addFragment(dmf, DevMenuFragment.class.getCanonicalName(), false);
                            devMenuLaunchCount = 0;
                        }
                        Log.v("TEST", "karmaValue.getTextSize():" + karmaValue.getTextSize() + " devMenuLaunchCount:" + devMenuLaunchCount + " (devMenuLaunchCountTreshold / 2):" + devMenuLaunchCountTreshold / 2);
                        // The integer division 10 / 3 gives 3, so from the 4th tap the karma text
                        // grows to count + 22 sp; for example, the 4th tap gives 26 sp.
                        if (devMenuLaunchCount > devMenuLaunchCountTreshold / 3) {
                            karmaValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, devMenuLaunchCount + 22);
                        }
                    } else {
                        devMenuLaunchCount = 0;
                        // setTextSize(float) uses sp, so this restores the same 30 sp base size as
                        // the timed reset below.
                        karmaValue.setTextSize( 30);
                    }
                }
                // Every touch event, not only touch-down, records the time and schedules a reset
                // check.
                devMenuLastClickTime = System.currentTimeMillis();
                new Handler().postDelayed(new Runnable() {
                    // The count is captured when the reset is scheduled. If no later tap has
                    // raised it within devMenuResetTimeOut, the count and text size are reset. For
                    // example, taps less than a second apart keep counting, and a one-second pause
                    // starts over.
                    int devMenuLaunchCountSave = devMenuLaunchCount;
                    @Override
                    public void run() {
                        if(devMenuLaunchCountSave>= devMenuLaunchCount){
                            devMenuLaunchCount = 0;
                            karmaValue.setTextSize( 30);
                        }
                    }
                },devMenuResetTimeOut);
                Log.v("TEST", "hiddenMenuLaunchCount:" + devMenuLaunchCount);
                // Returning false leaves the touch unconsumed, so other handlers of the view still
                // receive it.
                return false;
            }
        });

        View karmaButton = root.findViewById(R.id.btn_show_karma_laws);
        karmaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The allow-click flag stops a second tap from stacking another rules fragment; it
                // is cleared once the fragment is added.
                if(isAllowItemClick()) {
                    KarmaRulezFragment karmaRulezFragment = new KarmaRulezFragment();
                    UserHomeActivity.addFragment(karmaRulezFragment, KarmaRulezFragment.class.getCanonicalName(), false);
                    setAllowItemClick(false);
                }
            }
        });

        View karmaBuyBtn = root.findViewById(R.id.btn_buy_karma);
        karmaBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAllowItemClick()){

                    setAllowItemClick(false);
                }
            }
        });

        return root;
    }


    /**
     * setUserInfo paints the current data at once; updateUserData paints again after its
     * background save or reload.
     */
    public void refreshAndUpdateUi() {
        updateUserData();
        setUserInfo();
    }


    /**
     * Copies the shared User into every widget and recomputes the karma look. It does nothing when
     * no user is loaded.
     */
    private void setUserInfo() {
        if (user == null) {
            return;
        }
        String userNick = user.nick;
        // An empty nick is not written, so the field keeps its hint.
        if (!userNick.isEmpty()) {
            userName.setText(user.nick);
            userName.setSelection(userName.getText().length());
        }
        // sexId 1 selects male; any other value selects female.
        genderRadioGroup.check(user.sexId == 1 ? R.id.radio_sex_male : R.id.radio_sex_female);
        karmaValue.setText(String.valueOf(user.karma));

        Resources resources = LPApplication.getInstance().getResources();

        // Zero karma counts as positive for colours and backgrounds.
        karmaValue.setTextColor(resources.getColor(user.karma >= 0 ? R.color.karma_ring_heaven_color : R.color.karma_ring_hell_color));
        String birthday = user.birth;

        if (birthday != null && !user.birth.isEmpty()) {
            // The label is built from mDay, mMonth and mYear, not from the user.birth string.
            birthDayValue.setText(mDay + "." + mMonth + "." + mYear);
            birthDayValue.setVisibility(View.VISIBLE);

        } else {
            birthDayValue.setVisibility(View.INVISIBLE);
        }

        topBack.setImageResource(user.karma >= 0 ? R.drawable.my_profile_nimbus : R.drawable.my_profile_horns);
        leftBack.setImageResource(user.karma >= 0 ? R.drawable.my_profile_cloud : R.drawable.my_profile_flame);
        rightBack.setImageResource(user.karma < 0 ? R.drawable.my_profile_flame : R.drawable.my_profile_cloud);

        karmometr = (KarmaRoundView) root.findViewById(R.id.karmometr);
        karmometr.setDirection(user.karma < 0 ? -1 : 1);
        karmometr.setMainColor(LPApplication.getInstance().getResources().getColor(user.karma < 0 ? R.color.karma_ring_hell_color : R.color.karma_ring_heaven_color));

        // Progress is the clamped magnitude over the scale for its sign. For example, 3000 gives
        // 3000 * 100 / 15000 = 20, so 0.2; -500 gives 500 / 1000 = 0.5; 20000 is clamped to 15000,
        // giving 1.0; -2000 is clamped to 1000, also giving 1.0; 0 gives 0.
        float forOneAbsKarmaVal = Math.abs(user.karma);
        float karmaAbsoluteMax = user.karma > MAX_POSITIVE_KARMA ? MAX_POSITIVE_KARMA : user.karma < ((-1) * MAX_NEGATIVE_KARMA) ? MAX_NEGATIVE_KARMA : forOneAbsKarmaVal;
        float karmaMax = (user.karma > 0 ? (MAX_POSITIVE_KARMA) : (MAX_NEGATIVE_KARMA));
        float perc = karmaAbsoluteMax * 100 / karmaMax;
        float progress = perc / 100;
        karmometr.setProgress(progress);
        karmometr.invalidate();

        // With an avatar URL, the round image replaces the upload button. Otherwise the button is
        // shown and the image is hidden.
        if (user.geoChatAvatarURL != null && !user.geoChatAvatarURL.isEmpty()) {
            ImageLoaderHelper.getInstance().setCircleAvatar(user, userAvatar, true, avatarSize, avatarSize, null, false, 300, user.geoChatAvatarURL, null);
            userAvatar.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
        } else {
            userAvatar.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        }
        topBack = (ImageView) root.findViewById(R.id.top_background);
        leftBack = (ImageView) root.findViewById(R.id.left_background);
        rightBack = (ImageView) root.findViewById(R.id.right_background);
        karmometr = (KarmaRoundView) root.findViewById(R.id.karmometr);


        // The moderation badge follows user.avaOnModeration.
        root.findViewById(R.id.avatar_on_moderation).setVisibility(user.avaOnModeration ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getActivity();
    }

    @Override
    public String getActionBarTitle() {
        // getString needs an attached fragment, so null is returned while detached.
        if (getActivity() != null) {
            return getString(R.string.str_user_profile);
        } else {
            return null;
        }
    }

    @Override
    public void cleanUp() {
    }

    public View getRoot() {
        return root;
    }


    @Override
    public void onBackEvent() {
        // Refreshes when the user comes back to this screen from a fragment opened above it.
        refreshAndUpdateUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAndUpdateUi();
    }

    @Override
    public void onPhotoUploadFinished(final Photo photo) {
        // After an upload, the uploaded photo is requested as the chat avatar, and the account
        // service's user is saved.
        refreshAndUpdateUi();
        updateChatAvatar(photo.mUrl,photo.id);
        User user = LPApplication.getInstance().getAccountService().getUser();
        user.saveUser();
    }

    /**
     * Requests the given photo as the chat avatar in the background, passing 0L as the first
     * argument. The reply decides between parking the photo for payment, applying it, or showing
     * an error, and the UI is refreshed afterwards when still attached.
     */
    private void updateChatAvatar(final String avaURL, final int photoId) {
        new LPAsyncTask<Void, Void, LPResponse>(null) {
            @Override
            protected LPResponse doInBackground(Void... params) {
                return LPApplication.getInstance().getAccountService().geoChatSetAvatar(0L, photoId);
            }

            @Override
            protected void onPostExecute(LPResponse result) {
                super.onPostExecute(result);
                if (result.ok) {
                    // A reply with needpay_karma equal to 1 means the avatar is not set yet. The
                    // photo is kept as pending, and the popup shows the cost from "karmacost", or
                    // minKarmaToUploadAva when that key is missing.
                    if(result.jsResponse.optInt("needpay_karma",0)==1){
                        pendingAvaPhotoId = photoId ;
                        pendingAvaURL = avaURL;
                        int karmaCost = result.jsResponse.optInt("karmacost",minKarmaToUploadAva);
                        UserHomeActivity.getInstance().showNeedMoreKarmaPopup(LPApplication.getInstance().getString(R.string.str_neeed_more_karma_set_avatar_title),karmaCost);

                    } else {
                        // On success, karma comes from the reply when present, and the avatar is
                        // marked as awaiting moderation before the user is saved.
                        user.karma = result.jsResponse.optInt("karma",user.karma);
                        user.geoChatAvatarURL = avaURL;
                        user.avaOnModeration = true;
                        user.save();

                    }
                } else {
                    // A failed request drops any pending avatar and shows the server's error text.
                    pendingAvaURL = "";
                    pendingAvaPhotoId = -1;
                    LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_LONG);
                }
                // Views are only touched while the fragment is attached to an activity.
                if(getActivity()!=null) {
                    root.findViewById(R.id.photo_loader_progress).setVisibility(View.GONE);
                    uploadButton.setAlpha(0.5f);
                    avatarInUpdatingState = false;

                    refreshAndUpdateUi();
                }

            }
        }.executeInThreadPool();
    }

    public void setPendingAvatar() {
        Log.v("TEST","setPendingAvatar:"+pendingAvaPhotoId+" pendingAvaURL:" + pendingAvaURL);
        // Needs a positive photo id and a URL, so a pending removal with id 0 is never resent
        // here. Clearing after the call still works if the resend again needs payment, because the
        // reply is handled later on the main thread and sets the pending values again.
        if(pendingAvaPhotoId >0 && !pendingAvaURL.isEmpty()){
            updateChatAvatar(new String(pendingAvaURL),pendingAvaPhotoId);
            pendingAvaURL ="";
            pendingAvaPhotoId = -1;
        }
    }


    @Override
    public void onPhotoUploadFailed() {
        // Failure restores the idle look, matching the cancel path in onCreateView.
        uploadButton.setAlpha(0.5f);
        root.findViewById(R.id.photo_loader_progress).setVisibility(View.GONE);
        root.findViewById(R.id.avatar_on_moderation).setVisibility(user.avaOnModeration ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onPhotoUploadStarted() {
        // The upload button dims further while the progress spinner runs, and the moderation badge
        // is hidden.
        uploadButton.setAlpha(0.3f);
        root.findViewById(R.id.photo_loader_progress).setVisibility(View.VISIBLE);
        root.findViewById(R.id.avatar_on_moderation).setVisibility(View.GONE);
    }


    // Walks the picker's view tree down to the wheel views and tints their wheel paint and text via reflection
    public static boolean setDatePickerTextColor(DatePicker picker, int color) {
        // Walks exactly four levels of child views, casting each level to ViewGroup. A failed cast
        // or a missing field throws and is swallowed, leaving the colours unchanged. The break
        // only ends the innermost loop, and false is returned in every case.
        try {
            int childCount = picker.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view1 = picker.getChildAt(i);
                int childCount2 = ((ViewGroup) view1).getChildCount();
                for (int j = 0; j < childCount2; j++) {
                    View view2 = ((ViewGroup) view1).getChildAt(j);
                    int childCount3 = ((ViewGroup) view2).getChildCount();
                    for (int k = 0; k < childCount3; k++) {
                        View view3 = ((ViewGroup) view2).getChildAt(k);
                        int childCount4 = ((ViewGroup) view3).getChildCount();
                        for (int l = 0; l < childCount4; l++) {
                            View child = ((ViewGroup) view3).getChildAt(l);
                            if (child instanceof EditText) {
                                Field declaredField = view3.getClass().getDeclaredField("mSelectorWheelPaint");
                                declaredField.setAccessible(true);
                                ((Paint) declaredField.get(view3)).setColor(color);
                                ((EditText) child).setTextColor(color);
                                view3.invalidate();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    public void updateUserData() {
        // Runs with the application as the LPAsyncTask argument and showDialog set to false.
        new LPAsyncTask<Void, Void, LPResponse>(LPApplication.getInstance()) {
            @Override
            protected void onPreExecute() {
                showDialog = false;
                super.onPreExecute();
            }

            @Override
            protected LPResponse doInBackground(Void... params) {
                // Default result: an error carrying the internet-failure message, returned when no
                // reload happens.
                LPResponse result = new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");


                // Unsaved edits are saved first, so the reload below cannot overwrite them. If the
                // profile is still marked as changed after the save, the reload is skipped.
                if (LPApplication.getInstance().isProfileChanged()) {
                    UserHomeActivity.getInstance().saveProfileSync();
                }
                Log.v("TEST","LPApplication.getInstance().isProfileChanged():"+LPApplication.getInstance().isProfileChanged());
                if(!LPApplication.getInstance().isProfileChanged()){
                    result = LPApplication.getInstance().getAccountService().initUser();
                }

                return result;
            }

            @Override
            protected void onPostExecute(LPResponse result) {
                super.onPostExecute(result);
                // Repaints whatever the result, so a failed reload still shows the local User
                // data.
                setUserInfo();
            }
        }.executeInThreadPool();

    }

    /**
     * Pass VIEW_MODE_SETUP_MASTER before the view is created to get the first-launch layout.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
