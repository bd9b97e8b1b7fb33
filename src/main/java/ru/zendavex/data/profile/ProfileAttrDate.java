/*
 * Date attribute whose display text and URL value are both the stored value exactly as held, with
 * no date formatting and no URL encoding; the format string is stored but not used here.
 */
package ru.zendavex.data.profile;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public class ProfileAttrDate extends ProfileAttrAbstract{

    public ProfileAttrDate(String parentBlockName, String name, String description, String icon, String format) {
        super(parentBlockName, name, description, icon, format);
    }

    @Override
    public EProfileType getType() {
        return EProfileType.DATE;
    }
    
    @Override
    public String convertValueToString(AbstractUser user, UserBlockAttr attr) {
        return attr.getValue();
    }
    
    @Override
    public String convertValueToUrl(AbstractUser user, UserBlockAttr attr) {
        return attr.getValue();
    }
}
