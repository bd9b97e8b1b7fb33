/*
 * Serializable city record with a fixed id, plus a name and region id that can be changed.
 * toString returns the name, which stays null when the id-only constructor is used and no name is
 * set.
 */
package ru.zendavex.data.location;

import java.io.Serializable;

public class City implements Serializable {
    public final int id;
    private String mName;
    
    private int mRegionId;

    public City(int id) {
        this.id = id;
    }

    public City(int id, String name) {
        this.id = id;
        this.mName = name;
    }

     public int getRegionId() {
        return mRegionId;
    }

    public void setRegionId(int regionId) {
        this.mRegionId = regionId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
