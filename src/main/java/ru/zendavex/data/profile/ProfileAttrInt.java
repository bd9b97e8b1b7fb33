/*
 * Integer attribute with an allowed range that defaults to 18..99; its display text is the raw
 * stored value.
 */
package ru.zendavex.data.profile;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public class ProfileAttrInt extends ProfileAttrAbstract {

    public int min = 18, max = 99;

    public ProfileAttrInt(String parentBlockName, String name, String description, String icon, String format) {
        super(parentBlockName, name, description, icon, format);
    }

    /**
     * -1 means keep the default, so min -1 and max 50 give the range 18..50.
     */
    public ProfileAttrInt(String parentBlockName, String name, String description, String icon,
                          String format, int min, int max) {
        super(parentBlockName, name, description, icon, format);
        if (min != -1)
            this.min = min;
        if (max != -1)
            this.max = max;
    }

    @Override
    public EProfileType getType() {
        return EProfileType.INT;
    }

    @Override
    public String convertValueToString(AbstractUser user, UserBlockAttr attr) {
        return attr.getValue();
    }

    /**
     * A null attr, a null value or a whitespace-only value all give "0"; otherwise the value is
     * returned untrimmed and not URL-encoded, so " 25 " stays " 25 ".
     */
    @Override
    public String convertValueToUrl(AbstractUser user, UserBlockAttr attr) {
    	// обязательно возвращаем хоть что ни будь
        return (attr != null && attr.getValue() != null && attr.getValue().trim().length() > 0) ? attr.getValue() : "0";
    }
}
