/*
 * ActiveAndroid model for the "album" table. It holds album metadata, links to an owning User or
 * OtherUser, and an in-memory list of photos. init fills the fields from a JSON object and merges
 * its photo array through initPhotos, which flags every photo missing from the new data as
 * outDated. saveAlbum then saves the album row, deletes the flagged photos and saves new ones, so
 * it should follow a merge. photos and outDated have no @Column, so they are not part of the album
 * row; initORMData reloads photos from the Photo table.
 */
package ru.zendavex.data;

import android.util.Log;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;

@Table(id = "_id", name = "album")
@SuppressWarnings("ALL")
public class Album extends Model implements Serializable {
    @Column(name = "id")
    public int id;
    @Column(name = "isSystem")
    public boolean isSystem;
    @Column (name = "name")
    public String name;
    @Column (name = "isMain")
    public boolean isMain;
    /**
     * Has no column, so it is never saved.
     */
    public boolean outDated = false;
    @Column (name = "type")
    public int type;
    @Column (name = "intim")
    public int intim;
    @Column (name = "cover")
    public String cover;
    @Column (name = "cover_id")
    public int cover_id;
    @Column (name = "locked")
    public int locked;
    /**
     * Has no column. It is filled by initPhotos or initORMData.
     */
    public List<Photo> photos = new ArrayList<>();

    /**
     * With CASCADE, deleting the referenced user row also deletes this album row.
     */
    @Column(name = "user", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    @Column(name = "passCRC")
    public String passCRC;

    @Column(name = "otherUser", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public OtherUser otherUser;

    @Column(name = "sys")
    public int systemAlbumType;

    public Album() {
        super();
    }

    /**
     * Besides isMain, this constructor sets a fixed default name.
     */
    public Album(boolean isMain) {
        super();

        this.isMain = isMain;
        this.name = "Только Я";
    }

    public Album(boolean isSystem, int id) {
        super();

        this.isMain = false;
        this.isSystem = isSystem;
        this.id = id;
    }

    public void initORMData() {
        // Loads the Photo rows whose "album" column points to this album. A null or empty result
        // leaves the current list untouched.
        List<Photo> albumPhotos = getMany(Photo.class, "album");
        if((albumPhotos != null) && (albumPhotos.size() > 0))
        {
            photos = albumPhotos;
        }
    }

    public boolean isLocked() {
        // Only the value 1 counts as locked; 0, 2 or any other value returns false.
        return (locked == 1);
    }

    public void init(JSONObject jsAlbum)
    {
        Log.d("TEST", "jsAlbum = " + jsAlbum.toString());
        // Missing fields fall back as follows: id 0, name keeps its current value, intim and
        // locked 0, cover "", cover_id -1, sys 0.
        id = jsAlbum.optInt("id",0);
        name = jsAlbum.optString("name",name);

        intim = jsAlbum.optInt("intim");
        locked = jsAlbum.optInt("locked",0);

        cover = jsAlbum.optString("cover", "");
        cover_id = jsAlbum.optInt("cover_id", -1);

        systemAlbumType = jsAlbum.optInt("sys", 0);

        JSONArray jsPhotos = jsAlbum.optJSONArray("foto");

        // если нет "foto", берём "photos"
        if (jsPhotos == null) {
            jsPhotos = jsAlbum.optJSONArray("photos");
        }

        initPhotos(jsPhotos);
    }

    public void initPhotos(JSONArray jsPhotos) {
        // A null array returns before any photo is flagged, so the next saveAlbum deletes nothing.
        if (jsPhotos == null) return;

        // Every photo starts flagged; only those matched by id below are cleared, and the rest are
        // removed by saveAlbum.
        for (Photo photo : photos) {
            photo.outDated = true;
        }

        for (int i = 0, len  = jsPhotos.length(); i < len ; ++i) {
            JSONObject object = jsPhotos.optJSONObject(i);

            if (object != null) {
                // A missing id reads as 0. Example: with photos 5 and 7 held and JSON ids [7, 9],
                // photo 7 is updated in place, 9 is appended and 5 stays outDated.
                int jsPhotoId = object.optInt("id", 0);
                Photo photo = new Photo();
                boolean created = false;
                for (Photo p : photos) {
                    if (p.id == jsPhotoId)
                    {
                        photo = p;
                        created = true;
                        break;
                    }
                }

                // The fresh Photo is added only when no held photo had the same id; otherwise it
                // is discarded and the match is updated.
                if (!created) {
                    photos.add(photo);
                }

                photo.id = object.optInt("id");
                photo.intim =  object.optInt("intim");
                // Without a name, the default is built from the entry's position i in the array.
                photo.name = object.optString("name", "Фотография №" + i);
                photo.state = object.optInt("state", 0);
                photo.outDated = false;
                photo.setUrl(object.optString("url"));
            }
        }
    }

    public void saveAlbum()
    {
        // The album is saved first so that new photos below can reference a saved row.
        save();
        // Flagged photos are collected first, because removing from photos while iterating it
        // would throw ConcurrentModificationException.
        ArrayList<Photo> deleteList = new ArrayList<>();

        for (Photo photo : photos) {
            if (photo.outDated) {
                deleteList.add(photo);
            }
        }

        for (Photo ph : deleteList) {
            new Delete().from(Photo.class)
                    .where("_id = ?",ph.getId()).execute();
            photos.remove(ph);
        }

        for (Photo photo : photos) {
            // Only photos with no database id yet are saved. Photos that already have a row but
            // were changed by initPhotos are not saved here.
            if (photo.getId() == null) {
                photo.album = this;
                photo.save();
            }
        }
    }

    public Photo getPhotoById(int id) {
        for (Photo photo : photos) {
            if (photo.id == id) {
                return photo;
            }
        }

        // Returns null when no photo has this id.
        return null;
    }

    /**
     * Удаление фотографии с заданным идентификатором.
     * @param id ИД фотки.
     */
    public void deletePhotoById(int id) {
        // Only the first photo with this id is removed, and only from the in-memory list; no
        // database row is deleted here.
        int foundPhotoIndex = -1;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).id == id) {
                foundPhotoIndex = i;
                break;
            }
        }
        if (foundPhotoIndex >= 0) {
            photos.remove(foundPhotoIndex);
            // For a non-main album, deleting its cover photo also resets cover_id to -1 and cover
            // to empty; the main album keeps both.
            if (!isMain && id == cover_id) {
                cover_id = -1;
                cover = "";
            }
        }
    }
}
