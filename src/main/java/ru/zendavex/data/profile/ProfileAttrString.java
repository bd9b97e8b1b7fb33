/*
 * Free-text attribute: the display text is the stored value as is, and the URL value is its
 * URL-encoded form.
 */
package ru.zendavex.data.profile;

import java.net.URLEncoder;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public class ProfileAttrString extends ProfileAttrAbstract {

    public ProfileAttrString(String parentBlockName, String name, String description, String icon, String format) {
        super(parentBlockName, name, description, icon, format);
    }

    @Override
    public EProfileType getType() {
        return EProfileType.STRING;
    }

    @Override
    public String convertValueToString(AbstractUser user, UserBlockAttr attr) {
        return attr.getValue();
    }

    /**
     * A null attr, a null value or a whitespace-only value give "", unlike the int type's "0"; a
     * non-blank value is encoded untrimmed, so " a b" becomes "+a+b".
     */
    @Override
    public String convertValueToUrl(AbstractUser user, UserBlockAttr attr) {
        return (attr!=null && attr.getValue()!=null && attr.getValue().trim().length() > 0) ? URLEncoder.encode(attr.getValue()) : "";
    }
}
