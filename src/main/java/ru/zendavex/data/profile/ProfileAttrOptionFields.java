/*
 * One choice of an option attribute: the key that is stored and the text shown for it.
 */
package ru.zendavex.data.profile;

public class ProfileAttrOptionFields {
    public final String key;
    public final String value;

    public ProfileAttrOptionFields(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
