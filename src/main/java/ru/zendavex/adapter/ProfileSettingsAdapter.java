/*
 * Drives a fixed settings screen with 22 rows, shown as an expandable list. ROW_TYPES, filled in
 * the constructor, maps each row position to a type. getGroupView picks the layout and the
 * handlers from that type. getChildView builds a picker panel only for the birthday, delivery-time
 * and stay-online rows. Nearly every control writes straight into the User object taken from the
 * account service, then raises the application's profile-changed flag together with the main-block
 * or settings-block flag of that user. The adapter also listens for soft keyboard changes and
 * remembers the last focused text row, so focus can be handed back when the list rebuilds its
 * rows.
 */
package ru.zendavex.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.sirenapp.app.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.location.City;
import ru.zendavex.data.location.Country;
import ru.zendavex.data.location.Location;
import ru.zendavex.data.location.Region;
import ru.zendavex.data.user.User;
import ru.zendavex.ui.ProfileSettingsFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.utill.DateParser;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.Settings;
import ru.zendavex.utill.SoftKeyboardUtil;
import ru.zendavex.view.DelayAutoCompleteTextView;

/**
 * The adapter is also the soft keyboard listener, and the constructor registers it. The
 * constructor must finish before the list asks for any view, because ROW_NAMES, ROW_TYPES, the
 * birthday fields, the UTC offset and the location objects are all filled there. Row views are
 * inflated anew on every call; the location row is the only one whose view is cached.
 */
public class ProfileSettingsAdapter extends BaseExpandableListAdapter implements SoftKeyboardUtil.OnSoftKeyBoardHideListener {

    /**
     * Equals the number of row position constants (0 through 21). Both row arrays are sized by it,
     * and getGroupCount returns it, so a new row means raising this value and adding a position
     * and a type entry.
     */
    public final int GROUP_COUNT = 22;

    /**
     * Set by onSoftKeyBoardVisibilityChanged and cleared whenever an expanded group is drawn. The
     * name row's click handler reads it to decide whether to force the keyboard open.
     */
    public boolean isSoftKeyboardVisible = false;
    /**
     * Last height reported while the keyboard was visible; it is kept even after the keyboard
     * hides.
     */
    public int currentSoftKeyboardHeight = 0;

    private Context mContext;
    private ProfileSettingsAdapter thisAdapter = this;

