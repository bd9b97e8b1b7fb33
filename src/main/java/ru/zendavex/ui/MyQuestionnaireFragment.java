/*
 * Builds the rows of an expandable list that shows the signed-in user's questionnaire answers,
 * together with the adapter behind it. fillGroup walks the named profile blocks in order and skips
 * a fixed set of attribute names. For each remaining attribute it looks up the descriptor in
 * ProfileManager and, by its type, adds one map entry of display rows through addSimpleGroup,
 * addSingleChoiceGroup or addMultiChoiceGroup; blocks other than meet, me and self get a heading
 * entry first. The ordered map then becomes an ExpGroupListAdapter, which is attached to the list
 * view when the fragment's view exists. importantInPerson writes a bitmask built from checked rows
 * back into the user's block and flags the profile as changed.
 */
package ru.zendavex.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import ru.zendavex.adapter.ExpGroupListAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileAttrOptionFields;
import ru.zendavex.data.profile.ProfileAttrOptionSingle;
import ru.zendavex.data.profile.ProfileAttrOptionSingleGender;
import ru.zendavex.data.profile.ProfileAttrOptionsMulti;
import ru.zendavex.data.profile.ProfileAttrString;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;
import ru.zendavex.view.BounceListView;

public class MyQuestionnaireFragment extends BaseFragment
{
    /**
     * The mode constants choose the action bar title in getActionBarTitle; MODE_EDIT_ABOUT is the
     * default held in mode.
     */
    public static final int MODE_EDIT_MEET  = 1;
    public static final int MODE_EDIT_SELF  = 2;
    public static final int MODE_EDIT_ABOUT = 3;
    Bundle params = new Bundle();
    /**
     * Public so other code can set it; hideInput sets it back to 0 while the view exists.
     */
    public int curMinHeight = 0;
    private FragmentActivity mActivity;
    private User user;
    private SharedPreferences preference;
    /**
     * Each key is an attribute descriptor or a synthetic block heading, and each value holds its
     * display rows as a label with a checked flag. LinkedHashMap keeps insertion order, which
     * fixes the on-screen order and lets fillGroup and importantInPerson reach entries by position
     * through keySet().toArray().
     */
    private LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> meet;
    private LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> self;
    private LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> common;
    private ExpGroupListAdapter singleExpandableList;
    private int mode = MODE_EDIT_ABOUT;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        LPApplication.sendGoogleAnalyticsScreenView("MyQuestionaire");
        // Inflating with a null parent means the layout params of the XML root are not resolved
        // against container.
        root = inflater.inflate(R.layout.fragment_my_questionnaire, null);

        mActivity = getActivity();
        // The user is read before fillGroup, which dereferences it for every block lookup.
        user = LPApplication.getInstance().getAccountService().getUser();
        meet = new LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>>();
        // Only the me and type blocks are listed here, so the view built on creation leaves out
        // the meet block that getAdapter includes.
        fillGroup(R.id.meet, meet, new String[]{"me", "type"});

