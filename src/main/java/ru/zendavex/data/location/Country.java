/*
 * Serializable country record with a fixed id and a changeable name that starts as an empty string
 * rather than null; toString returns that name.
 */
package ru.zendavex.data.location;

import java.io.Serializable;

public class Country implements Serializable {
    public final int id;
    private String mName = "";

    public Country(int id) {
        this.id = id;
    }

    public Country(int id, String mName) {
        this.id = id;
        this.mName = mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
 
    public String getName() {
        return mName;
    }
    
    @Override
    public String toString() {
        return mName;
    }
}
