/*
 * ActiveAndroid model for a row of the "photo" table, whose primary key column is "_id" while the
 * id field is a separate "id" column. Each photo refers to an Album, and its image size variants
 * are derived from mUrl.
 */
package ru.zendavex.data;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.io.Serializable;

import ru.zendavex.app.LPApplication;

@Table(id = "_id", name = "photo")
public class Photo extends Model implements Serializable {

    @Column(name = "id")
    public int id;

    @Column(name = "name")
    public String name;

    /**
     * Indexed foreign key; with CASCADE, deleting the referenced album row deletes its photo rows.
     */
    @Column(name = "album", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public Album album;

    @Column(name = "intim")
    public int intim;

    @Column(name = "mUrl")
    public String mUrl;

    public boolean outDated = false;  // устарела или нет

    /**
     * Holds one of the PHOTO_STATE_* codes below.
     */
    @Column(name = "state")
    public int state;

    public static final int PHOTO_STATE_NORMAL_AND_VISIBLE = 0;  // нормальная и видимая
    public static final int PHOTO_STATE_UNDER_MODERATION = 1;    // на модерации
    public static final int PHOTO_STATE_HIDDEN = 2;              // скрытая


    /**
     * Returns "" when mUrl is null or empty. Otherwise it passes mUrl to
     * LPApplication.replaceFromEnd with "@" and a size tag: "m_" here and "b_" in getImage640x480.
     */
    public String getImage100x100() {
        return (mUrl != null && mUrl.length() > 0 ? LPApplication.replaceFromEnd(mUrl, "@", "m_") : "");
    }

    public String getImage640x480() {
        return (mUrl != null && mUrl.length() > 0 ? LPApplication.replaceFromEnd(mUrl, "@", "b_") : "");
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Photo getPhoto() { return this; }
}