        return root;
    }

    public ExpGroupListAdapter getAdapter()
    {
        // Refreshes the user and builds a new map on each call, so repeated calls never append to
        // old rows. When the view was never created, root is null, no list view is touched and
        // only the adapter is returned.
        user = LPApplication.getInstance().getAccountService().getUser();
        meet = new LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>>();
        return fillGroup(R.id.meet, meet, new String[]{"meet", "me", "type"});
    }

    /**
     * Fills mapMeet with one entry per displayed attribute, plus a heading entry for each block
     * other than meet, me and self. indx is set to the map size after each attribute, so it never
     * runs ahead of the map size.
     */
    private ExpGroupListAdapter fillGroup(int listID, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet, String[] blocksName)
    {
        // Stays null until the view exists; the map and the adapter are built either way.
        BounceListView listView = null;
        if (root != null)
        {
            listView = (BounceListView) root.findViewById(listID);
        }

        int indx = 0;

        for (String blName : blocksName)
        {
            UserBlock block = user.getBlocksMap().get(blName);
            if (block != null)
            {
                // Only these three blocks go without a heading; for example, a type block whose
                // descriptor is known gets a heading entry ahead of its attributes.
                if (!"meet".equals(blName) && !"me".equals(blName) && !"self".equals(blName))
                {
                    ProfileBlock profileBlock1 = ProfileManager.getBlocks().get(block.name);
                    if (profileBlock1 != null)
                    {
                        addGroupName(blName, profileBlock1.getDescription(), mapMeet);
                        indx++;
                    }
                }

                List<UserBlockAttr> attrs = block.getListAttr();
                for (UserBlockAttr attr : attrs)
                {
                    // Attributes with these names are never shown, whatever their block or type,
                    // and continue also skips the indx update below.
                    if ("m_pol".equals(attr.name))
                        continue;
                    if ("m_bage".equals(attr.name))
                        continue;
                    if ("m_tage".equals(attr.name))
                        continue;
                    if ("m_who".equals(attr.name))
                        continue;
                    if ("selfwr".equals(attr.name))
                        continue;
                    if ("weight".equals(attr.name))
                        continue;
                    if ("coloreye".equals(attr.name))
                        continue;
                    if ("head".equals(attr.name))
                        continue;
                    if ("tattoo".equals(attr.name))
                        continue;
                    if ("finpos".equals(attr.name))
                        continue;
                    if ("education".equals(attr.name))
                        continue;
                    if ("activityo".equals(attr.name))
                        continue;


                    if ("habit".equals(attr.name))
                        continue;
                    if ("carexist".equals(attr.name))
                        continue;
                    if ("sport".equals(attr.name))
                        continue;
                    if ("smoke".equals(attr.name))
                        continue;
                    if ("drink".equals(attr.name))
                        continue;


                    if ("height".equals(attr.name))
                        continue;
                    if ("body".equals(attr.name))
                        continue;

                    // importantin_m is hidden when sexId is 1 and importantin_w when sexId is 2,
                    // so for those values only one of the pair shows; any other sexId shows both.
                    if ("importantin_m".equals(attr.name) && user.sexId == 1)
                        continue;
                    if ("importantin_w".equals(attr.name) && user.sexId == 2)
                        continue;

                    // The descriptor is looked up by the block's own name rather than blName; if
                    // either lookup misses, the attribute adds nothing.
                    ProfileBlock profileBlock = ProfileManager.getBlocks().get(block.name);
                    if (profileBlock != null)
                    {
                        ProfileAttrAbstract profileAttrAbstract = profileBlock.getElements().get(attr.name);
                        if (profileAttrAbstract != null)
                        {
                            // Types not listed in this switch add no row, and indx does not
                            // advance for them.
                            switch (profileAttrAbstract.getType())
                            {
                                case STRING:
                                    addSimpleGroup(attr, profileAttrAbstract, 1, mapMeet);
                                    break;
                                case INT:
                                    addSimpleGroup(attr, profileAttrAbstract, 2, mapMeet);
                                    break;
                                case OPTION_SINGLE:
                                    ProfileAttrOptionSingle profileAttrOptionSingle = (ProfileAttrOptionSingle) profileAttrAbstract;
                                    addSingleChoiceGroup(attr, profileAttrOptionSingle, profileAttrOptionSingle.getElements(), profileAttrOptionSingle.isOther(), mapMeet);
                                    break;
                                case OPTION_MULTI:
                                    ProfileAttrOptionsMulti profileAttrOptionMulti = (ProfileAttrOptionsMulti) profileAttrAbstract;
                                    addMultiChoiceGroup(attr, profileAttrOptionMulti, mapMeet);
                                    break;
                                case OPTION_SINGLE_GENDER:
                                    ProfileAttrOptionSingleGender profileAttrOptionSingleGender = (ProfileAttrOptionSingleGender) profileAttrAbstract;
                                    // The male option list is used when the current user's sexId
                                    // is 1, and the female list for any other value.
                                    addSingleChoiceGroup(attr, profileAttrOptionSingleGender, LPApplication.getInstance().getAccountService().getUser().sexId == 1 ? profileAttrOptionSingleGender.getFieldsM() : profileAttrOptionSingleGender.getFieldsW(), profileAttrOptionSingleGender.isOther(), mapMeet);
                                    break;
                            }
                        }
                    }
                    // Example: block me holds a (STRING), weight and b (OPTION_SINGLE). a makes
                    // the size 1 so indx is 1, weight is skipped, and b makes the size 2 so indx
                    // is 2, which marks position 1, b, as last. Block type then adds a heading
                    // (size 3, indx 3) and c (size 4, indx 4), which marks position 3.
                    indx = mapMeet.size();
                }
                // Marks the entry at position indx-1 as the last one in its group. This relies on
                // indx matching the map position, which holds because indx follows the map size.
                if (mapMeet.keySet().size() > 0)
                    ((ProfileAttrAbstract) mapMeet.keySet().toArray()[indx - 1]).setIsLastInGroup(true); // последний флаг устанавливаем

            }
        }
        // The adapter is built even for an empty map, so getAdapter always has one to return; only
        // a non-empty map is attached to the view.
        singleExpandableList = new ExpGroupListAdapter(getActivity(), mapMeet, this);
        if (listView != null)
        {
            if (mapMeet.keySet().size() > 0)
            {
                listView.setFooterDividersEnabled(false);
                listView.setAdapter(singleExpandableList);
                singleExpandableList.notifyDataSetChanged();
                listView.setOnScrollListener(new AbsListView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        // Any state other than 0, which is idle in AbsListView, means a touch
                        // scroll or a fling. The flag is stored on whatever adapter the list holds
                        // at that moment.
                        if (scrollState != 0)
                        {
                            ((ExpGroupListAdapter) (((ExpandableListView) view).getExpandableListAdapter())).isScrolling = true;
                        }
                        else
                        {
                            ((ExpGroupListAdapter) (((ExpandableListView) view).getExpandableListAdapter())).isScrolling = false;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                    }
                });
                listView.setListViewHeightBasedOnChildren(-1);
            }
        }
        return singleExpandableList;
    }

    public void hideInput()
    {
        if (root != null)
        {
            // Only a positive value is reset; zero or a negative value is left as it is.
            if (curMinHeight > 0)
            {
                curMinHeight = 0;
            }
        }
    }

    private void addMultiChoiceGroup(UserBlockAttr item, ProfileAttrOptionsMulti profileAttrMulti, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet)
    {
        // Each option gets one checked flag, read from a bitmask stored in the attribute value.
        ProfileAttrOptionFields[] fields = profileAttrMulti.getFieldsAttr();
        ArrayList<Pair<String, Boolean>> rows = new ArrayList<Pair<String, Boolean>>(fields.length);
        boolean checkedItems[] = new boolean[fields.length];
        int value = 0;
        boolean other = profileAttrMulti.isOther();
        // An empty value leaves the mask at 0, so every option is unchecked; a parse failure has
        // the same effect, because value keeps 0 and the exception is only printed.
        if (item.getValue().length() > 0)
        {
            try
            {
                // With an other option the stored value is JSON whose value field holds the mask;
                // without one, the whole value is the decimal mask.
                if (other)
                {
                    JSONObject jso = new JSONObject(item.getValue());
                    value = jso.getInt("value");
                    String otherValue = jso.get("other").toString().trim();
                }
                else
                {
                    value = Integer.parseInt(item.getValue());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Example: a mask of 5 (binary 101) with option keys 1, 2 and 3 checks keys 1 and 3 and
        // leaves key 2 unchecked.
        for (int i = 0; i < fields.length; i++)
        {
            ProfileAttrOptionFields fieldsAttr = fields[i];

            // each option key is a 1-based bit position in the stored value
            checkedItems[i] = ((1 << (Integer.parseInt(fieldsAttr.key) - 1)) & value) != 0;


            rows.add(new Pair<String, Boolean>(fieldsAttr.value, checkedItems[i]));
        }
        // A descriptor already in the map keeps its position, and these rows take the place of the
        // old ones.
        mapMeet.put(profileAttrMulti, rows);
    }


    /**
     * At most the one option whose key equals the stored value is marked. If anything inside
     * throws, such as malformed JSON, nothing is added for this attribute and the error is only
     * printed.
     */
    private void addSingleChoiceGroup(UserBlockAttr item, ProfileAttrAbstract body, ProfileAttrOptionFields[] fields, boolean other, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet)
    {
        try
        {

            ArrayList<Pair<String, Boolean>> rows = new ArrayList<Pair<String, Boolean>>(fields.length);
            boolean checkedItems[] = new boolean[fields.length];
            String tmpStr = item.getValue();

            if (other)
            {
                // The server sends JSON; a row click stores the plain key, which is used as it is.
                if (tmpStr.startsWith("{"))
                {
                    JSONObject json = new JSONObject(tmpStr);
                    // Example: {"value":"3"} becomes 3, and only the option with key 3 is checked;
                    // a missing value field gives an empty string, which is handled below.
                    tmpStr = json.optString("value").toString();
                }
            }

            if (tmpStr.length() == 0)
            {
                // An empty value becomes 0, so only an option keyed 0, if there is one, is
                // checked.
                tmpStr = "0";
            }

            for (int i = 0; i < fields.length; i++)
            {
                checkedItems[i] = false;
                // Keys are compared as exact strings, so 03 does not match 3.
                if (fields[i].key.equals(tmpStr))
                    checkedItems[i] = true;
                rows.add(new Pair<String, Boolean>(fields[i].value, checkedItems[i]));
            }
            mapMeet.put(body, rows);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void addSimpleGroup(UserBlockAttr item, ProfileAttrAbstract profileAttrAbstract, int type, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet)
    {
        ArrayList<Pair<String, Boolean>> rows = new ArrayList<Pair<String, Boolean>>();
        // Text and number attributes share a single unchecked row that holds the raw stored value.
        rows.add(new Pair<String, Boolean>(item.getValue(), false));
        mapMeet.put(profileAttrAbstract, rows);
    }

    private void addGroupName(String blockName, String blockDescr, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet)
    {
        ArrayList<Pair<String, Boolean>> rows = new ArrayList<Pair<String, Boolean>>();
        rows.add(new Pair<String, Boolean>(blockName, false));
        // Each heading gets a new ProfileAttrString key of kind block that carries the
        // description, while its row keeps the block name.
        mapMeet.put(new ProfileAttrString(blockName, "block", blockDescr, null, null), rows);
    }

    @Override
    public String getActionBarTitle()
    {
        // An empty title is returned when the fragment is detached or when mode is not one of the
        // three constants.
        String header = "";

        if (getActivity() != null)
        {
            if (mode == MODE_EDIT_MEET)
            {
                header = getString(R.string.str_other_user_profile_meet);
            }
            else if (mode == MODE_EDIT_SELF)
            {
                header = getString(R.string.str_other_user_profile_about);
            }
            else if (mode == MODE_EDIT_ABOUT)
            {
                header = getString(R.string.str_other_user_profile_title);
            }
        }

        return header;
    }

    @Override
    public void cleanUp()
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    public void setMode(int mode)
    {

        // Within this class, mode is read only when the title is built.
        this.mode = mode;
    }

    /**
     * Precondition: the first map key must be a ProfileAttrOptionsMulti and each string in
     * important must be a valid row index; otherwise the cast or the list access throws.
     */
    private void importantInPerson(LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet, List<String> important)
    {
        User user = LPApplication.getInstance().getAccountService().getUser();

        Object[] objs =   mapMeet.keySet().toArray();
        ProfileAttrOptionsMulti OptionsMulti  = (ProfileAttrOptionsMulti)objs[0];
        for(int i = 0; i< important.size(); i++) {
            // Rows are only ever set to checked here and never cleared, so flags that are already
            // true stay true.
            ArrayList<Pair<String, Boolean>> arrList = (ArrayList<Pair<String, Boolean>>) mapMeet.values().toArray()[0];
            Pair<String, Boolean> str1 = arrList.get(Integer.parseInt(important.get(i)));
            arrList.set(Integer.parseInt(important.get(i)), new Pair<String, Boolean>(str1.first, true));
        }


        ProfileAttrOptionFields[] fields = OptionsMulti.getFieldsAttr();
        int value = 0;
        // Rebuilds the mask from every row; for example, rows 0 and 2 checked with keys 1, 2 and 3
        // give 1 + 4 = 5.
        for (int i = 0; i < fields.length; i++) {
            boolean select = mapMeet.get(OptionsMulti).get(i).second;
            if(select){
                value = value + (1 << (Integer.parseInt(OptionsMulti.getFieldsAttr()[i].key) - 1));
            }
        }

        // The stored value and both change flags are updated only when the user's block already
        // has this attribute.
        if(user.getBlocksMap().get(OptionsMulti.parentBlockName).getAttribut(OptionsMulti.name)!=null) {
            user.getBlocksMap().get(OptionsMulti.parentBlockName).getAttribut(OptionsMulti.name).setValue(String.valueOf(value));
            LPApplication.getInstance().setProfileIsChanged(true);
            user.getBlocksMap().get(OptionsMulti.parentBlockName).setChanged(true);
        }
    }

    private void fillGroupImportantIn(String blockName, String fieldName, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet, boolean disabled)
    {
        // The descriptor always comes from the me block. The four listed types all take the
        // multi-option path, and other types add nothing.
        ProfileAttrAbstract profileAttrAbstract = ProfileManager.getBlocks().get("me").getElements().get(fieldName);
        switch (profileAttrAbstract.getType())
        {
            case STRING:
            case INT:
            case OPTION_SINGLE_GENDER:
            case OPTION_MULTI:
                ProfileAttrOptionsMulti profileAttrOptionMulti = (ProfileAttrOptionsMulti) profileAttrAbstract;
                addMultiChoiceGroupImportantIn(profileAttrOptionMulti, mapMeet);
                break;
        }
    }

    private void addMultiChoiceGroupImportantIn(ProfileAttrOptionsMulti profileAttrMulti, LinkedHashMap<ProfileAttrAbstract, ArrayList<Pair<String, Boolean>>> mapMeet)
    {

        ProfileAttrOptionFields[] fields = profileAttrMulti.getFieldsAttr();
        ArrayList<Pair<String, Boolean>> rows = new ArrayList<Pair<String, Boolean>>(fields.length);
        boolean checkedItems[] = new boolean[fields.length];
        // value stays 0, so every option row starts unchecked.
        int value = 0;
        for (int i = 0; i < fields.length; i++)
        {
            ProfileAttrOptionFields fieldsAttr = fields[i];
            checkedItems[i] = ((1 << (Integer.parseInt(fieldsAttr.key) - 1)) & value) != 0;
            rows.add(new Pair<String, Boolean>(fieldsAttr.value, checkedItems[i]));
        }

        mapMeet.put(profileAttrMulti, rows);

    }

}
