/*
 * Single-choice attribute with two option lists, one chosen by the user's sex id. The stored value
 * is otherwise handled as in the plain single-choice type: a bare key, or, when the other flag is
 * set, JSON holding the key in "value" and free text in "other". Display conversion picks the
 * list, maps the key and appends any free text; URL conversion emits the key and an
 * attribute-named "o" parameter.
 */
package ru.zendavex.data.profile;

import java.net.URLEncoder;

import org.json.JSONObject;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public class ProfileAttrOptionSingleGender extends ProfileAttrAbstract {
    private static final String TAG = ProfileAttrOptionSingleGender.class.getSimpleName();

    private ProfileAttrOptionFields[] mFieldsMAttr;
    private ProfileAttrOptionFields[] mFieldsWAttr;
    private int mOther = 0;

    public ProfileAttrOptionSingleGender(String parentBlockName, String name, String description,
                                         String icon, String format) {
        super(parentBlockName, name, description, icon, format);
    }

    @Override
    public EProfileType getType() {
        return EProfileType.OPTION_SINGLE_GENDER;
    }

    public void putFieldsM(ProfileAttrOptionFields[] fieldsMAttr) {
        this.mFieldsMAttr = fieldsMAttr;
    }

    public void putFieldsW(ProfileAttrOptionFields[] fieldsWAttr) {
        this.mFieldsWAttr = fieldsWAttr;
    }

    public void setOther(int value) {
        mOther = value;
    }

    public boolean isOther() {
        return (mOther == 1);
    }

    public ProfileAttrOptionFields[] getFieldsM() {
        return mFieldsMAttr;
    }

    public ProfileAttrOptionFields[] getFieldsW() {
        return mFieldsWAttr;
    }

    @Override
    public String convertValueToString(AbstractUser user, UserBlockAttr attr) {
        // A sexId of 1 selects the list set by putFieldsM; 0, 2 or any other value selects the
        // list set by putFieldsW.
        ProfileAttrOptionFields[] fieldsAttr = (1 == user.sexId) ? mFieldsMAttr : mFieldsWAttr;
        String value = (attr.getValue() == null) ? "" : attr.getValue();
        String other = "";

        // Any nonzero flag triggers JSON decoding; on failure the raw value stays as the key and
        // other stays empty.
        if (mOther != 0) {
            try {
                JSONObject jsonObject = new JSONObject(attr.getValue());
                value = jsonObject.get("value").toString();
                other = jsonObject.get("other").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the matched text, followed by ", " and the free text when there is any; with no
        // match only the free text is returned, or "" if there is none.
        for (ProfileAttrOptionFields fieldsAttr1 : fieldsAttr) {
            if (value.equals(fieldsAttr1.key)) {
                if (other != null && other.length() > 0)
                    return fieldsAttr1.value + ", " + other;
                else
                    return fieldsAttr1.value;
            }
        }

        return other;
    }

    /**
     * Differs from the plain single-choice type: when the flag is 1, the "&<name>o=" part is
     * always appended even with no free text, so name "h" and {"value":"2"} give "2&ho=". A null
     * value is replaced by "" first, so the fallback never sees null.
     */
    @Override
    public String convertValueToUrl(AbstractUser user, UserBlockAttr attr) {
        String s = "";
        String value = (attr != null && attr.getValue() != null) ? attr.getValue() : s;
        String other = "";

        if (mOther == 1 && value.length() > 0) {
            StringBuilder sb = new StringBuilder(256);
            try {
                JSONObject jsonObject = new JSONObject(value);
                String optionValue = jsonObject.get("value").toString();
                sb.append((optionValue == null || optionValue.length() == 0) ? "0" : optionValue);

                other = jsonObject.optString("other");
                sb.append("&");
                sb.append(name);
                sb.append("o=");
                sb.append((other == null || other.length() == 0) ? s : URLEncoder.encode(other));

                return sb.toString();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        return (value.length() == 0) ? "0" : URLEncoder.encode(value);
    }
}
