/*
 * Backs an expandable list that edits the signed-in user's profile: each group key is a profile
 * attribute, and each child is a (label, selected) pair listing its choices. Groups render as
 * hidden block headers, as free-text rows with an EditText (module "self" or STRING type), or as
 * expandable rows whose children hold a number picker, single-choice highlights or checkboxes.
 * Every edit writes straight into the matching UserBlock attribute of the user from
 * LPApplication's account service, marks the profile and the block changed, and usually calls
 * notifyDataSetChanged to rebuild rows from the stored values. Keyboard events arrive through
 * SoftKeyboardUtil into onSoftKeyBoardVisibilityChanged, and the listeners share
 * isSoftKeyboardVisible, isScrolling and lastFocusedTextView.
 */
package ru.zendavex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sirenapp.app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.profile.EProfileType;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileAttrInt;
import ru.zendavex.data.profile.ProfileAttrOptionSingle;
import ru.zendavex.data.profile.ProfileAttrOptionSingleGender;
import ru.zendavex.data.profile.ProfileAttrOptionsMulti;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;
import ru.zendavex.ui.MyQuestionnaireFragment;
import ru.zendavex.utill.SoftKeyboardUtil;

/**
 * Implements the keyboard listener so the constructor can register this adapter itself for show
 * and hide events.
 */
public class ExpGroupListAdapter extends BaseExpandableListAdapter implements SoftKeyboardUtil.OnSoftKeyBoardHideListener {
    /**
     * Anonymous listeners and runnables use this field because inside them "this" refers to the
     * listener, not the adapter.
     */
    private ExpGroupListAdapter  thisAdapter = this;
    /**
     * Keys and values are read by position through keySet().toArray() and values().toArray(); both
     * iterate a LinkedHashMap in insertion order, so index i of each refers to the same group. The
     * adapter keeps the caller's map and replaces pairs in its lists in place.
     */
    private LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mGroups;
    /**
     * Set false when an expanded group is drawn or a plain row is touched, and set to the last
     * reported state by the keyboard callback; the click handler forces the keyboard open only
     * while this is false.
     */
    public boolean isSoftKeyboardVisible = false;
    /**
     * Last keyboard height reported by SoftKeyboardUtil, kept even when it is too small to be
     * stored in LPApplication.
     */
    public int     currentSoftKeyboardHeight = 0;
    private Context mContext;
    private MyQuestionnaireFragment parentFragment = null;
    /**
     * Set true by the click and focus handlers once a measured offset is non-zero; while true they
     * skip updating the fragment's curMinHeight.
     */
    public boolean isScrolling = false;

    /**
     * The context is cast to Activity here and in several listeners, so it must be an Activity or
     * the cast throws.
     */
    public ExpGroupListAdapter(Context context, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> groups, MyQuestionnaireFragment parentFragment) {
        mContext = context;
        mGroups = groups;
        this.parentFragment = parentFragment;

        SoftKeyboardUtil.observeSoftKeyBoard((Activity) context, this);
    }

    @Override
	public int getGroupCount() {
        // Counts every group, hidden block headers included.
        return mGroups.size();
    }