    /**
     * The birthday is held as day, month and year, with the month 1-based (1 to 12). Every
     * DatePicker call subtracts 1 from the month and every callback adds 1 back.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    public boolean isScrolling = false;

    private ProfileSettingsFragment parentFragment = null;

    /**
     * The context is cast to Activity, both for keyboard observation and for hiding the keyboard
     * later. Passing any other Context fails with a ClassCastException at the end of this
     * constructor.
     */
    public ProfileSettingsAdapter(Context context, ProfileSettingsFragment fragment) {
        super();
        mContext = context;
        parentFragment = fragment;
        // Row labels come from string resources and are indexed by row position. The exit row gets
        // an empty label because its layout carries its own buttons and version text.
        ROW_NAMES[MAIN_DATA_HEADER] = mContext.getResources().getString(R.string.str_my_profile_personal_row_names_main_data);
        ROW_NAMES[USER_NAME] = mContext.getResources().getString(R.string.str_my_profile_personal_row_names_user_name);
        ROW_NAMES[USER_SEX] = mContext.getResources().getString(R.string.str_my_profile_personal_row_names_user_sex);
        ROW_NAMES[USER_BIRTHDAY] = mContext.getResources().getString(R.string.str_my_profile_personal_row_names_user_birthday);
        ROW_NAMES[USER_LOCATION_HEADER] = mContext.getResources().getString(R.string.str_my_profile_personal_row_names_user_location);
        ROW_NAMES[USER_LOCATION] = mContext.getResources().getString(R.string.str_search_settings_region);
        ROW_NAMES[USER_SEND_LOCATION_PERMISSION] = mContext.getResources().getString(R.string.str_my_profile_personal_row_names_send_user_location_permission);
        ROW_NAMES[NOTICE_HEADER] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_notice);
        ROW_NAMES[NOTICE_MESSAGES] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_message);
        ROW_NAMES[NOTICE_SYMPATHY] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_sympathy);
        ROW_NAMES[NOTICE_LOOKS] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_look);
        ROW_NAMES[NOTICE_NEW_GEO_CHAT] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_new_geo_chat);
        ROW_NAMES[NOTICE_NEW_GEO_CHAT_MSG] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_new_geo_chat_message);
        ROW_NAMES[NOTICE_NEW_FACES] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_new_faces);
        ROW_NAMES[NOTICE_NEWS] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_news);
        ROW_NAMES[DELIVERY_TIME] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_delivery_time);
        ROW_NAMES[ONLINE_STATUS_HEADER] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_online_status);
        ROW_NAMES[INVISIBLE_MODE] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_invisible);
        ROW_NAMES[STAY_ONLINE] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_stay_online);
        ROW_NAMES[UNSUBSCRIBE_PREMIUM_FROM_CC] = mContext.getResources().getString(R.string.str_my_profile_system_row_names_unsubscribe_premium_from_cc_btn);
        ROW_NAMES[DELETE_ACCOUNT] = mContext.getResources().getString(R.string.str_delete_account);
        ROW_NAMES[EXIT] = "";

        // Several positions share one type, such as the four headers and the seven notice rows.
        // Layout and behaviour are therefore chosen by type, while notice rows still pick their
        // bit mask by position inside getGroupView.
        ROW_TYPES[MAIN_DATA_HEADER] = HEADER_TYPE;
        ROW_TYPES[USER_NAME] = USER_NAME_TYPE;
        ROW_TYPES[USER_SEX] = USER_SEX_TYPE;
        ROW_TYPES[USER_BIRTHDAY] = USER_BIRTHDAY_TYPE;
        ROW_TYPES[USER_LOCATION_HEADER] = HEADER_TYPE;
        ROW_TYPES[USER_LOCATION] = USER_LOCATION_TYPE;
        ROW_TYPES[USER_SEND_LOCATION_PERMISSION] = USER_SEND_LOCATION_PERMISSION_TYPE;
        ROW_TYPES[NOTICE_HEADER] = HEADER_TYPE;
        ROW_TYPES[NOTICE_MESSAGES] = NOTICE_FULL_TYPE;
        ROW_TYPES[NOTICE_SYMPATHY] = NOTICE_FULL_TYPE;
        ROW_TYPES[NOTICE_LOOKS] = NOTICE_FULL_TYPE;
        ROW_TYPES[NOTICE_NEW_GEO_CHAT] = NOTICE_TYPE_PUSH_ONLY;
        ROW_TYPES[NOTICE_NEW_GEO_CHAT_MSG] = NOTICE_TYPE_PUSH_ONLY;
        ROW_TYPES[NOTICE_NEW_FACES] = NOTICE_TYPE_EMAIL_ONLY;
        ROW_TYPES[NOTICE_NEWS] = NOTICE_TYPE_EMAIL_ONLY;
        ROW_TYPES[DELIVERY_TIME] = DELIVERY_TIME_TYPE;
        ROW_TYPES[ONLINE_STATUS_HEADER] = HEADER_TYPE;
        ROW_TYPES[INVISIBLE_MODE] = INVISIBLE_TYPE;
        ROW_TYPES[STAY_ONLINE] = STAY_ONLINE_TYPE;
        ROW_TYPES[UNSUBSCRIBE_PREMIUM_FROM_CC] = UNSUBSCRIBE_PREMIUM_FROM_CC_TYPE;
        ROW_TYPES[DELETE_ACCOUNT] = DELETE_ACCOUNT_TYPE;
        ROW_TYPES[EXIT] = EXIT_TYPE;

        // This User reference is shared by every handler in the adapter. Edits change its fields
        // directly, and the handlers mark it dirty through mainBlockIsChanged or
        // settingsBlockIsChanged.
        user = LPApplication.getInstance().getAccountService().getUser();

        // Date.getYear counts from 1900 and Date.getMonth is 0-based. A parsed 5 March 1990 gives
        // getYear 90 and getMonth 2, which become mYear 1990, mMonth 3 and mDay 5.
        Date dt = DateParser.stringToDate(user.birth, DateParser.SDF_BIRTHDAY);
        if (dt != null) {
            mYear = dt.getYear() + 1900;
            mMonth = dt.getMonth() + 1;
            mDay = dt.getDate();
        } else {
            // When the birth string is missing or does not parse, the picker opens on today's
            // date. Nothing is written back to user.birth until the user picks a date.
            final Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // TimeZone.getOffset returns milliseconds for the current instant, daylight saving
        // included, so dividing by 1000 gives seconds. For example, UTC+3 gives 10800000 ms, which
        // is 10800 s. The value is fixed for the life of the adapter.
        offsetFromUtc = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;

        final String cityName = user.cityName;
        final String regionName = user.regionName;
        final String countryName = user.countryName;

        final int cityId = user.cityId;
        final int regionId = user.regionId;
        final int countryId = user.countryId;

        // Location objects are seeded from the stored ids and names. The location row can then
        // show text before the user picks anything, and the focus-loss handler can rebuild that
        // text later.
        city = new City(cityId, cityName);
        region = new Region(regionId, regionName);
        country = new Country(countryId, countryName);

        // Observation starts right away, so onSoftKeyBoardVisibilityChanged may be called for as
        // long as the activity lives.
        SoftKeyboardUtil.observeSoftKeyBoard((Activity) mContext, this);
    }

    /**
     * Children are not modelled as data. getChildView builds their views directly, so there is no
     * object to return here.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Each group has at most one child, so the id is always 0 for those that have one.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds the one child panel for the birthday, delivery-time and stay-online rows; every other
     * type falls through the switch and returns a bare inflated layout. A fresh view is inflated
     * on every call, so listeners are attached anew each time. The pickers looked up below are
     * touched only in the cases that use them.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             final View convertView, final ViewGroup parent) {
        final ViewGroup viewGroup = getViewGroup(convertView, parent, groupPosition);

        // Дата рождения
        final DatePicker datepicker = ((DatePicker) viewGroup.findViewById(R.id.date_picker));

        // Стандартные уведомления
        NumberPicker numberPickerStart = ((NumberPicker) viewGroup.findViewById(R.id.push_begin));
        NumberPicker numberPickerEnd = ((NumberPicker) viewGroup.findViewById(R.id.push_end));

        // Всегда на связи
        NumberPicker numberPickerStay = ((NumberPicker) viewGroup.findViewById((R.id.stay_online)));

        // Это нужно для того, чтобы на ячейку можно было тыкать и она всегда бы была закрыта, иначе в случае необходимсоти содержимое ячейки скрывалось
        viewGroup.setClickable(true);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The switch uses the row's type, but the same three positions are the only ones
        // getChildrenCount gives a child, so other cases are never reached for a real child.
        int type = ROW_TYPES[groupPosition];
        switch (type) {
            case DELIVERY_TIME_TYPE: {
                // pushReceiveStartTime is held in seconds without the local offset, and offset is
                // in milliseconds. With offset 10800 s and a start of 18000 s, (10800000 +
                // 18000000) ms is 8 hours, so the picker shows index 8, labelled "08:00".
                final long offset = offsetFromUtc * 1000;
                long hoursStart = TimeUnit.MILLISECONDS.toHours(offset + user.pushReceiveStartTime * 1000L);

                // Stay-online and delivery-time share the system child layout, so the picker not
                // in use is hidden.
                numberPickerStay.setVisibility(View.GONE);

                numberPickerStart.setVisibility(View.VISIBLE);
                // The range 0 to 24 gives 25 positions, matching the 25 labels in hoursList.
                // setDisplayedValues needs at least max - min + 1 labels, so the two must change
                // together.
                numberPickerStart.setMinValue(0);
                numberPickerStart.setMaxValue(24);
                numberPickerStart.setDisplayedValues(hoursList);
                // Blocking descendant focus keeps the picker's inner text field from taking focus
                // and opening the keyboard.
                numberPickerStart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerStart.setValue((int) hoursStart);
                numberPickerStart.setWrapSelectorWheel(false);
                // Recolours the wheel text through reflection; the boolean result is ignored.
                setNumberPickerTextColor(numberPickerStart, Color.BLACK);
                numberPickerStart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(final NumberPicker numberPicker, int oldValue, final int setValue) {
                        if (oldValue != setValue) {
                            // Turns the chosen local hour back into stored seconds. Hour 8 with
                            // offset 10800 gives 28800 - 10800 = 18000. Hour 1 gives -7200, which
                            // reads back as 1 again because the offset is added before converting.
                            user.pushReceiveStartTime = (int) (setValue * 60 * 60 - offsetFromUtc);

                            // Это действие для того, чтобы не засылать на сервер если пользователь из-за ошибки всплытия события onValueChange меняет значения в считанные миллисекунды.
                            numberPicker.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setValue == TimeUnit .MILLISECONDS.toHours(offset + user.pushReceiveStartTime * 1000L)) {
                                        LPApplication.getInstance().setProfileIsChanged(true);
                                        user.settingsBlockIsChanged = true;

                                        // The group row for this child sits just before the child
                                        // view among the list's children. indexOfChild returns -1
                                        // when the child is detached, and the guard then skips the
                                        // update, as it does when the child is first.
                                        int childIndex = parent.indexOfChild(viewGroup);
                                        if (childIndex - 1 >= 0) {
                                            View view = parent.getChildAt(childIndex - 1);
                                            TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);

                                            setDeliveryTimeTextViewValue(textView);
                                        }
                                    }
                                }
                            }, 500);
                        }
                    }
                });
                // On ACTION_MOVE the list is asked not to intercept, so dragging turns the wheel
                // instead of scrolling the list. The move is passed to the picker and consumed.
                // Other actions return false so the picker's normal touch handling still runs.
                numberPickerStart.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (v.getParent() != null) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }

                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            v.onTouchEvent(event);
                            return true;
                        }
                        return false;
                    }
                });


                // Uses the same conversion as the start hour: the stored end seconds plus the
                // local offset, shown as a whole hour from 0 to 24.
                long hoursEnd = TimeUnit.MILLISECONDS.toHours(offset + user.pushReceiveEndTime * 1000L);

                numberPickerEnd.setVisibility(View.VISIBLE);
                numberPickerEnd.setMinValue(0);
                numberPickerEnd.setMaxValue(24);
                numberPickerEnd.setDisplayedValues(hoursList);
                numberPickerEnd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerEnd.setValue((int) hoursEnd);
                numberPickerEnd.setWrapSelectorWheel(false);
                setNumberPickerTextColor(numberPickerEnd, Color.BLACK);
                numberPickerEnd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(final NumberPicker numberPicker, int oldValue, final int setValue) {
                        if (oldValue != setValue) {
                            // Mirrors the start picker: hour × 3600 minus the offset in seconds,
                            // followed by the same 500 ms check before anything is marked dirty.
                            user.pushReceiveEndTime = (int) (setValue * 60 * 60 - offsetFromUtc);

                            // Это действие для того, чтобы не засылать на сервер если пользователь из-за ошибки всплытия события onValueChange меняет значения в считанные миллисекунды
                            numberPicker.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setValue == TimeUnit.MILLISECONDS.toHours(offset + user.pushReceiveEndTime * 1000L)) {
                                        LPApplication.getInstance().setProfileIsChanged(true);
                                        user.settingsBlockIsChanged = true;

                                        int childIndex = parent.indexOfChild(viewGroup);
                                        if (childIndex - 1 >= 0) {
                                            View view = parent.getChildAt(childIndex - 1);
                                            TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);

                                            setDeliveryTimeTextViewValue(textView);
                                        }
                                    }
                                }
                            }, 500);
                        }
                    }
                });
                numberPickerEnd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (v.getParent() != null) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }

                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            v.onTouchEvent(event);
                            return true;
                        }
                        return false;
                    }
                });
                break;
            }
            case USER_BIRTHDAY_TYPE: {
                setDatePickerTextColor(datepicker, Color.BLACK);

                datepicker.setVisibility(View.VISIBLE);
                // Initialises the picker with the 0-based month. The listener keeps the stored
                // date and user.birth in step with the picker.
                datepicker.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        // Callbacks that report the date already stored, with the month converted
                        // back to 1-based, are ignored, so re-init or rounding events do not mark
                        // the profile dirty.
                        if (mYear != year || mMonth != monthOfYear + 1 || mDay != dayOfMonth) {
                            Calendar c = Calendar.getInstance();
                            // The cutoff is the present moment minus 18 years. A chosen date at
                            // midnight after that cutoff leaves mYear, mMonth, mDay, user.birth
                            // and the dirty flags untouched.
                            c.add(Calendar.YEAR, -18);
                            long time18Years = c.getTimeInMillis();

                            GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0);
                            long time = calendar.getTimeInMillis();
                            if (time <= time18Years) {
                                mYear = year;
                                mMonth = monthOfYear + 1;
                                mDay = dayOfMonth;
                                // Stored without zero padding as day.month.year; 5 March 1990
                                // becomes "5.3.1990". The header text uses the same form.
                                user.birth = mDay + "." + mMonth + "." + mYear;

                                LPApplication.getInstance().setProfileIsChanged(true);
                                user.mainBlockIsChanged = true;
                                // The age is measured in calendar years. The millisecond
                                // difference from the birth date to now is loaded into a Calendar,
                                // and 1970 is subtracted from its year. Born 5.3.1990 and measured
                                // on 10.6.2024, the difference lands in 2004, giving 34.
                                calendar = new GregorianCalendar(mYear, mMonth - 1, mDay, 0, 0);
                                final Calendar today = Calendar.getInstance();
                                today.setTimeInMillis(today.getTimeInMillis() - calendar.getTimeInMillis());

                                // На всякий случай засунем возраст в наш объект с данными пользователя
                                int age = today.get(Calendar.YEAR) - 1970;
                                user.age = age;

                                // Через picker иногда непроизвольно меняются величины, поэтому текст строки
                                // обновляем, только если дата не менялась 500мс
                                datepicker.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The captured year, month and day are compared with the
                                        // stored fields, so only the latest of several quick
                                        // changes rewrites the header text after 500 ms.
                                        if (year == mYear && monthOfYear + 1 == mMonth && dayOfMonth == mDay) {
                                            int childIndex = parent.indexOfChild(viewGroup);
                                            if (childIndex - 1 >= 0) {
                                                View view = parent.getChildAt(childIndex - 1);
                                                TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);
                                                textView.setText(mDay + "." + mMonth + "." + mYear);
                                            }
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                });

                // Spinner mode is forced and the calendar view hidden, so the colour and touch
                // handling below act on the wheel pickers.
                datepicker.setCalendarViewShown(false);
                datepicker.setSpinnersShown(true);
                // Uses the same drag handling as the number pickers: moves go to the picker and
                // the list is kept from scrolling.
                datepicker.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (v.getParent() != null) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }

                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            v.onTouchEvent(event);
                            return true;
                        }
                        return false;
                    }
                });

                break;
            }
            case STAY_ONLINE_TYPE: {
                // The shared system layout holds both time pickers and a gap view; all three are
                // hidden so only the single hours picker shows.
                numberPickerStart.setVisibility(View.GONE);
                numberPickerEnd.setVisibility(View.GONE);
                viewGroup.findViewById(R.id.gap).setVisibility(View.GONE);
                numberPickerStay.setVisibility(View.VISIBLE);

                // No display labels are set, so the wheel shows the raw numbers 0 to 24, the range
                // of keepOnlineInHours.
                numberPickerStay.setMinValue(0);
                numberPickerStay.setMaxValue(24);
                numberPickerStay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerStay.setValue(user.keepOnlineInHours);
                numberPickerStay.setWrapSelectorWheel(false);
                setNumberPickerTextColor(numberPickerStay, Color.BLACK);
                numberPickerStay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(final NumberPicker numberPicker, int oldValue, final int setValue) {
                        if (oldValue != setValue) {
                            // Stored immediately. Committing waits 500 ms and runs only if no
                            // later value has replaced it, as with the delivery-time pickers.
                            user.keepOnlineInHours = setValue;

                            // Это действие для того, чтобы не засылать на сервер если пользователь из-за ошибки всплытия события onValueChange меняет значения в считанные миллисекунды
                            numberPicker.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setValue == user.keepOnlineInHours) {
                                        LPApplication.getInstance().setProfileIsChanged(true);
                                        user.settingsBlockIsChanged = true;

                                        int childIndex = parent.indexOfChild(viewGroup);
                                        if (childIndex - 1 >= 0) {
                                            View view = parent.getChildAt(childIndex - 1);
                                            TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);
                                            setKeepOnlineTextViewValue(textView);
                                        }
                                    }
                                }
                            }, 500);
                        }
                    }
                });
                numberPickerStay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (v.getParent() != null) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }

                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            v.onTouchEvent(event);
                            return true;
                        }
                        return false;
                    }
                });
                break;
            }
        }

        return viewGroup;
    }

    /**
     * Positions 3, 15 and 18 each have one child panel, matching the three cases built in
     * getChildView; all other rows cannot expand.
     */
    @Override
    public int getChildrenCount(final int groupPosition) {
        if (groupPosition == DELIVERY_TIME || groupPosition == STAY_ONLINE || groupPosition == USER_BIRTHDAY) {
            return 1;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return GROUP_COUNT;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * convertView is not reused; a new layout is inflated on every call with no parent attached.
     * The birthday row gets the date-picker layout, while delivery time and stay online share the
     * system layout that holds the number pickers.
     */
    public ViewGroup getViewGroup(View convertView, ViewGroup parent, int groupPosition) {
       return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate((ROW_TYPES[groupPosition] == USER_BIRTHDAY_TYPE)
               ? R.layout.view_profile_settings_child : R.layout.view_profile_settings_system_child, null);
    }

    /**
     * Builds one row in six steps. It picks a layout by type, applies the keyboard and focus reset
     * for expanded groups, and binds the controls for that type. It then swaps in the cached
     * location view, restores focus to the last focused text row, and attaches touch handlers that
     * close the keyboard. Because each call inflates a new view, every listener here is created
     * again whenever the list redraws.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
                             final ViewGroup parent) {
        int type = ROW_TYPES[groupPosition];
        boolean isHeader = type == HEADER_TYPE;
        boolean isLocation = type == USER_LOCATION_TYPE;
        boolean isLocationPermission = type == USER_SEND_LOCATION_PERMISSION_TYPE;
        boolean isName = type == USER_NAME_TYPE;
        boolean isSex = type == USER_SEX_TYPE;
        boolean isNotice = type == NOTICE_FULL_TYPE || type == NOTICE_TYPE_EMAIL_ONLY || type == NOTICE_TYPE_PUSH_ONLY;
        boolean isInvisible = type == INVISIBLE_TYPE;
        boolean isUnsubscribe = type == UNSUBSCRIBE_PREMIUM_FROM_CC_TYPE;
        boolean isDeleteAccount = type == DELETE_ACCOUNT_TYPE;
        boolean isExit= type == EXIT_TYPE;

        int nextType = HEADER_TYPE;
        if (groupPosition < GROUP_COUNT - 1) {
            nextType = ROW_TYPES[groupPosition + 1];
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        // Some rows are inflated but then hidden with GONE: the online-status header, the sex row,
        // and, further down, the stay-online and invisible-mode rows plus every notice row except
        // messages and sympathy. They still count toward GROUP_COUNT and keep their positions.
        if (isHeader) {
            view = inflater.inflate(R.layout.view_profile_settings_group_header, null);
            if (groupPosition == ONLINE_STATUS_HEADER) {
                view.setVisibility(View.GONE);
            }
        } else if (isSex) {
            view = inflater.inflate(R.layout.view_profile_settings_sex_type, null);
            view.setVisibility(View.GONE);
        } else if (isName){
            view = inflater.inflate(R.layout.view_profile_settings_string_type, null);
        } else if (isInvisible || isLocationPermission) {
            view = inflater.inflate(R.layout.view_profile_settings_invisible_type, null);
        } else if (isNotice) {
            view = inflater.inflate(R.layout.view_profile_settings_notice_type, null);
        } else if (isUnsubscribe) {
            view = inflater.inflate(R.layout.view_profile_settings_unsubscribe, null);
        } else if (isDeleteAccount) {
            view = inflater.inflate(R.layout.view_profile_settings_delete_account, null);
        } else if (isExit) {
            view = inflater.inflate(R.layout.view_profile_settings_exit, null);
        } else {
            view = inflater.inflate(R.layout.view_profile_settings_common_group, null);
        }

        if (isHeader) {
            // Headers swallow every touch by returning true, and use it only to close the
            // keyboard.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);
                    return true;
                }
            });
        }

        // Drawing an expanded group closes the keyboard and sets lastFocusedTextView to -1, so no
        // text row grabs focus back during the redraw.
        if (isExpanded) {
            isSoftKeyboardVisible = false;
            LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);
            lastFocusedTextView = -1;
        }

        final TextView rowNameTextView = ((TextView) view.findViewById(R.id.text_group));
        // The null check covers row layouts that have no text_group view.
        if (rowNameTextView != null) {
            rowNameTextView.setText(ROW_NAMES[groupPosition]);
        }

        if (!isHeader) {
            if (type == USER_NAME_TYPE) {
                final TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);
                textView.setText(user.name);
            } else if (type == USER_BIRTHDAY_TYPE) {
                final TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);
                // Uses the same day.month.year form that the birthday child panel writes after a
                // change.
                textView.setText(mDay + "." + mMonth + "." + mYear);
            } else if (type == USER_SEX_TYPE) {
                final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogrp_gender);
                // A sexId of 1 selects the male button; any other value selects female.
                radioGroup.check(user.sexId == 1 ? R.id.radio_sex_male : R.id.radio_sex_female);

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        // The new sexId is the checked button's position among the group's
                        // children plus one, so the first button gives 1 and the second gives 2.
                        // The string round trip yields the same number as pos + 1.
                        View rb = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        int pos = radioGroup.indexOfChild(rb);
                        String checkedString = Integer.toString(pos + 1);

                        user.sexId = Integer.parseInt(checkedString);
                        LPApplication.getInstance().setProfileIsChanged(true);
                        user.mainBlockIsChanged = true;
                    }
                });
            } else if (type == NOTICE_TYPE_PUSH_ONLY || type == NOTICE_TYPE_EMAIL_ONLY || type == NOTICE_FULL_TYPE) {
                // The mask is chosen by position, not by type. Messages use 0x01 and sympathy uses
                // 0x02. Only those two rows stay visible; the other notice rows are bound but
                // hidden. The fallback mask of 0 is not reached with the current ROW_TYPES table.
                int mask;
                boolean visible;

                if (groupPosition == NOTICE_MESSAGES) {
                    mask = NOTICE_MESSAGES_MASK;
                    visible = true;
                } else if (groupPosition == NOTICE_SYMPATHY) {
                    mask = NOTICE_SYMPATHY_MASK;
                    visible = true;
                } else if (groupPosition == NOTICE_LOOKS) {
                    mask = NOTICE_LOOKS_MASK;
                    visible = false;
                } else if (groupPosition == NOTICE_NEW_GEO_CHAT) {
                    mask = NOTICE_NEW_GEO_CHAT_MASK;
                    visible = false;
                } else if (groupPosition == NOTICE_NEW_GEO_CHAT_MSG) {
                    mask = NOTICE_NEW_GEO_CHAT_MSG_MASK;
                    visible = false;
                } else if (groupPosition == NOTICE_NEW_FACES) {
                    mask = NOTICE_NEW_FACES_MASK;
                    visible = false;
                } else if (groupPosition == NOTICE_NEWS) {
                    mask = NOTICE_NEWS_MASK;
                    visible = false;
                } else {
                    mask = 0;
                    visible = true;
                }

                int pushNotifyFlags = user.pushNotifyFlags;
                int pushSoundFlags = user.pushSoundFlags;

                final ImageView pushNotifyPic = ((ImageView) view.findViewById(R.id.push_status));
                setPushStatusImage(pushNotifyPic, mask);

                // A final copy of the mask so the click listeners below can capture it.
                final int curMask = mask;

                // Цикл по нажатию: выключено -> только пуш -> пуш со звуком -> выключено
                pushNotifyPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the current state from the stored bits rather than from the icon.
                        // Off (no push bit, no sound bit) turns push on; push without sound adds
                        // sound; sound set clears both. Three taps from off lead back to off.
                        boolean pushEnabled = (user.pushNotifyFlags & curMask) == curMask;

                        boolean soundEnabled = (user.pushSoundFlags & curMask) == curMask;

                        if (soundEnabled) {
                            soundEnabled = false;
                            pushEnabled = false;
                        } else {
                            if (pushEnabled) {
                                soundEnabled = true;
                            } else {
                                pushEnabled = !pushEnabled;
                            }
                        }

                        // Sets or clears only this row's bit. For example, flags 0b0011 with mask
                        // 0x02 cleared gives ~0x02 & 3 = 0b0001, while other rows' bits stay as
                        // they were.
                        user.pushNotifyFlags = pushEnabled ? user.pushNotifyFlags | curMask : ~curMask & user.pushNotifyFlags;
                        user.pushSoundFlags = soundEnabled ? user.pushSoundFlags | curMask : ~curMask & user.pushSoundFlags;

                        // The sound flags of the account service's current user are handed to the
                        // application's notification sound setting after every tap.
                        int notificType = LPApplication.getInstance().getAccountService().getUser().pushSoundFlags;
                        LPApplication.getInstance().setNotificationSound(notificType);

                        LPApplication.getInstance().setProfileIsChanged(true);
                        user.settingsBlockIsChanged = true;

                        setPushStatusImage(pushNotifyPic, curMask);
                    }
                });

                // Email state is a separate bit field from push and sound, keyed by the same
                // per-row mask.
                boolean mailEnabled = (user.emailNotifyFlags & mask) == mask;

                final ImageView mailNotifyPic = ((ImageView) view.findViewById(R.id.mail_status));
                mailNotifyPic.setImageResource(mailEnabled ? R.drawable.img_settings_mail_enabled : R.drawable.img_settings_mail_disabled);

                // Flips this row's email bit, then redraws the icon from the stored flags rather
                // than from the local boolean.
                mailNotifyPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean mailEnabled = (user.emailNotifyFlags & curMask) == curMask;
                        mailEnabled = !mailEnabled;
                        user.emailNotifyFlags = mailEnabled ? user.emailNotifyFlags | curMask : ~curMask & user.emailNotifyFlags;

                        LPApplication.getInstance().setProfileIsChanged(true);
                        user.settingsBlockIsChanged = true;

                        mailNotifyPic.setImageResource((user.emailNotifyFlags & curMask) == curMask
                                ? R.drawable.img_settings_mail_enabled : R.drawable.img_settings_mail_disabled);
                    }
                });

                // An empty listener makes the whole row take taps, so only the push and mail icons
                // react to clicks in this row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // только email-оповещения
                if (type == NOTICE_TYPE_EMAIL_ONLY) {
                    view.findViewById(R.id.push_status).setVisibility(View.INVISIBLE);
                }

                // только пуш-оповещения
                if (type == NOTICE_TYPE_PUSH_ONLY) {
                    view.findViewById(R.id.mail_status).setVisibility(View.INVISIBLE);
                }

                // Layout-wise a hidden notice row stays in the list but takes no space.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else if (type == DELIVERY_TIME_TYPE){
                TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);
                // The header shows the stored start and end hours; the child panel refreshes this
                // text after each committed change.
                setDeliveryTimeTextViewValue(textView);
            } else if (type == STAY_ONLINE_TYPE) {
                TextView textView = (TextView) view.findViewById(R.id.view_user_profile_attribut_value);
                setKeepOnlineTextViewValue(textView);
                // The text is bound even though the row is hidden with GONE.
                view.setVisibility(View.GONE);
            } else if (type == INVISIBLE_TYPE) { // switch режима инкогнито
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.toggle_invisible_mode);
                // The initial state is set before the listener is attached, so it does not trigger
                // a request.
                switchCompat.setChecked(LPApplication.getInstance().getAccountService().getUser().isInvisible);

                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton v, final boolean isChecked) {
                        // The switch is disabled while the request runs. On success the new state
                        // is stored on the user; on failure a toast appears and the switch goes
                        // back to its old position. The switch is enabled again either way.
                        if (LPApplication.getInstance().getAccountService().getUser().isStar) {
                            v.setEnabled(false);
                            new LPAsyncTask<String, Void, LPResponse>(null) {
                                @Override
                                protected LPResponse doInBackground(String... params) {
                                    LPResponse response = LPApplication.getInstance().getAccountService().setInvisible(isChecked);
                                    return response;
                                }

                                @Override
                                protected void onPostExecute(LPResponse response) {
                                    super.onPostExecute(response);
                                    if (response.ok) {
                                        LPApplication.getInstance().getAccountService().getUser().isInvisible = isChecked;
                                    } else if (response.errno == 8) {
                                        LPApplication.getInstance().showToast(R.string.err_elite_required, Toast.LENGTH_LONG);
                                        v.setChecked(!isChecked);
                                    } else {
                                        LPApplication.getInstance().showToast(R.string.err_unknown, Toast.LENGTH_LONG);
                                        v.setChecked(!isChecked);
                                    }
                                    v.setEnabled(true);
                                }
                            }.executeInThreadPool();
                        } else {
                            ArrayList<NameValuePair> premiumAlert = new ArrayList<NameValuePair>();
                            premiumAlert.add(new BasicNameValuePair("origin", "invisible"));
                            premiumAlert.add(new BasicNameValuePair("event", "purchase"));
                            v.setChecked(false);
                        }
                    }
                });

                // The invisible-mode row is fully bound but hidden.
                view.setVisibility(View.GONE);
            } else if (type == EXIT_TYPE) {
                TextView textView = (TextView) view.findViewById(R.id.version_string);
                // The version label is built from a format resource with the application's version
                // constant inserted.
                textView.setText(String.format(LPApplication.getInstance().getResources().getString(R.string.versionString),
                        LPApplication.APP_VERSION));

                View exit = view.findViewById(R.id.button_exit);
                exit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog uses the home activity instance as its context. A confirmed
                        // exit starts the shared logout task only while it is still PENDING,
                        // because an AsyncTask can run just once and a second start would throw.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeActivity.getInstance(), R.style.AlertDialogStyle);
                        builder.setMessage(R.string.str_really_exit)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        if (UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.RUNNING
                                                && UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.FINISHED) {
                                            UserHomeActivity.getInstance().logoutTask.executeInThreadPool();
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                View showTerms = view.findViewById(R.id.show_terms);
                showTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Russian terms page is chosen when the current locale's language is
                        // "ru"; every other language gets the English resource.
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UserHomeActivity.getInstance()
                                .getString("ru".equals(LPApplication.currentLocale.getLanguage()) ? R.string.str_intro_terms_url
                                        : R.string.str_intro_terms_url_en)));
                        UserHomeActivity.getInstance().startActivity(browseIntent);
                    }
                });

                View showPrivacy = view.findViewById(R.id.show_privacy);
                showPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Chooses between the two privacy links the same way the terms link does.
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UserHomeActivity.getInstance()
                                .getString("ru".equals(LPApplication.currentLocale.getLanguage()) ? R.string.str_intro_privacy_url
                                        : R.string.str_intro_privacy_url_en)));
                        UserHomeActivity.getInstance().startActivity(browseIntent);
                    }
                });
            } else if (type == DELETE_ACCOUNT_TYPE) {
                TextView textView = (TextView) view.findViewById(R.id.text_group);
                // Only the label text reacts to taps. A confirmed tap runs the deletion task;
                // cancelling just closes the dialog.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Подтвердить удаление своего аккаунта
                        final AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeActivity.getInstance(), R.style.AlertDialogStyle);
                        builder.setMessage(R.string.str_delete_account_warning)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        new LPAsyncTask<Void, Void, LPResponse>(mContext) {

                                            @Override
                                            protected void onPreExecute() {
                                                // The task is made non-cancellable before
                                                // super.onPreExecute. Pending HTTP requests are
                                                // dropped, and a 1.5 s fade hides the action bar and
                                                // leaves the home frame transparent.
                                                setCancelable(false);
                                                super.onPreExecute();

                                                LPApplication.getInstance().getAccountService().cancelAllHttpRequests();

                                                Log.e("TEST", "Account DELETE is is STARTED");

                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (UserHomeActivity.getInstance().frame != null) {
                                                            Animation animation = AnimationUtils.loadAnimation(UserHomeActivity.getInstance().getBaseContext(), R.anim.fadein);
                                                            animation.setDuration(1500);
                                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation arg0) {
                                                                    if (UserHomeActivity.getInstance().getActionBar() != null) {
                                                                        UserHomeActivity.getInstance().getActionBar().hide();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation arg0) {
                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation arg0) {
                                                                    if (UserHomeActivity.getInstance().frame != null) {
                                                                        UserHomeActivity.getInstance().frame.setAlpha(0);
                                                                    }
                                                                }
                                                            });
                                                            UserHomeActivity.getInstance().frame.startAnimation(animation);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            protected LPResponse doInBackground(Void... params) {
                                                // In the background the application status is set,
                                                // all notifications are cleared and local data is
                                                // wiped, all before the server is asked to delete
                                                // the account.
                                                LPApplication.getInstance().setApplicationStatus(1);

                                                NotificationManager notificationManager = (NotificationManager) UserHomeActivity.getInstance().
                                                        getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.cancelAll();
                                                LPApplication.clearDBandMaps();

                                                return LPApplication.getInstance().getAccountService().deleteAccount();
                                            }

                                            @Override
                                            protected void onPostExecute(LPResponse response) {
                                                // The response is not read; local cleanup, the login
                                                // screen and finishing the home activity follow
                                                // whatever it holds.
                                                super.onPostExecute(response);

                                                LPApplication.clearPushCounterData();
                                                UserHomeActivity.getInstance().cleanUp();
                                                LPApplication.getInstance().clearSocialAuthData();
                                                final Intent intent = LPApplication.getInstance().getLoginIntent();
                                                UserHomeActivity.getInstance().startActivity(intent); // переходим к форме авторизации
                                                UserHomeActivity.getInstance().finish();
                                            }

                                        }.executeInThreadPool();
                                    }
                                    })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                });


            } else if (type == USER_SEND_LOCATION_PERMISSION_TYPE) {
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.toggle_invisible_mode);
                // Users with the isStar flag see their saved setting; everyone else always sees
                // the switch on.
                switchCompat.setChecked(user.isStar ? Settings.getSendUserLocationPermissionIsEnabled() : true);

                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton v, final boolean isChecked) {
                        // Без премиума отключить отправку местоположения нельзя
                        if (!LPApplication.getInstance().getAccountService().getUser().isStar) {
                            LPApplication.getInstance().showToast(R.string.err_elite_required, Toast.LENGTH_LONG);
                            LPApplication.getInstance().getAccountService().sendServerNotify("paysource", "21");
                            v.setChecked(true);
                            Settings.setSendUserLocationPermissionIsEnabled(true);
                            return;
                        }

                        // The choice is saved first. Location updates are then started or stopped,
                        // but only when the application has a geo location object.
                        Settings.setSendUserLocationPermissionIsEnabled(isChecked);
                        if (LPApplication.getInstance().getGeoLocation() != null) {
                            if (isChecked) {
                                LPApplication.getInstance().getGeoLocation().startLocationUpdates();
                            } else {
                                LPApplication.getInstance().getGeoLocation().stopLocationUpdates();
                            }
                        }
                    }
                });
            } else if (type == UNSUBSCRIBE_PREMIUM_FROM_CC_TYPE) {
                // The row is hidden when there is no service to unsubscribe from, yet its text and
                // handler are still bound below.
                if (user.unsubscribeServiceType == null || user.unsubscribeServiceType.isEmpty()) {
                    view.setVisibility(View.GONE);
                }

                Calendar cal = Calendar.getInstance(LPApplication.currentLocale);
                // The start date is stored in seconds, so it is scaled by 1000L, as a long to
                // avoid int overflow, and formatted as a short date in the current locale.
                cal.setTimeInMillis(user.unsubscribeStartDate * 1000L);
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LPApplication.currentLocale);
                String date = dateFormat.format(cal.getTime());

                TextView unsubscribeText = (TextView) view.findViewById(R.id.unsubscribe_text);
                // The resource is formatted with the start date, the period and the card mask, in
                // that order.
                unsubscribeText.setText(LPApplication.getInstance().getString(R.string.str_my_profile_system_row_names_unsubscribe_premium_from_cc,
                        date, user.unsubscribePeriod, user.unsubscribeCardMask));

                // A final reference lets the task hide the whole row after a successful request.
                final View unsbscrRow = view;

                TextView textView = (TextView) view.findViewById(R.id.text_group);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The label is dimmed and disabled while the request runs, and both are
                        // restored when it ends. On success the service type is cleared and saved,
                        // and the row is hidden; on failure the server's error text is shown.
                        v.setAlpha(0.5f);
                        v.setEnabled(false);
                        new LPAsyncTask<String, Void, LPResponse>(null) {
                            @Override
                            protected LPResponse doInBackground(String... strings) {
                                LPResponse lpResponse = LPApplication.getInstance().getAccountService().unsubscribePremium(user.unsubscribeServiceType);
                                return lpResponse;
                            }

                            @Override
                            protected void onPostExecute(LPResponse response) {
                                super.onPostExecute(response);

                                v.setAlpha(1f);
                                v.setEnabled(true);
                                if (response.ok) {
                                    user.unsubscribeServiceType = "";
                                    user.saveUser();
                                    unsbscrRow.setVisibility(View.GONE);
                                    LPApplication.getInstance().showToast(R.string.str_my_profile_system_row_names_unsubscribe_premium_from_cc_success, Toast.LENGTH_LONG);
                                } else {
                                    LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
                                }
                            }

                        }.executeInThreadPool();
                    }
                });
            }
        }

        // One location view is inflated once and kept, so its text field survives list redraws
        // while it holds focus. Its adapter and listeners are still replaced on every call.
        if (isLocation) {
            // Поле местонахождения
            if (locationConvertView == null) {
                locationConvertView = inflater.inflate(R.layout.view_profile_settings_location_type, null);
            }

            final DelayAutoCompleteTextView locationTextView = (DelayAutoCompleteTextView) locationConvertView.findViewById(R.id.location);

            // The visible text is built from the current country, region and city fields, which
            // either the constructor or the last pick from the suggestion list filled.
            Location location = new Location(country, region, city);
            locationTextView.setText(location.toString());
            LocationAutoCompleteAdapter adapter = new LocationAutoCompleteAdapter(mContext, 5);
            locationTextView.setAdapter(adapter);
            locationTextView.setLoadingIndicator((ProgressBar) locationConvertView.findViewById(R.id.progress_bar));
            locationTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long id) {
                    // A pick copies the chosen location into the adapter fields and into the
                    // user's ids and names, then marks the main block dirty. Moving focus to the
                    // list afterwards makes the text field lose focus, which rewrites its text.
                    Location location = (Location) adapterView.getItemAtPosition(i);
                    city = location.getCity();
                    region = location.getRegion();
                    country = location.getCountry();

                    locationTextView.performCompletion();

                    LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);

                    user.cityId = city.id;
                    user.regionId = region.id;
                    user.countryId = country.id;

                    user.cityName = city.getName();
                    user.regionName = region.getName();
                    user.countryName = country.getName();

                    LPApplication.getInstance().setProfileIsChanged(true);
                    user.mainBlockIsChanged = true;

                    parent.requestFocus();
                }
            });

            locationTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {
                    // Losing focus puts back the chosen location's text. Gaining focus collapses
                    // the child panels and clears the field so the user can type a new search.
                    if (!hasFocus) {
                        Location location = new Location(country, region, city);
                        locationTextView.setText(location.toString());
                    } else {
                        collapseGroups(parent);
                        locationTextView.setText("");
                    }
                }
            });

            // The common-group layout inflated earlier is dropped, and the cached location view is
            // returned in its place.
            view = locationConvertView;
        }

        // When the list rebuilds while this row held focus, focus goes back to the field with the
        // cursor at the end.
        if (isLocation && lastFocusedTextView == groupPosition) {
            final DelayAutoCompleteTextView locationTextView = (DelayAutoCompleteTextView) view.findViewById(R.id.location);
            locationTextView.setSelection(locationTextView.length());
            locationTextView.requestFocus();
        }

        if (isName) {
            // Focus returns to the name field after a rebuild if it was the last focused row, with
            // the cursor at the start.
            if (lastFocusedTextView == groupPosition) {
                EditText editText = (EditText) view.findViewById(R.id.view_user_profile_attribut_value);

                editText.setSelection(0);
                editText.requestFocus();
            }

            // A tap anywhere on the row opens the keyboard if it is closed, collapses the child
            // panels and moves focus into the name field.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoftKeyboardVisible) {
                        LPApplication.getInstance().showSoftKeyboard(mContext, InputMethodManager.SHOW_FORCED, 0);
                    }

                    v.setSelected(false);

                    collapseGroups(parent);

                    EditText editText = (EditText) v.findViewById(R.id.view_user_profile_attribut_value);
                    editText.requestFocus();
                }
            });

            EditText editText = ((EditText) view.findViewById(R.id.view_user_profile_attribut_value));
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {
                    // Records this position so the next rebuild can give focus back, and collapses
                    // the child panels as the field gains focus.
                    if (hasFocus) {
                        lastFocusedTextView = groupPosition;
                        collapseGroups(parent);
                    }
                }
            });

            view.findViewById(R.id.view_user_profile_attribut_value).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int event, KeyEvent keyEvent) {
                    // Enter saves the name, drops focus and closes the keyboard, and the event is
                    // consumed. Any other key only marks the profile dirty and lets the key
                    // through.
                    if (event == KeyEvent.KEYCODE_ENTER) {
                        user.name = ((EditText) arg0).getText().toString();
                        LPApplication.getInstance().setProfileIsChanged(true);
                        user.mainBlockIsChanged = true;
                        arg0.clearFocus();
                        LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);
                        return true;
                    } else {
                        LPApplication.getInstance().setProfileIsChanged(true);
                        user.mainBlockIsChanged = true;
                    }

                    return false;
                }
            });
            ((EditText) view.findViewById(R.id.view_user_profile_attribut_value))
                    .addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Every text change is copied into user.name, so the name is saved
                            // even when Enter is never pressed.
                            user.name = s.toString();
                            LPApplication.getInstance().setProfileIsChanged(true);
                            user.mainBlockIsChanged = true;
                        }
                    });
            // setFilters replaces any filters already set on the field with a single 14-character
            // limit, which also cuts longer pasted text.
            int maxLength = 14;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            ((EditText) view.findViewById(R.id.view_user_profile_attribut_value)).setFilters(FilterArray);
        } else if (!isLocation) {
            // Touching any other row closes the keyboard and moves focus to the list, so a focused
            // name or location field loses focus. Returning false lets the row handle the touch as
            // usual.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);
                    parent.requestFocus();
                    return false;
                }
            });
        }

        return view;
    }

    /**
     * Ids are the positions themselves, and the row set is fixed, so they stay stable.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Collapses only visually. Each registered child view that is still attached is hidden, and
     * the arrow on the row just before it is reset. Views whose index is -1 are skipped. The
     * list's own expanded state is not changed.
     */
    public void collapseGroups(ViewGroup parent) {
        for (View childView : childViews) {
            int childIndex = parent.indexOfChild(childView);
            if (childIndex - 1 >= 0) {
                View view = parent.getChildAt(childIndex - 1);
                ImageView arrow = (ImageView) view.findViewById(R.id.group_indicator);
                arrow.setImageResource(R.drawable.img_group_indicator);
                childView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Other code supplies the child views that collapseGroups hides; the list only grows.
     */
    public void addChildView(View view) {
        childViews.add(view);
    }

    /**
     * Hold the current location selection. They are seeded in the constructor and replaced when
     * the user picks a suggestion.
     */
    private Country country = null;
    private Region region = null;
    private City city = null;
    private User user;
    /**
     * Position of the text row that last had focus, or -1 after an expanded redraw.
     */
    private int lastFocusedTextView = 0;
    private ArrayList<View> childViews = new ArrayList<View>();

    private View locationConvertView;
    /**
     * Index equals the hour, so picker value 8 shows "08:00". The 25 entries cover 0 to 24 to
     * match the pickers' range.
     */
    private final String[] hoursList = {
            "00:00",
            "01:00",
            "02:00",
            "03:00",
            "04:00",
            "05:00",
            "06:00",
            "07:00",
            "08:00",
            "09:00",
            "10:00",
            "11:00",
            "12:00",
            "13:00",
            "14:00",
            "15:00",
            "16:00",
            "17:00",
            "18:00",
            "19:00",
            "20:00",
            "21:00",
            "22:00",
            "23:00",
            "24:00"
    };

    /**
     * Device offset from UTC in seconds, added to the stored push times before they are shown as
     * hours.
     */
    private long offsetFromUtc = 0;

    /**
     * Row positions in display order; each one indexes ROW_NAMES and ROW_TYPES.
     */
    private final int MAIN_DATA_HEADER = 0;

    private final int USER_NAME = 1;
    private final int USER_SEX = 2;
    private final int USER_BIRTHDAY = 3;
    private final int USER_LOCATION_HEADER = 4;
    private final int USER_LOCATION = 5;
    private final int USER_SEND_LOCATION_PERMISSION = 6;

    private final int NOTICE_HEADER = 7;
    private final int NOTICE_MESSAGES = 8;
    private final int NOTICE_SYMPATHY = 9;
    private final int NOTICE_LOOKS = 10;
    private final int NOTICE_NEW_GEO_CHAT = 11;
    private final int NOTICE_NEW_GEO_CHAT_MSG = 12;
    private final int NOTICE_NEW_FACES = 13;
    private final int NOTICE_NEWS = 14;
    private final int DELIVERY_TIME = 15;
    private final int ONLINE_STATUS_HEADER = 16;
    private final int INVISIBLE_MODE = 17;
    private final int STAY_ONLINE = 18;
    private final int UNSUBSCRIBE_PREMIUM_FROM_CC = 19;
    private final int DELETE_ACCOUNT = 20;
    private final int EXIT = 21;

    /**
     * Row types are only compared for equality, so their numeric order does not matter, but each
     * must be unique.
     */
    private final int HEADER_TYPE = 0;
    private final int USER_NAME_TYPE = 1;
    private final int USER_SEX_TYPE = 2;
    private final int USER_BIRTHDAY_TYPE = 3;
    private final int USER_SEND_LOCATION_PERMISSION_TYPE = 4;
    private final int USER_LOCATION_TYPE = 5;
    private final int NOTICE_FULL_TYPE = 6;
    private final int NOTICE_TYPE_PUSH_ONLY = 8;
    private final int NOTICE_TYPE_EMAIL_ONLY = 7;
    private final int DELIVERY_TIME_TYPE = 9;
    private final int INVISIBLE_TYPE = 10;
    private final int STAY_ONLINE_TYPE = 11;
    private final int UNSUBSCRIBE_PREMIUM_FROM_CC_TYPE = 12;
    private final int DELETE_ACCOUNT_TYPE = 13;
    private final int EXIT_TYPE = 14;

    /**
     * Sized by GROUP_COUNT and filled in the constructor.
     */
    private String[] ROW_NAMES = new String[GROUP_COUNT];
    private int[] ROW_TYPES = new int[GROUP_COUNT];

    /**
     * Single-bit masks, one per notice row, are ANDed with the push, sound and email flag fields.
     * A row counts as enabled when all its mask bits are set.
     */
    private final int NOTICE_MESSAGES_MASK = 0x01;
    private final int NOTICE_SYMPATHY_MASK = 0x02;
    private final int NOTICE_LOOKS_MASK = 0x04;
    private final int NOTICE_NEW_GEO_CHAT_MASK = 0x08;
    private final int NOTICE_NEW_GEO_CHAT_MSG_MASK = 0x10;
    private final int NOTICE_NEW_FACES_MASK = 0x01;
    private final int NOTICE_NEWS_MASK = 0x02;

    /**
     * Keeps the application-wide keyboard height only for plausible values: over one fifth of the
     * screen height. On a 1920 px screen the threshold is 384, so 700 is stored while 100 is
     * ignored. Hiding the keyboard only clears the visible flag.
     */
    @Override
    public void onSoftKeyBoardVisibilityChanged(final boolean visible, final int keyboardHeight) {
        isSoftKeyboardVisible = visible;

        if (isSoftKeyboardVisible) {
            currentSoftKeyboardHeight = keyboardHeight;

            if (LPApplication.getInstance().getCurrentKeyboardHeight() != currentSoftKeyboardHeight) {
                int screenHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels);
                if (currentSoftKeyboardHeight > (screenHeight/5)) {
                    LPApplication.getInstance().setCurrentKeyboardHeight(currentSoftKeyboardHeight);
                }
            }
        }
    }

    /**
     * Walks four levels of the DatePicker's children to reach each wheel's text field. It sets the
     * wheel's private paint through reflection and colours that field's text. Any exception, such
     * as a level that is not a ViewGroup or a missing field, ends the walk silently. The only
     * return gives false.
     */
    public static boolean setDatePickerTextColor(DatePicker picker, int color) {
        try {
            // Ищем EditText внутри колёс и красим текст и само колесо
            int datePickerChildCount = picker.getChildCount();
            for(int i=0; i<datePickerChildCount; i++) {
                View datePickerView = picker.getChildAt(i);
                int layoutChildCount = ((ViewGroup) datePickerView).getChildCount();
                for(int j=0; j<layoutChildCount; j++) {
                    View layoutView = ((ViewGroup) datePickerView).getChildAt(j);
                    int numberPickerChildCount = ((ViewGroup) layoutView).getChildCount();
                    for(int k=0; k<numberPickerChildCount; k++) {
                        View child = ((ViewGroup) layoutView).getChildAt(k);
                        int wheelChildCount = ((ViewGroup)child).getChildCount();
                        for(int n=0; n<wheelChildCount; n++) {
                            View wheelView = ((ViewGroup)child).getChildAt(n);
                            if(wheelView instanceof EditText) {
                                Field paintField = child.getClass().getDeclaredField("mSelectorWheelPaint");
                                paintField.setAccessible(true);
                                ((Paint)paintField.get(child)).setColor(color);

                                ((EditText) wheelView).setTextColor(color);
                                child.invalidate();

                                // Stops scanning a wheel once its text field has been coloured.
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
        }

        return false;
    }

    /**
     * Colours the first text child of the picker and its private wheel paint, then returns true.
     * It returns false when there is no text child or when reflection fails on every one.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText) {
                try{
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (Exception e){
                }
            }
        }

        return false;
    }

    /**
     * Before formatting, a stored time whose local value would go past 86400 s is pulled back one
     * day, and that change stays on the user object. With offset 10800 and a start of 79200 s,
     * local time is 90000, so the start becomes -7200 and shows as "01:00". A local value of
     * exactly 86400 is kept and shows "24:00".
     */
    private void setDeliveryTimeTextViewValue(TextView textView) {
        int dateStart = user.pushReceiveStartTime + (int) offsetFromUtc;
        int dateEnd = user.pushReceiveEndTime + (int) offsetFromUtc;
        if (dateStart > 86400) {
            user.pushReceiveStartTime -= 86400;
        }
        if (dateEnd > 86400) {
            user.pushReceiveEndTime -= 86400;
        }

        final long offset = offsetFromUtc * 1000;
        long hoursStart = TimeUnit.MILLISECONDS.toHours(offset + user.pushReceiveStartTime * 1000L);
        long hoursEnd = TimeUnit.MILLISECONDS.toHours(offset + user.pushReceiveEndTime * 1000L);

        // Hours are zero-padded to two digits; 8 and 23 give "08:00 - 23:00".
        textView.setText(String.format("%02d:00", hoursStart) + " - " + String.format("%02d:00", hoursEnd));
    }

    /**
     * Picks the unit word by count. 0 shows the "no" string alone. 1 and 21 take the one-hour
     * string. 2 to 4 and 22 to 24 take the hours string. 5 to 20 take the many-hours string. Any
     * positive count is put in front, so 3 shows "3 " followed by the hours word.
     */
    private void setKeepOnlineTextViewValue(TextView textView) {
        String message = mContext.getResources().getString(R.string.str_btn_like_no);
        if (user.keepOnlineInHours != 1 && user.keepOnlineInHours != 21) {
            if ((user.keepOnlineInHours > 1 && user.keepOnlineInHours < 5) || (user.keepOnlineInHours > 21)) {
                message = mContext.getResources().getString(R.string.str_my_profile_system_hours);
            } else {
                if (user.keepOnlineInHours != 0) {
                    message = mContext.getResources().getString(R.string.str_my_profile_system_hours_many);
                }
            }
        } else {
            message = mContext.getResources().getString(R.string.str_my_profile_system_one_hour);
        }

        textView.setText((user.keepOnlineInHours > 0) ? user.keepOnlineInHours + " " + message : message);
    }

    /**
     * A set sound bit shows the full icon, even without the push bit. The push bit alone shows the
     * partial icon, and neither bit shows the disabled icon.
     */
    private void setPushStatusImage(ImageView pushNotifyPic, int curMask) {
        boolean pushEnabled = (user.pushNotifyFlags & curMask) == curMask;
        boolean soundEnabled = (user.pushSoundFlags & curMask) == curMask;

        pushNotifyPic.setImageResource(pushEnabled || soundEnabled
                ? (soundEnabled ? R.drawable.img_settings_push_enabled_full : R.drawable.img_settings_push_enabled_partially)
                :  R.drawable.img_settings_push_disabled);
    }
}
