/*
 * Persistent entity for the user_block_attr table, keyed by _id: a name/value pair that belongs to
 * a UserBlock. The name, userBlock and mValue fields are the only stored columns, and outDated is
 * kept in memory only.
 */
package ru.zendavex.data.user;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.io.Serializable;

@Table(name = "user_block_attr", id = "_id")
public class UserBlockAttr extends Model implements Serializable {

    @Column(name = "name")
    public String name;

    /**
     * Indexed foreign key to the owning UserBlock. CASCADE asks the database to delete these rows
     * when their UserBlock row is deleted.
     */
    @Column(name = "userBlock", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public UserBlock userBlock;

    @Column(name = "mValue")
    public String mValue;

    public boolean outDated = false;

    public UserBlockAttr(String nameIn, String mValueIn) {
        name = nameIn;
        mValue = mValueIn;
    }

    /**
     * Leaves every column null, so a filler can set them from a cursor row afterwards.
     */
    public UserBlockAttr() {
        super();
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    /**
     * Prints a null name or value as "null", for example "color : null".
     */
    public String toString() {
        return name + " : " + mValue;
    }
}
