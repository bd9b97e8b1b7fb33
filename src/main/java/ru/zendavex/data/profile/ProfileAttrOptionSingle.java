/*
 * Single-choice attribute whose stored value is an option key, matched against the array set by
 * putElements. When the other flag is set, the stored value is a JSON object whose "value" holds
 * the key and whose "other" holds free text. Display conversion maps the key to its text and
 * appends that free text; URL conversion emits the key and, when free text exists, an extra
 * parameter named after the attribute with an "o" suffix.
 */
package ru.zendavex.data.profile;

import java.net.URLEncoder;

import org.json.JSONObject;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public class ProfileAttrOptionSingle extends ProfileAttrAbstract {
    @SuppressWarnings("unused")
	private static final String TAG = ProfileAttrOptionSingle.class.getSimpleName();

    private ProfileAttrOptionFields[] mFieldsAttr;
    /**
     * 0 means plain keys; display decoding treats any nonzero value as JSON, while URL encoding
     * does so only for exactly 1.
     */
    private int mOther = 0;

    public ProfileAttrOptionSingle(String parentBlockName, String name, String description, String icon, String format) {
        super(parentBlockName, name, description, icon, format);
    }

    @Override
    public EProfileType getType() {
        return EProfileType.OPTION_SINGLE;
    }

    public void putElements(ProfileAttrOptionFields[] fieldsAttr) {
        this.mFieldsAttr = fieldsAttr;
    }

    public ProfileAttrOptionFields[] getElements() {
        return mFieldsAttr;
    }

    public int getOther() {
        return mOther;
    }

    public boolean isOther() {
        return (mOther==1);
    }

    public void setOther(int value) {
        this.mOther = value;
    }

    @Override
    public String convertValueToString(AbstractUser user, UserBlockAttr attr) {
        String value = (attr.getValue() == null) ? "" : attr.getValue();
        String other = "";

        // If parsing fails, value keeps the raw text and other stays empty, so a plain key still
        // displays; if only "other" is missing, get throws after value is set, so the key still
        // resolves with no extra text.
        if (mOther != 0) {
            try {
                JSONObject jsonObject = new JSONObject(attr.getValue());
                value = jsonObject.get("value").toString();
                other = jsonObject.get("other").toString();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < mFieldsAttr.length; i++) {
            if (value.equals(mFieldsAttr[i].key)) {
                if (other != null && other.length() > 0)
                    return mFieldsAttr[i].value + ", " + other;
                else
                    return mFieldsAttr[i].value;
            }
        }

        return other;
    }

    @Override
    public String convertValueToUrl(AbstractUser user, UserBlockAttr attr) {
        String s = "";
        String value = (attr != null) ? attr.getValue() : s;
        String optionValue = null;
        String other = "";

        // With name "a" and stored {"value":"3","other":"b c"} the result is "3&ao=b+c"; an empty
        // "value" becomes "0". Any parse failure falls through to encoding the whole raw string.
        if (mOther == 1 && value != null && value.length() > 0) {
            StringBuilder sb = new StringBuilder(256);
            try {
                if (value.length() > 0) {
                    JSONObject jsonObject = new JSONObject(value);
                    optionValue = jsonObject.get("value").toString();
                    other = jsonObject.optString("other");
                }

                sb.append((optionValue == null || optionValue.length() == 0) ? "0" : optionValue);
                if (other != null && other.length() > 0) {
                    sb.append("&");
                    sb.append(name);
                    sb.append("o=");
                    sb.append(URLEncoder.encode(other));
                }
                return sb.toString();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        // A null or empty value becomes "0"; otherwise the entire value is URL-encoded.
        return ((value==null) || (value.length()==0)) ? "0" : URLEncoder.encode(value);
    }
}