    @Override
	public int getChildrenCount(int groupPosition) {
        // Groups whose attribute name is "block" or "self" report no children, so expanding them
        // shows nothing; any other group reports the size of the list stored at the same position.
        boolean isBlock = ((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).name.equals("block");
        boolean isSelf = ((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).name.equals("self");

		return (isBlock || isSelf) ? 0 : ((ArrayList<Pair<String, Boolean>>) mGroups.values().toArray()[groupPosition]).size();
	}

    @Override
	public Object getGroup(int groupPosition) {
        // Returns the profile attribute key itself, not its option list.
        return mGroups.keySet().toArray()[groupPosition];
    }

    @Override
	public Object getChild(int groupPosition, int childPosition) {
        // Returns the (label, selected) pair; childPosition must be within that group's list.
        return ((ArrayList<Pair<String, Boolean>>) mGroups.values().toArray()[groupPosition]).get(childPosition);
    }

    @Override
	public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
	public long getChildId(int groupPosition, int childPosition) {
        // Only the position inside the group is returned, so children of different groups share
        // the same ids.
        return childPosition;
    }

    @Override
	public boolean hasStableIds() {
        return true;
    }

    /**
     * Group position of the editable field that last gained focus; set to -1 whenever the keyboard
     * is hidden by this adapter, and starts at 0.
     */
    int lastFocusedTextView = 0;
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View currentView, final ViewGroup parent) {
        // The attribute name picks the header case, and parentBlockName (module) picks the user
        // block to read and write.
        final String name = ((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).name;
        final String module = ((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).parentBlockName;

        // Row kinds are tested in order: a "block" name wins, then module "self", then STRING
        // type, so a STRING attribute inside the "self" module is treated as a self row.
        final boolean isBlock = name.equals("block");
        final boolean isSelf = !isBlock && module.equals("self");
        final boolean isStringType = !isSelf && !isBlock && ((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).getType().equals(EProfileType.STRING);
        final boolean isMeet = !isBlock && module.equals("meet");
        final boolean isPerList = ((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).isLastInGroup;

        // A fresh view is inflated on every call and currentView is ignored, so listeners attached
        // below never carry over from an earlier group.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = null;
        if (isBlock) {
            convertView = inflater.inflate(R.layout.view_expandable_list_group_header, null);
            // The header is kept in the list but hidden; its text is still set further down.
            convertView.setVisibility(View.GONE);
        }
        else if (isSelf)
        {
            convertView = inflater.inflate(R.layout.view_expandable_list_group_self, null);
        }
        else if (isStringType)
        {
            convertView = inflater.inflate(R.layout.view_expandable_list_group_string_type, null);
        }

        else {
            convertView = inflater.inflate(R.layout.view_expandable_list_group, null);
        }

        if (isBlock) {
            // Consuming every touch keeps the hidden header from reacting to taps.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        // Drawing any expanded non-self group closes the keyboard and clears the focus index; this
        // also runs on each rebuild caused by notifyDataSetChanged while such a group stays open.
        if (isExpanded && !isSelf) {
            isSoftKeyboardVisible = false;
            LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);
            lastFocusedTextView = -1;
        }

        if (!isBlock) {
            TextView textView = null;
            // Self rows use their own title view id; all other non-header rows use text_group.
            if (isSelf) {
                textView = (TextView) convertView.findViewById(R.id.text_group_self);
                textView.setText(((ProfileAttrAbstract) mGroups.keySet().toArray()[groupPosition]).description);
            } else {
                ((TextView) convertView.findViewById(R.id.text_group)).setText(((ProfileAttrAbstract) mGroups.keySet().toArray()[groupPosition]).description);
            }

            // Reads the stored value through user, then the block named by module, then the
            // attribute named by name; the module must exist in the user's block map.
            User user = LPApplication.getInstance().getAccountService().getUser();
            UserBlock userBlock = user.getBlocksMap().get(module);
            UserBlockAttr pa = userBlock.getAttribut(name);
            String value = ((ProfileAttrAbstract) mGroups.keySet().toArray()[groupPosition]).convertValueToString(user, pa);

            // Plain rows collapse their keyboard as soon as they are touched
            if (!isSelf && !isStringType) {
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Acts only on ACTION_UP and returns false, so the list still receives the
                        // touch and expands or collapses the group.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            isSoftKeyboardVisible = false;
                            LPApplication.getInstance().hideSoftKeyboard((Activity) mContext, 0);
                            lastFocusedTextView = -1;
                        }
                        return false;
                    }
                });
            }

            boolean isEmptyValue = false;
            // An empty value or the "not set" text counts as empty and is replaced by the "set
            // value" prompt.
            if (value.length() == 0 || value.equals(mContext.getResources().getString(R.string.str_not_set_value))) {
                value = mContext.getResources().getString(R.string.str_set_value);
                isEmptyValue = true;
            }
            TextView profileAttrTextView = (TextView) convertView.findViewById(R.id.view_user_profile_attribut_value);
            // Editable rows show an empty field instead of the prompt, while plain rows display
            // the prompt text.
            if (isSelf || isStringType) {
                if (!isEmptyValue) {
                    profileAttrTextView.setText(value);
                }
                else {
                    profileAttrTextView.setText("");
                }
            }
            else {
                profileAttrTextView.setText(value);
            }

            //изображение индикатора Expandable родительского пункта списка - развернут (свернут)
            if (!isSelf && !isStringType) {
                // The indicator image mirrors isExpanded for rows that can expand.
                ImageView imageView = (ImageView) convertView.findViewById(R.id.group_indicator);
                imageView.setImageResource(isExpanded ? R.drawable.img_group_indicator_expanded : R.drawable.img_group_indicator);
            }

        }
        else {
            ((TextView)convertView.findViewById(R.id.block_name)).setText(((ProfileAttrAbstract)mGroups.keySet().toArray()[groupPosition]).description);
        }

        if ((isSelf || isStringType) && lastFocusedTextView == groupPosition) {
            EditText focusedEditText = (EditText) convertView.findViewById(R.id.view_user_profile_attribut_value);
        }

        // Tapping an editable row opens the keyboard if it is not already shown, measures where
        // the row sits against the area above the keyboard, and then focuses the row's EditText.
        if (isSelf || isStringType) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    //нажата строка заполнения о себе
                    if (!isSoftKeyboardVisible) {
                        LPApplication.getInstance().showSoftKeyboard(mContext, InputMethodManager.SHOW_FORCED, 0);
                    }

                    View aboutView = view;
                    aboutView.setSelected(false);
                    int[] location = new int[2];
                    aboutView.getLocationOnScreen(location);
                    // Visible bottom = screen height minus the stored keyboard height plus the
                    // status bar height; with 1920, 800 and 60 it is 1180.
                    int displayHeight = mContext.getResources().getDisplayMetrics().heightPixels - LPApplication.getInstance().getCurrentKeyboardHeight() + LPApplication.getStatusBarHeight((Activity) mContext);
                    int top = location[1];
                    int dh = 0;
                    // When the list can no longer scroll down and no scroll is marked yet, the
                    // fragment's curMinHeight is set to the keyboard height; the SDK check picks
                    // View.canScrollVertically or the ViewCompat helper.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !parent.canScrollVertically(1) ||
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewCompat.canScrollVertically(parent, 1))) &&
                            !isScrolling) {
                        if (displayHeight < top) {
                            // Row top below the visible bottom gives a positive offset: top 1300,
                            // bottom 1180 and height 100 give 1300 - 1180 + 100 = 220.
                            dh = (top - displayHeight + aboutView.getHeight()) * 1;
                        }
                        else{
                            // Otherwise the offset is negative: top 900 gives -(1180 - 900 - 100)
                            // = -180.
                            dh = (displayHeight - top - aboutView.getHeight()) * -1;
                        }
                        parentFragment.curMinHeight = LPApplication.getInstance().getCurrentKeyboardHeight();
                    }
                    else {
                        if (displayHeight < top) {
                            dh = (top - displayHeight + aboutView.getHeight()) * 1;
                        }
                        else{
                            dh = (displayHeight - top - aboutView.getHeight()) * -1;
                        }
                    }

                    // Only a row whose bottom edge lands exactly on the visible bottom gives 0 and
                    // leaves isScrolling false.
                    if (dh != 0 && !isScrolling) {
                        isScrolling = true;
                    }

                    ((EditText)aboutView.findViewById(R.id.view_user_profile_attribut_value)).requestFocus();
                }
                });
        }

        //Слушатель фокуса текущего поля редактирования.
        if (isSelf || isStringType) {
            ((EditText) convertView.findViewById(R.id.view_user_profile_attribut_value)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Runs the same measurement as the row click when the field gains focus, using the
                // EditText's parent as the row, and records this group as the last focused one.
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        lastFocusedTextView = groupPosition;
                        View aboutView = (View) view.getParent();
                        int[] location = new int[2];
                        aboutView.getLocationOnScreen(location);
                        aboutView.setSelected(false);
                        // Same visible-bottom formula as the click handler: screen height minus
                        // keyboard height plus status bar height.
                        int displayHeight = mContext.getResources().getDisplayMetrics().heightPixels - LPApplication.getInstance().getCurrentKeyboardHeight() + LPApplication.getStatusBarHeight((Activity) mContext);
                        int top = location[1];
                        int dh = 0;
                        // As in the click handler, curMinHeight is updated only when the list
                        // cannot scroll further down and isScrolling is still false.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !parent.canScrollVertically(1) ||
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewCompat.canScrollVertically(parent, 1)) &&
                                !isScrolling) {
                            if (displayHeight < top) {
                                dh = (top - displayHeight + aboutView.getHeight()) * 1;
                            } else {
                                dh = (displayHeight - top - aboutView.getHeight()) * -1;
                            }
                            parentFragment.curMinHeight = LPApplication.getInstance().getCurrentKeyboardHeight();
                        } else {
                            if (displayHeight < top) {
                                dh = (top - displayHeight + aboutView.getHeight()) * 1;
                            } else {
                                dh = (displayHeight - top - aboutView.getHeight()) * -1;
                            }
                        }
                        // A non-zero offset marks scrolling so the next handler skips the
                        // curMinHeight update.
                        if (dh != 0 && !isScrolling) {
                            isScrolling = true;
                        }
                    }
                }
            });

            ((EditText)convertView.findViewById(R.id.view_user_profile_attribut_value)).setOnKeyListener(new View.OnKeyListener() {
                // Every key event reaching the field, not only Enter, marks the profile changed.
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        int[] location = new int[2];
                        ((View)view.getParent()).getLocationOnScreen(location);
                        int displayHeight = mContext.getResources().getDisplayMetrics().heightPixels - LPApplication.getInstance().getCurrentKeyboardHeight() - LPApplication.getStatusBarHeight((Activity) mContext) - ((int) ((EditText)view).getTextSize() * 2);
                        int top = location[1] + view.getHeight();

                        top = top < location[1] ? location[1] : top;
                        int h = view.getHeight();
                    }

                    LPApplication.getInstance().setProfileIsChanged(true);
                    // Returning false leaves the key to the EditText, so typing and Enter behave
                    // as usual.
                    return false;
                }
            });

            ((EditText)convertView.findViewById(R.id.view_user_profile_attribut_value)).addTextChangedListener(
                    new TextWatcher() {
                        // Each text change writes the whole current text into the attribute, so
                        // the stored value follows every keystroke.
                        @Override
                        public void afterTextChanged(Editable s) {} @Override
                        public void beforeTextChanged(
                                CharSequence s, int start,
                                int count, int after) {
                        } @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            User user = LPApplication.getInstance().getAccountService().getUser();
                            // The attribute is looked up again by the captured group position each
                            // time the text changes.
                            ProfileAttrAbstract pa = (ProfileAttrAbstract) mGroups.keySet().toArray()[groupPosition];

                            UserBlock userBlock = user.getBlocksMap().get(pa.parentBlockName);
                            userBlock.getAttribut(pa.name).setValue(s.toString());
                            LPApplication.getInstance().setProfileIsChanged(true);
                            // Both the application-wide flag and the block's own flag are raised,
                            // matching the other edit paths.
                            userBlock.setChanged(true);
                        }
                    }
            );
        }

        return convertView;
    }

    @Override
	public View getChildView(final int grpPos, final int chlPos, boolean isLastChild, View convertView, final ViewGroup parent) {
        // Child views are recycled when convertView is a ViewGroup, so every listener and
        // visibility below is set again on each bind.
        ViewGroup currentView = getViewGroup(convertView, parent);
        final TextView textView = (TextView)currentView.findViewById(R.id.text_child);

        final CheckBox checkBox = (CheckBox)currentView.findViewById(R.id.check_box);
        final ViewGroup entryData = (ViewGroup)currentView.findViewById(R.id.entry_data);
        final NumberPicker numberPicker = (NumberPicker)currentView.findViewById(R.id.int_picker);
        final boolean isLast = isLastChild;
        // The last child shows the thin divider and the bold top and bottom lines; every other
        // child hides all four, and the bold middle line is always hidden.
        if (isLast) {
            currentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.divider_bold_top).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.divider_bold_middle).setVisibility(View.GONE);
            currentView.findViewById(R.id.divider_bold_bottom).setVisibility(View.VISIBLE);
        }
        else {
            currentView.findViewById(R.id.divider).setVisibility(View.GONE);
            currentView.findViewById(R.id.divider_bold_top).setVisibility(View.GONE);
            currentView.findViewById(R.id.divider_bold_middle).setVisibility(View.GONE);
            currentView.findViewById(R.id.divider_bold_bottom).setVisibility(View.GONE);
        }

        currentView.setClickable(true);
        // A tap anywhere on the row is forwarded to the checkbox only when it is visible, which is
        // the multi-choice case, and always closes the keyboard.
        currentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //если кликнули не только по чек-боксу, то эмулируем клик по нему
                if (checkBox.getVisibility() != View.GONE) {
                    checkBox.performClick();
                }

                LPApplication.getInstance().hideSoftKeyboard((Activity) mContext,0);
            }
        });

        // The label is the first element of this child's pair.
        textView.setText(((Pair<String, Boolean>)((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).first);

        int normalBgColorResId = R.color.color_dark_background;
        // INT shows only the picker; the two single-choice types use a highlighted background;
        // multi-choice shows a checkbox; DATE and STRING show only the label.
        switch (((ProfileAttrAbstract)mGroups.keySet().toArray()[grpPos]).getType()) {
            case INT:
                textView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                numberPicker.setVisibility(View.VISIBLE);

                // Reads the stored number through the same user, block and attribute chain used
                // for group rows.
                User user = LPApplication.getInstance().getAccountService().getUser();

                ProfileAttrInt profileAttr = (ProfileAttrInt) mGroups.keySet().toArray()[grpPos];
                UserBlock userBlock = user.getBlocksMap().get(profileAttr.parentBlockName);
                UserBlockAttr pa = userBlock.getAttribut(profileAttr.name);
                String value = profileAttr.convertValueToString(user, pa);

                // The picker range comes from the attribute's min and max.
                numberPicker.setMaxValue(profileAttr.max);
                numberPicker.setMinValue(profileAttr.min);
                // Blocks focus on the picker's inner text field, so the value is changed by
                // scrolling the wheel rather than by typing.
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // An empty value or "0" counts as unset and is shown as the minimum, for example
                // min 18 gives 18.
                if (value.length() == 0 || value.equals("0")) {
                    value = String.valueOf(profileAttr.min);
                }

                // If parsing fails the picker falls back to the minimum.
                int currentNumber = profileAttr.min;
                try {
                    currentNumber = Integer.parseInt(value);
                }
                catch (Exception ex) {

                }
                numberPicker.setValue(currentNumber);
                numberPicker.setWrapSelectorWheel(false);

                // Recolors the wheel and its text through reflection; a false result is ignored.
                setNumberPickerTextColor(numberPicker, LPApplication.getInstance().getResources().getColor(R.color.color_selector));

                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int i, int j) {
                        // i is the old value and j the new one; the listener ignores calls where
                        // they are equal.
                        if (i != j) {
                            User user = LPApplication.getInstance().getAccountService().getUser();
                            ProfileAttrInt profileAttr = (ProfileAttrInt)(mGroups.keySet().toArray()[grpPos]);
                            // the lower age bound may not exceed the upper one and vice versa
                            try {
                                // For example, with m_tage stored as "40", scrolling m_bage to 45
                                // stores 40; the picker shows 45 until a rebuild reads the stored
                                // value again. If either stored value does not parse, no clamp is
                                // applied.
                                if (profileAttr.name.equals("m_bage")) {
                                    int max = Integer.parseInt(((UserBlock)user.getBlocksMap().get(profileAttr.parentBlockName)).getAttribut("m_tage").getValue());
                                    if (j > max) {
                                        j = max;
                                    }
                                }
                                if (profileAttr.name.equals("m_tage")) {
                                    int min = Integer.parseInt(((UserBlock)user.getBlocksMap().get(profileAttr.parentBlockName)).getAttribut("m_bage").getValue());
                                    if (j < min) {
                                        j = min;
                                    }
                                }

                            }
                            catch (Exception ex) {

                            }
                            // The value actually stored is captured for the delayed check.
                            final int n = j;
                            ((UserBlock)user.getBlocksMap().get(profileAttr.parentBlockName)).getAttribut(profileAttr.name).setValue(String.valueOf(j));

                            // A newer scroll within 500 ms overwrites the stored value, so this
                            // runnable finds a mismatch and does nothing; only the last value in a
                            // burst rebuilds the list and marks the profile changed.
                            numberPicker.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (String.valueOf(n).equals(((UserBlock)user.getBlocksMap().get(profileAttr.parentBlockName)).getAttribut(profileAttr.name).getValue())) {
                                        thisAdapter.notifyDataSetChanged();
                                        LPApplication.getInstance().setProfileIsChanged(true);
                                        ((UserBlock)user.getBlocksMap().get(profileAttr.parentBlockName)).setChanged(true);
                                    }
                                }
                            }, 500);
                        }
                    }
                });

                // On ACTION_MOVE the parent list is told not to intercept and the event goes
                // straight to the picker, so dragging turns the wheel instead of scrolling the
                // list; all other actions return false for default handling.
                numberPicker.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            if (view.getParent() != null) {
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            view.onTouchEvent(motionEvent);
                            return true;
                        }
                    return false;
                    }
                });

                break;
            // Single choice with a gender-dependent key table; the selected row gets the selector
            // color as background.
            case OPTION_SINGLE_GENDER:
                textView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                numberPicker.setVisibility(View.GONE);
                final boolean isSelected4 = ((Pair<String, Boolean>)((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).second;
                normalBgColorResId = isSelected4 ? R.color.color_selector : normalBgColorResId;
                entryData.setBackgroundColor(LPApplication.getInstance().getResources().getColor(normalBgColorResId));
                // The tag, stored under the row's own id as key, records 1 or 0 for whether this
                // child was selected when bound.
                entryData.setTag(entryData.getId(), new Integer(isSelected4 ? 1 : 0));
                entryData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Clears every option of the group, then sets the tapped one to the
                        // opposite of its bound state, so tapping a selected row leaves none
                        // selected.
                        for (int i = 0; i < ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).size(); i++) {
                            //устанавливаем второе значение пары в false, чтоб выполнить однокликовость
                            ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).set(i, new Pair<String, Boolean>(((Pair<String, Boolean>)((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).get(i)).first, false));
                        }
                        // A bound state of 1 gives false and 0 gives true.
                        Boolean val = ((Integer)arg0.getTag(entryData.getId())) == 1 ? false : true;
                        ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).set(chlPos, new Pair<String,Boolean>(((Pair<String,Boolean>)((ArrayList<Pair<String,Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).first, val));

                        User user = LPApplication.getInstance().getAccountService().getUser();

                        ProfileAttrOptionSingleGender psa = (ProfileAttrOptionSingleGender)(mGroups.keySet().toArray()[grpPos]);
                        // The stored key comes from the male or female field list, chosen by sexId
                        // == 1, and chlPos must be a valid index into that list; a cleared row
                        // stores 0, the value that selects none.
                        int data = !val ? 0 : Integer.parseInt((user.sexId == 1 ? ((ProfileAttrOptionSingleGender)psa).getFieldsM()[chlPos].key : ((ProfileAttrOptionSingleGender)psa).getFieldsW()[chlPos].key));
                        ((UserBlock)user.getBlocksMap().get(psa.parentBlockName)).getAttribut(psa.name).setValue(String.valueOf(data));
                        // The rebuild redraws every highlight from the updated pairs.
                        thisAdapter.notifyDataSetChanged();
                        LPApplication.getInstance().setProfileIsChanged(true);
                        ((UserBlock)user.getBlocksMap().get(psa.parentBlockName)).setChanged(true);
                    }
                });
                break;
            // Plain single choice: unlike the gender case, taps act only when the row was not
            // selected at bind time, so once an option is chosen one always stays chosen.
            case OPTION_SINGLE:
                textView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                numberPicker.setVisibility(View.GONE);
                final boolean isSelected3 = ((Pair<String, Boolean>)((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).second;
                normalBgColorResId = isSelected3 ? R.color.color_selector : normalBgColorResId;
                entryData.setBackgroundColor(LPApplication.getInstance().getResources().getColor(normalBgColorResId));
                entryData.setTag(entryData.getId(), new Integer(isSelected3 ? 1 : 0));
                entryData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!isSelected3)
                        {
                            for (int i = 0; i < ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).size(); i++) {
                                //устанавливаем второе значение пары в false, чтоб выполнить однокликовость
                                ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).set(i, new Pair<String, Boolean>(((Pair<String, Boolean>)((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).get(i)).first, false));
                            }
                            // Since the row was unselected at bind time, its tag is 0 and val is
                            // always true here.
                            Boolean val = ((Integer)arg0.getTag(entryData.getId())) == 1 ? false : true;
                            ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).set(chlPos, new Pair<String,Boolean>(((Pair<String,Boolean>)((ArrayList<Pair<String,Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).first, val));

                            User user = LPApplication.getInstance().getAccountService().getUser();
                            ProfileAttrOptionSingle psa = (ProfileAttrOptionSingle)(mGroups.keySet().toArray()[grpPos]);
                            // The stored value is the key of the element at this child's position,
                            // parsed and written back as a decimal string; the element array and
                            // the pair list must share order.
                            int n_ugo = Integer.parseInt(psa.getElements()[chlPos].key);
                            ((UserBlock)user.getBlocksMap().get(psa.parentBlockName)).getAttribut(psa.name).setValue(String.valueOf(n_ugo));
                            thisAdapter.notifyDataSetChanged();
                            LPApplication.getInstance().setProfileIsChanged(true);
                            ((UserBlock)user.getBlocksMap().get(psa.parentBlockName)).setChanged(true);
                        }
                    }
                });
                break;
            // Multi-choice: the checkbox shows the pair's flag, and each click rebuilds the stored
            // mask from all flags.
            case OPTION_MULTI:
                checkBox.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                numberPicker.setVisibility(View.GONE);
                Boolean isSelected2 = ((Pair<String, Boolean>)((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).second;
                checkBox.setChecked(isSelected2.booleanValue());
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The checkbox has already toggled when its click listener runs, so
                        // isChecked is the new state.
                        boolean isChecked = ((CheckBox)arg0).isChecked();

                        ((ArrayList<Pair<String, Boolean>>)mGroups.values().toArray()[grpPos]).set(chlPos, new Pair<String,Boolean>(((Pair<String,Boolean>)((ArrayList<Pair<String,Boolean>>)mGroups.values().toArray()[grpPos]).get(chlPos)).first, isChecked));

                        User user = LPApplication.getInstance().getAccountService().getUser();
                        ProfileAttrOptionsMulti psa = (ProfileAttrOptionsMulti)(mGroups.keySet().toArray()[grpPos]);

                        // checked options are stored as a bit mask, bit (key - 1) per option
                        int data = 0;
                        // Walks the option fields and the group's pairs by the same index, so the
                        // pair list must be in field order and at least as long as the field
                        // array.
                        int qty = psa.getFieldsAttr().length;
                        for (int i = 0; i < qty; i++) {
                            Boolean flag = mGroups.get(psa).get(i).second;
                            if (flag) {
                                // Option key k sets bit k - 1: checked keys "1" and "3" give 1 + 4
                                // = 5. Java masks int shifts to five bits, so a key of 33 would
                                // set bit 0 again because 1 << 32 equals 1.
                                int n_uma = Integer.valueOf(Integer.valueOf(Integer.parseInt(psa.getFieldsAttr()[i].key)) - 1);
                                data += 1 << n_uma;
                            }
                        }
                        ((UserBlock)user.getBlocksMap().get(psa.parentBlockName)).getAttribut(psa.name).setValue(String.valueOf(data));
                        // Rebuilds the rows after the new mask is stored.
                        thisAdapter.notifyDataSetChanged();
                        LPApplication.getInstance().setProfileIsChanged(true);
                        ((UserBlock)user.getBlocksMap().get(psa.parentBlockName)).setChanged(true);

                    }
                });
                break;

            // Date and string children only show their label; the row click still closes the
            // keyboard.
            case DATE:
            case STRING:
                textView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                numberPicker.setVisibility(View.GONE);
                break;
        }

        return currentView;

	}

    /**
     * Reuses the recycled view when it is a ViewGroup, otherwise inflates the child layout with no
     * parent attached.
     */
    public ViewGroup getViewGroup(View view, ViewGroup parent) {
        if (view instanceof ViewGroup)
            return (ViewGroup)view;
        else
            return (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.view_expandable_list_child, null);
    }

    @Override
	public boolean isChildSelectable(int arg0, int arg1) {
        // Every child reports as selectable, so the list's child click handling applies to all
        // rows.
        return true;
    }

    /**
     * Called through SoftKeyboardUtil with the keyboard state and height.
     */
    @Override
    public void onSoftKeyBoardVisibilityChanged(boolean opened, int currentSoftKeyboardHeight) {
        //grabbing the keyboard's height behavior
        if (opened) {
            this.currentSoftKeyboardHeight = currentSoftKeyboardHeight;
            // A new height is stored in LPApplication only when it exceeds a fifth of the screen:
            // on a 1920 px screen the limit is 384, so 300 is ignored and 800 is stored.
            if (LPApplication.getInstance().getCurrentKeyboardHeight() != this.currentSoftKeyboardHeight) {
                int displayHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                if (this.currentSoftKeyboardHeight > displayHeight / 5) {
                    LPApplication.getInstance().setCurrentKeyboardHeight(this.currentSoftKeyboardHeight);
                }
            }
        }

        // Only the change from visible to hidden asks the fragment to hide input and rebuilds the
        // rows; repeated hide reports do nothing.
        if (!opened && isSoftKeyboardVisible != opened) {
            parentFragment.hideInput();
            thisAdapter.notifyDataSetChanged();
        }

        // The flag always ends equal to the latest report, which the next call compares against.
        isSoftKeyboardVisible = opened;
    }

    /**
     * Finds the first EditText child, then reads the private mSelectorWheelPaint field of the
     * picker's runtime class through reflection to recolor the wheel and the child text. Returns
     * true on success and false when no EditText child exists or any reflection step throws;
     * getDeclaredField searches only that exact class.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Invalidates so the wheel is redrawn with the new paint color.
                    numberPicker.invalidate();
                    return true;
                }
                catch(Exception e){}
            }
        }
        return false;
    }
}
