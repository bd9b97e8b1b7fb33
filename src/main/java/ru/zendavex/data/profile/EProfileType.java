/*
 * Kinds of profile attribute, each paired with the lowercase code string that equal() compares
 * against exactly.
 */
package ru.zendavex.data.profile;

import java.io.Serializable;

public enum EProfileType implements Serializable{
    INT("int"),
    STRING("string"),
	DATE("date"),
    OPTION_SINGLE("option"),
    OPTION_SINGLE_GENDER("option_g"),
    OPTION_MULTI("set");
    
    public final String name;

    EProfileType(String s) {
        this.name = s;
    }

    public boolean equal(String otherName) {
        return name.equals(otherName);
    }
}
