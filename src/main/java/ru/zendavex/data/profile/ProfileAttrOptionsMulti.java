/*
 * Multi-choice attribute whose stored value is a bit mask: the option with key k is selected when
 * bit k-1 is set, so keys must be integer strings starting at 1. With the other flag set, the
 * value may instead be JSON holding the mask in "value" and free text in "other". Display
 * conversion lists the selected option texts, then the free text, joined by ", "; URL conversion
 * emits "on" followed by one "&<name><key>=on" for each selected option.
 */
package ru.zendavex.data.profile;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public class ProfileAttrOptionsMulti extends ProfileAttrAbstract {
	private static final String TAG = ProfileAttrOptionsMulti.class.getSimpleName();
	
    private ProfileAttrOptionFields[] mFieldsAttr;
    private int mOther = 0;

    public ProfileAttrOptionsMulti(String parentBlockName, String name, String description, String icon, String format) {
        super(parentBlockName, name, description, icon, format);
    }

    public void putElements(ProfileAttrOptionFields[] fieldsAttr) {
        mFieldsAttr = fieldsAttr;
    }

    public ProfileAttrOptionFields[] getFieldsAttr() {
        return mFieldsAttr;
    }

    public void setOther(int value) {
        this.mOther = value;
    }

    public int getOther() {
        return  mOther;
    }

    public boolean isOther() {
        return (mOther==1);
    }
    
    @Override
    public EProfileType getType() {
        return EProfileType.OPTION_MULTI;
    }

    /**
     * With keys "1", "2" and "3" and a stored value of 5 (binary 101), the result is the texts of
     * options 1 and 3 joined by ", "; free text "x" is then appended as ", x".
     */
    @Override
    public String convertValueToString(AbstractUser user, UserBlockAttr attr) {
        Integer value = 0;
        String other = "";
        StringBuilder sb;
        boolean isFirst = true;

        try {
            if (mOther != 0) {
                // A stored value that is not JSON falls back to parsing it as a plain integer
                // mask, so plain integer values still work with the flag on.
                try {
                    JSONObject jsonObject = new JSONObject(attr.getValue());
                    value = jsonObject.optInt("value");
                    other = jsonObject.optString("other").trim();
                } catch (JSONException e) {
                	value = (attr.getValue() != null && attr.getValue().length() > 0) ? Integer.parseInt(attr.getValue()) : 0;
                	other = "";
                }
            } else {
            	value = (attr.getValue() != null && attr.getValue().length() > 0) ? Integer.parseInt(attr.getValue()) : 0;
        		other = "";
            }

            sb = new StringBuilder();

            for (ProfileAttrOptionFields fieldsAttr : mFieldsAttr) {
                if ((value & (1 << (Integer.parseInt(fieldsAttr.key) - 1))) != 0) {
                    if (!isFirst) {
                        sb.append(", ");
                    }
                    sb.append(fieldsAttr.value);
                    isFirst = false;
                }
            }

            if (other != null && other.length() > 0) {
                if (!isFirst) {
                    sb.append(", ");
                }
                sb.append(other);
            }

            return sb.toString();
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
        
        return other;
    }

    /**
     * With name "s", mask 6 and keys "1" to "3", the result is "on&s2=on&s3=on"; with the flag at
     * 1 and free text "a b" it adds "&so=a+b".
     */
    @Override
    public String convertValueToUrl(AbstractUser user, UserBlockAttr attr) {
        Integer field_value = 0;

        try {
            String other = null;
            if (this.mOther != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(attr.getValue());
                    // getInt throws when "value" is missing or not numeric; the fallback then
                    // parses the whole text as an int, and if that also fails the method returns
                    // "".
                    field_value = jsonObject.getInt("value");
                    other = jsonObject.optString("other").trim();
                } catch (JSONException e) {
                    e.printStackTrace();
                    field_value = (attr != null && attr.getValue() != null && attr.getValue().length() > 0) ? Integer.parseInt(attr.getValue()) : 0;
                }
            } else {
                field_value = (attr != null && attr.getValue() != null && attr.getValue().length() > 0) ? Integer.parseInt(attr.getValue()) : 0;
            }

            Integer field;
            StringBuilder sb = new StringBuilder(128);
            sb.append("on");
            for (ProfileAttrOptionFields fieldsAttr : mFieldsAttr) {
                field = Integer.parseInt(fieldsAttr.key);
                if ((field_value & (1 << (field - 1))) != 0) {
                    sb.append("&");
                    sb.append(name);
                    sb.append(field);
                    sb.append("=on");
                }
            }

            // When the flag is exactly 1, the extra parameter is always added, empty when there is
            // no free text.
            if (mOther == 1) {
                sb.append("&");
                sb.append(name);
                sb.append("o=");
                sb.append((other == null || other.length() == 0) ? "" : URLEncoder.encode(other));
            }

            return sb.toString();
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return "";
    }
}
