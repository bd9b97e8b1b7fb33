/*
 * Builds the profile structure from the account service's initProfile response and publishes it as
 * a static map of blocks. initProfileStructure walks the JSON blocks array and hands each block to
 * initAndAddBlock, which turns every entity into a typed attribute chosen by its type string and
 * reads option lists through initOptionsElement. Parsing fills a local map that replaces the
 * shared one in a single assignment, only when no JSONException interrupts it.
 */
package ru.zendavex.data.profile;

import android.util.Log;

import com.sirenapp.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;

public class ProfileManager {

    private final static String TAG = "ProfileManager";

    /**
     * Block name to block, in server order; initProfileStructure replaces the whole map rather
     * than changing it in place.
     */
    private static Map<String, ProfileBlock> mapBlocks = new LinkedHashMap<>();

    private ProfileManager(){}

    public static Map<String, ProfileBlock> getBlocks(){
        return mapBlocks;
    }

    public static synchronized LPResponse initProfileStructure(){
        // Built separately, so a parse error leaves the previous structure untouched.
        Map<String, ProfileBlock> localMapBlocks = new LinkedHashMap<>();
        LPResponse response = LPApplication.getInstance().getAccountService().initProfile();
        try {
            // When the response is not ok nothing is parsed, yet the empty local map still
            // replaces the current one at the assignment below.
            if(response.ok){
                JSONArray jsBlocks = response.jsResponse.optJSONArray("blocks");
                if(jsBlocks != null){
                    JSONObject jsBlock;
                    for(int i = 0; i < jsBlocks.length(); i++){
                        // getJSONObject throws JSONException for an entry that is not an object,
                        // which aborts the whole parse through the catch below.
                        jsBlock = jsBlocks.getJSONObject(i);
                        if(jsBlock != null){
                            Log.v("TEST", "PROFILE:blockname:"+jsBlock.optString("name"));
                            initAndAddBlock(localMapBlocks, jsBlock, new ProfileBlock(jsBlock.optString("name")));
                        }
                    }
                }
            }
            mapBlocks = localMapBlocks;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the caller gets a new response built from -1, the generic
            // unknown-error text and the raw server text, and mapBlocks keeps its old content.
            return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_unknown), response.strServerResponse);
        }
        return response;
    }

    /**
     * Fills block from jsBlock and adds it to bocks under its name. A block without an entities
     * array returns early and is never added, and a later block with a repeated name replaces the
     * earlier one.
     */
    private static void initAndAddBlock(Map<String, ProfileBlock> bocks, JSONObject jsBlock, ProfileBlock block) throws JSONException {
        block.setDescription(jsBlock.optString("desc"));
        block.setIcon(jsBlock.optString("icon"));
        block.setChapterHeader(jsBlock.optString("chapter"));

        JSONArray jsEntities = jsBlock.optJSONArray("entities");
        int count;
        if (jsEntities == null) {
            return;
        } else {
            count = jsEntities.length();
        }
        JSONObject jsAttr;
        ProfileAttrAbstract attr;
        String type;
        String desc;
        int min;
        int max;
        String format;
        String dataclass;
        String icon;
        String name;
        for (int i = 0; i < count; i++) {
            attr = null;
            jsAttr = jsEntities.getJSONObject(i);
            if (jsAttr != null) {
                // A missing key, type or desc defaults to an empty string.
                name = jsAttr.optString("key", "");
                type = jsAttr.optString("type", "");
                desc = jsAttr.optString("desc", "");
                //эти атрибуты пропускаются
                if("slang".equals(name) || "flang".equals(name) || "cohabit".equals(name))
                    continue;
                // -1 marks an absent bound, and format stays null when it is absent.
                min = jsAttr.optInt("min", -1);
                max = jsAttr.optInt("max", -1);
                format = jsAttr.optString("format", null);
                // Attributes in the meet and self blocks get an empty icon; in other blocks a
                // missing icon falls back to misc.
                if(block.name.equals("meet") || block.name.equals("self"))
                    icon = "";
                else
                    icon = jsAttr.optString("icon", "misc");

                dataclass =  jsAttr.optString("dataclass", "");
                Log.v("TEST", "PROFILE:name:" + name + " type:" + type + " description:" + desc);

                // A type that matches no branch leaves attr null, and putElement then drops it.
                if (EProfileType.INT.equal(type)){
                    attr = new ProfileAttrInt(block.name, name, desc, icon, format, min, max);
                }
                else if (EProfileType.STRING.equal(type))
                    attr = new ProfileAttrString(block.name, name, desc, icon, format);
                else if (EProfileType.DATE.equal(type)){
                    attr = new ProfileAttrDate(block.name, name, desc, icon, format);
                } else if (EProfileType.OPTION_SINGLE.equal(type)){
                    attr = new ProfileAttrOptionSingle(block.name, name, desc, icon, format);
                    ((ProfileAttrOptionSingle)attr).putElements(initOptionsElement(jsAttr.getJSONArray("fields")));
                    // optInt without a default gives 0 when other is absent.
                    int other = jsAttr.optInt("other");
                    ((ProfileAttrOptionSingle)attr).setOther(other);

                } else if (EProfileType.OPTION_SINGLE_GENDER.equal(type)){
                    // Both fields_m and fields_w are required; getJSONArray throws when either is
                    // missing, which fails the entire profile parse.
                    attr = new ProfileAttrOptionSingleGender(block.name, name, desc, icon, format);
                    ((ProfileAttrOptionSingleGender)attr).putFieldsM(initOptionsElement(jsAttr.getJSONArray("fields_m")));
                    ((ProfileAttrOptionSingleGender)attr).putFieldsW(initOptionsElement(jsAttr.getJSONArray("fields_w")));
                    int other = jsAttr.optInt("other");
                    ((ProfileAttrOptionSingleGender)attr).setOther(other);

                } else if (EProfileType.OPTION_MULTI.equal(type)){
                    attr = new ProfileAttrOptionsMulti(block.name, name, desc, icon, format);
                    ((ProfileAttrOptionsMulti)attr).putElements(initOptionsElement(jsAttr.getJSONArray("fields")));
                    int other = jsAttr.optInt("other");
                    ((ProfileAttrOptionsMulti)attr).setOther(other);

                }
                block.putElement(attr);
            }
        }
        // Reached only when the block has an entities array, even if every entity was skipped or
        // dropped.
        bocks.put(block.name, block);
    }

    /**
     * Converts each option object into a field. value is required, and getString throws when it is
     * absent. A missing text falls back to the localized not-set string.
     */
    private static ProfileAttrOptionFields[] initOptionsElement(JSONArray jsFields) throws JSONException {
        int iN = jsFields.length();
        ProfileAttrOptionFields[] fields = new ProfileAttrOptionFields[iN];
        JSONObject jsField;
        for(int i = 0; i < iN; i++){
            jsField = jsFields.getJSONObject(i);
            fields[i] = new ProfileAttrOptionFields(jsField.getString("value"), jsField.optString("text",  LPApplication.getInstance().getString(R.string.str_not_set_value)));
            Log.v("TEST", "PROFILE:val:" + fields[i].key + " text:" + fields[i].value);
        }

        return fields;
    }
}
