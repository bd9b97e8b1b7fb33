/*
 * Base class for profile attribute descriptors: a final block name, name, description, icon and
 * format, plus a changeable last-in-group flag. Each subclass reports its EProfileType and turns a
 * user's stored attribute value into display text and into a URL parameter value.
 */
package ru.zendavex.data.profile;

import java.io.Serializable;

import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.UserBlockAttr;

public abstract class ProfileAttrAbstract implements  Serializable {
    public final String icon;
    public final String name;
    public final String description;
    public final String format;
    public final String parentBlockName;
    /**
     * Starts false in the constructor and changes only through setIsLastInGroup or direct
     * assignment.
     */
    public boolean isLastInGroup;

    public ProfileAttrAbstract(String parentBlockName, String name, String description, String icon, String format) {
        this.parentBlockName = parentBlockName;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.format = format;
        this.isLastInGroup = false;
    }

    public void setIsLastInGroup(boolean isLastInGroup) {
        this.isLastInGroup = isLastInGroup;
    }

    public abstract  EProfileType getType();
    public abstract String convertValueToString(AbstractUser user, UserBlockAttr attr);
    public abstract String convertValueToUrl(AbstractUser user, UserBlockAttr attr);

    @Override
    public String toString() {
        return name + " : " + description;
    }
}
