/*
 * Serializable region record with a fixed id, a name that starts empty, and a country id that is a
 * plain int defaulting to 0 and set separately; toString returns the name, and nothing here ties
 * the country id to a Country object.
 */
package ru.zendavex.data.location;

import java.io.Serializable;

public class Region implements Serializable {
    public final int id;
    private String mName = "";
    
    private int mCountryId;

    public Region(int id) {
        this.id = id;
    }

    public Region(int id, String name) {
        this.id = id;
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String region) {
        this.mName = region;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        this.mCountryId = countryId;
    }

    @Override
    public String toString() {
        return mName;
    }
}
