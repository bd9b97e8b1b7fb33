/*
 * Holds a user profile that is filled from server JSON, kept in SQLite through the Model ORM, and
 * read back for display. updateUserData copies a response into the column fields, merges each
 * block's profile attributes against the block layout from ProfileManager, and then reads the main
 * album; initAllAlbums and initCurrentAlbum update the other albums. Entries the server no longer
 * sends are only flagged outDated. saveUser later deletes those rows and saves the rest, attaching
 * each album, block and attribute to this user. initORMData rebuilds albums and blocks from the
 * database.
 */
package ru.zendavex.data.user;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.query.Delete;
import com.sirenapp.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Album;
import ru.zendavex.data.Interest.Interest;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.utill.DateParser;

public abstract class AbstractUser extends Model implements Serializable {


    private static final String TAG = "AbstractUser";
    // гендер
    public static final int SEX_MAN = 1;
    /**
     * sexId holds one of these codes once data is loaded; -1 is its value before any load.
     */
    public static final int SEX_WOMAN = 2;

    @Column(name = "nick")
    public String nick;
    @Column(name = "avatarURL")
    public String avatarURL = null;
    @Column(name = "avatarPhotoIndex")
    public int avatarPhotoId = 0; // ID аватарки. НЕ сам номер
    @Column(name = "name")
    public String name = null;
    /**
     * Stays -1 until data is loaded. getAge() does not read this field; it computes the years from
     * birth instead.
     */
    @Column(name = "age")
    public int age = -1;

    /**
     * Not a column; getLocationName overwrites it on every call.
     */
    public String locationName = "";
    @Column(name = "countryId")
    public int countryId = 0;
    @Column(name = "regionId")
    public int regionId = 0;
    @Column(name = "cityId")
    public int cityId = 0;

    /**
     * The three place names default to "" rather than null, and getLocationName checks for both
     * null and empty.
     */
    @Column(name = "countryName")
    public String countryName = "";
    @Column(name = "regionName")
    public String regionName = "";
    @Column(name = "cityName")
    public String cityName = "";

    @Column(name = "sexId")
    public int sexId = -1;
    @Column(name = "isStar")
    public boolean isStar = false;

    @Column(name = "lastvisit")
    public long lastvisit = 0;
    @Column(name = "intim")
    public int intim = 0;
    @Column(name = "orientId")
    public int orientId = -1;

    @Column(name = "distance")
    public long distance = 0;

    /**
     * -1 before loading. updateUserData sets it from "own_like", where a missing key gives 0.
     */
    @Column(name = "likes")
    public int likes = -1;

    @Column(name = "birth")
    public String birth = "";

    @Column(name = "status")
    public String status = "";
    @Column(name = "isVideoCallRecieveEnabled")
    public boolean isVideoCallRecieveEnabled = false;
    /**
     * Not stored in the database; updateUserData fills it from the "translation" key.
     */
    public String streamChannelId = null;

    /**
     * The stored status may contain HTML. It is trimmed and parsed into styled text, and a null
     * status gives an empty Spanned.
     */
    public Spanned getStatus() {
        if (status != null) return Html.fromHtml(status.trim());
        return Html.fromHtml("");
    }

    /**
     * Precondition: status must be non-null, because trim() is called on it before it is stored.
     */
    public void setStatus(String status) {
        this.status = status.trim();
    }

    public String galleryPhoto = "";
    public String galleryNotice = "";

    public int diamondCount = 0;

    public int likesCount = 0;

    /**
     * A standalone instance; initUserInterests fills only interestList and does not touch this
     * field.
     */
    public Interest interest = new Interest();
    public List<Interest> interestList = new ArrayList<Interest>();

    /**
     * Returns a new list in the map's insertion order, so callers can change the list without
     * touching profileBlocks.
     */
    public ArrayList<UserBlock> getBlocks() {
        return new ArrayList<UserBlock>(profileBlocks.values());
    }

    /**
     * Returns the live map, so any change a caller makes alters the blocks that saveUser will
     * write.
     */
    public Map<String, UserBlock> getBlocksMap() {
        return profileBlocks;
    }

    /**
     * Returns null when there is no avatar, which includes avatarURL holding the literal text
     * "null". Otherwise the URL goes to LPApplication.replaceFromEnd with "m_" as the replacement,
     * using "@" as the marker when the URL contains one and "b_" otherwise.
     */
    public String getAvatar() {
        // возвращаем юрл мелкого авотара
        if (avatarURL != null && avatarURL.length() > 0 && !"null".equals(avatarURL)) {
            if (avatarURL.contains("@")) {
                return LPApplication.replaceFromEnd(avatarURL, "@", "m_");
            } else {
                return LPApplication.replaceFromEnd(avatarURL, "b_", "m_");
            }
        }
        return null;
    }

    /**
     * Unlike getAvatar, only URLs containing "@" are rewritten, with "b_". Any other non-empty
     * URL, including the text "null", is returned unchanged, and an empty or null URL gives null.
     */
    public String getBigAvatar() {
        // возвращаем юрл большого авотара
        String avatarBigURL = null;
        if (avatarURL != null && avatarURL.length() > 0) {
            avatarBigURL = avatarURL;
            avatarBigURL = avatarURL.contains("@") ? LPApplication.replaceFromEnd(avatarBigURL, "@", "b_") : avatarBigURL;
        }
        return avatarBigURL;
    }

    /**
     * Applies a server response only when "errno" is 0, and a missing key also reads as 0.
     * Otherwise no field changes, and an LPResponse with the code, the message and the raw JSON is
     * returned. On success it updates the fields, the profile blocks and the main album, and
     * returns an empty LPResponse. Nothing is written to the database here; saveUser must be
     * called to store the changes.
     */
    public LPResponse updateUserData(JSONObject result) {
        synchronized (this) {
            int errno = result.optInt("errno");
            if (errno == 0) {
                synchronized (this) {
                    login = result.optString("login", "");
                    // login must be assigned before this call, because setUID hashes its bytes.
                    uid = setUID();

                    // In org.json, optString without a fallback returns "" for a missing key, so
                    // these string fields become empty rather than null.
                    avatarURL = result.optString("foto");
                    name = result.optString("name");
                    likes = result.optInt("own_like");
                    sexId = result.optInt("sex");
                    age = result.optInt("age");
                    zodiac = result.optInt("zodiac");

                    currentAppClientId = result.optInt("client");

                    countryId = result.optInt("country");
                    regionId = result.optInt("region");
                    cityId = result.optInt("city");

                    countryName = result.optString("country_n", "");
                    regionName = result.optString("region_n", "");
                    cityName = result.optString("city_n", "");

                    intim = result.optInt("intim");

                    int star = result.optInt("elite");
                    isStar = star != 0;

                    birth = result.optString("birth");
                    // A missing "orient" gives 1, while the other int fields here fall back to 0.
                    orientId = result.optInt("orient", 1);
                    status = result.optString("status", "");

                    hasGifts = result.optInt("gifts", 0) != 0;

                    map_x = result.optInt("map_x", 0);
                    map_y = result.optInt("map_y", 0);

                    karma = result.optInt("karma", 0);
                    nick = result.optString("nick");

                    geoChatAvatarURL = result.optString("avaurl");
                    streamChannelId = result.optString("translation");

                    galleryPhoto = result.optString("gal_foto", "");
                    galleryNotice = result.optString("gal_notice", "");

                    // The server flag is inverted, with 0 meaning calls are allowed. The fallback
                    // is the current state written in the server's encoding, so a missing key
                    // keeps the state. For example, enabled true gives tmp 0; with the key absent
                    // tmp stays 0 and enabled stays true, while "is_disable_income_call": 1 gives
                    // false.
                    int tmp = isVideoCallRecieveEnabled ? 0 : 1;
                    tmp = result.optInt("is_disable_income_call", tmp);
                    isVideoCallRecieveEnabled = tmp == 0; // 0 - TRUE, 1 - FALSE;
                }

                // The ProfileManager layout decides which blocks and attributes exist; the JSON
                // only supplies their values.
                Map<String, ProfileBlock> blocks = ProfileManager.getBlocks();
                JSONObject bl = result.optJSONObject("blocks");
                synchronized (profileBlocks) {
                    // When "blocks" is absent, profileBlocks and its outDated flags are left as
                    // they were.
                    if (bl != null) {

                        // Every stored block starts out flagged outdated, and only blocks named in
                        // the layout are unflagged below. saveUser deletes the ones still flagged,
                        // so a block dropped from the layout disappears on the next save.
                        for (UserBlock userBlock : profileBlocks.values()) {
                            userBlock.outDated = true;
                        }

                        for (ProfileBlock pBlock : blocks.values()) {
                            JSONObject blockJO = bl.optJSONObject(pBlock.name);
                            UserBlock userBlock = null;
                            if (profileBlocks.containsKey(pBlock.name)) {
                                userBlock = profileBlocks.get(pBlock.name);
                            } else {
                                userBlock = new UserBlock(pBlock.name);
                            }
                            // A block in the layout is kept even when the JSON has no entry for
                            // it; in that case each of its attributes gets the value "".
                            userBlock.outDated = false;
                            for (UserBlockAttr uba : userBlock.getAttributesMap().values()) {
                                uba.outDated = true;
                            }

                            for (ProfileAttrAbstract paa : blocks.get(pBlock.name).getElements().values()) {
                                // "" is used when the block or the attribute is missing from the
                                // JSON, so the attribute is still kept, with an empty value.
                                String value = "";
                                if (blockJO != null && blockJO.has(paa.name)) {
                                    value = blockJO.optString(paa.name, null);
                                }
                                // A null value skips the attribute, so it stays flagged outdated
                                // and saveUser deletes it.
                                if (value == null) {
                                    continue;
                                }
                                // The "disabled" attribute also sets the block's enabled state:
                                // "0" enables the block and any other value disables it. It is
                                // still stored below as an ordinary attribute.
                                if ("disabled".equals(paa.name)) {
                                    userBlock.setEnable(value.equals("0"));
                                }
                                UserBlockAttr attr = null;
                                if (userBlock.getAttributesMap().containsKey(paa.name)) {
                                    attr = userBlock.getAttributesMap().get(paa.name);
                                    attr.setValue(value);
                                } else {
                                    attr = new UserBlockAttr(paa.name, value);
                                }
                                attr.outDated = false;
                                userBlock.put(attr);
                            }
                            // Putting an existing key again keeps its place in the LinkedHashMap,
                            // while new blocks are added at the end.
                            profileBlocks.put(pBlock.name, userBlock);

                        }


                    }
                }


                // Runs after the fields are copied, so that the avatarURL taken from a matching
                // album photo replaces the one set from "foto" above.
                initMainAlbum(result);


                return new LPResponse();
            } else {


                // An empty or missing "error" is replaced by a fixed fallback message.
                String errorString = result.optString("error");
                if (errorString == null || errorString.length() == 0) {
                    errorString = "Не удалось загрузить данные пользователя. Повторите попытку позже.";
                }
                return new LPResponse(errno, errorString, result.toString());
            }
        }
    }

    /**
     * The uid is the CRC32 of the login bytes, zero-padded to 17 bytes, so logins that differ only
     * in trailing zero bytes collide. All login bytes are hashed; logins longer than 17 bytes are
     * not padded.
     */
    private long setUID() {
        long result = 0;
        // getBytes() uses the platform's default charset, so for non-ASCII logins the uid depends
        // on that encoding.
        byte[] loginBytes = login.getBytes();
        byte[] bytes = new byte[Math.max(17, loginBytes.length)];
        System.arraycopy(loginBytes, 0, bytes, 0, loginBytes.length);
        CRC32 checksum = new CRC32();
        checksum.update(bytes);
        result = checksum.getValue();

        return result;
    }

    @Column(name = "hasGifts")
    public boolean hasGifts;

    @Column(name = "map_x")
    public int map_x;
    @Column(name = "map_y")
    public int map_y;
    @Column(name = "karma")
    public int karma;

    @Column(name = "geoChatAvatarURL")
    public String geoChatAvatarURL = null;

    public boolean isORMInitializated = false;

    /**
     * Replaces the in-memory albums and blocks with the rows linked to this user through the
     * "user" or "otherUser" column. mainAlbum is replaced only when a row flagged isMain is found;
     * otherwise the previous object stays.
     */
    public synchronized void initORMData() {
        long uStartTime = System.currentTimeMillis();
        albums.clear();
        String ownerType = this instanceof User ? "user" : "otherUser";
        List<Album> atmp = getMany(Album.class, ownerType);
        if (atmp != null && atmp.size() > 0) {
            for (Album a : atmp) {
                a.initORMData();
                // If several rows are flagged main, the last one read becomes mainAlbum, and none
                // of them is added to albums.
                if (a.isMain) {
                    synchronized (mainAlbum) {
                        mainAlbum = a;
                    }
                } else {
                    synchronized (albums) {
                        albums.add(a);
                    }
                }
            }
        }
        // profileBlocks is cleared even when no rows are found, which leaves the user with no
        // blocks. Blocks are keyed by name, so rows that share a name collapse to the last one
        // read.
        synchronized (profileBlocks) {
            profileBlocks.clear();
            ownerType = this instanceof User ? "user" : "otherUser";
            List<UserBlock> btmp = getMany(UserBlock.class, ownerType);
            if (btmp != null && btmp.size() > 0) {
                for (UserBlock b : btmp) {
                    profileBlocks.put(b.name, b);
                    b.initORMData();
                }
            }
        }
        // The timing is only logged, at verbose level, under the "TEST" tag.
        long uEndTime = System.currentTimeMillis();
        Log.v("TEST", "user:" + login + " time:" + (uEndTime - uStartTime));
    }

    /**
     * Stores what updateUserData and initAllAlbums left in memory. Outdated albums, blocks and
     * attributes are deleted from the database and from memory, and the rest are linked to this
     * user and saved. The locks are taken one at a time: the main album first, then albums, then
     * profileBlocks.
     */
    public synchronized void saveUser() {
        synchronized (mainAlbum) {
            if (this instanceof User) {
                mainAlbum.user = (User) this;
            } else {
                mainAlbum.otherUser = (OtherUser) this;
            }
            mainAlbum.saveAlbum();
        }

        // Outdated albums are collected first and removed in a second loop, because removing from
        // the list while iterating over it would throw ConcurrentModificationException.
        synchronized (albums) {
            ArrayList<Album> delList = new ArrayList<Album>();
            for (Album a : albums) {
                if (a.outDated) {
                    delList.add(a);
                }
            }
            for (Album a : delList) {
                new Delete().from(Album.class).where("_id = ?", a.getId()).execute();
                albums.remove(a);
            }
            for (Album a : albums) {
                if (this instanceof User) {
                    a.user = (User) this;
                } else {
                    a.otherUser = (OtherUser) this;
                }
                a.saveAlbum();
            }
        }

        synchronized (profileBlocks) {
            ArrayList<UserBlock> delList = new ArrayList<UserBlock>();
            for (UserBlock ub : profileBlocks.values()) {
                if (ub.outDated) {
                    delList.add(ub);
                }
            }
            for (UserBlock ub : delList) {
                new Delete().from(UserBlock.class).where("_id = ?", ub.getId()).execute();
                profileBlocks.remove(ub.name);
            }
            // Only new blocks, which have no id yet, are saved here; existing block rows are not
            // rewritten, only their attributes are. A block is saved before its attributes so that
            // attr.userBlock refers to a row that already has an id.
            for (UserBlock ub : profileBlocks.values()) {
                if (ub.getId() == null) { // new ORM Object
                    if (this instanceof User) {
                        ub.user = (User) this;
                    } else {
                        ub.otherUser = (OtherUser) this;
                    }
                    ub.save();
                }

                ArrayList<UserBlockAttr> delAttrList = new ArrayList<UserBlockAttr>();
                for (UserBlockAttr attr : ub.getAttributesMap().values()) {
                    if (attr.outDated) {
                        delAttrList.add(attr);
                    }
                }
                for (UserBlockAttr attr : delAttrList) {
                    new Delete().from(UserBlockAttr.class).where("_id = ?", attr.getId()).execute();
                    ub.getAttributesMap().remove(attr.name);
                }
                for (UserBlockAttr attr : ub.getListAttr()) {
                    // Attributes with an empty value are written only when they already have a row,
                    // so a cleared value replaces the one from an earlier save.
                    if (attr.getValue().length() > 0 || attr.getId() != null) {
                        attr.userBlock = ub;
                        attr.save();
                    }
                }
            }
        }
    }

    /**
     * Starts as an empty album flagged main. initMainAlbum fills it, and initORMData may replace
     * it with a loaded one.
     */
    public Album mainAlbum = new Album(true);
    public List<Album> albums = new ArrayList<Album>();

    /**
     * Merges the "albums" array into albums by id. Matching albums are updated in place, new ones
     * are added at the end, and ones missing from the array stay outDated for saveUser to delete.
     * If the key is absent, nothing changes.
     */
    public void initAllAlbums(JSONObject result) {

        JSONArray allAlbums = result.optJSONArray("albums");
        if (allAlbums == null) {
            return;
        }
        for (Album a : albums) {
            a.outDated = true;
        }
        for (int i = 0; i < allAlbums.length(); i++) {
            JSONObject jo = allAlbums.optJSONObject(i);
            // A missing id reads as 0, so an entry without an id matches a stored album whose id
            // is 0. Each match is a linear scan, so n server albums against m stored albums take
            // up to n*m comparisons.
            int aId = jo.optInt("id", 0);
            Album a = new Album(false);
            boolean existing = false;
            for (Album ali : albums) {
                if (ali.id == aId) {
                    a = ali;
                    existing = true;
                    break;
                }
            }

            a.init(jo);
            a.outDated = false;

            if (!existing) {
                albums.add(a);
            }
        }


    }

    /**
     * Reads photos from "foto", or from "photos" when "foto" is not an array, and returns with no
     * change if neither is present. For example, "ava_idx": 2 with three photos takes the id of
     * the third photo as avatarPhotoId; with only two photos the index is out of range and
     * avatarPhotoId keeps its old value.
     */
    public void initMainAlbum(JSONObject result) {

        JSONArray foto = result.optJSONArray("foto");
        if (foto == null) {
            foto = result.optJSONArray("photos");
        }
        if (foto == null) {
            return;
        }

        int index = result.optInt("ava_idx", 0);
        if (foto.length() > index) {
            JSONObject ph = foto.optJSONObject(index);
            if (ph != null) {
                avatarPhotoId = ph.optInt("id");
            }
        }

        // The whole response is passed, not only the array, so Album.init reads the keys it needs
        // from it.
        mainAlbum.init(result);

        // avatarURL changes only when the album contains a photo with that id.
        if (mainAlbum.photos.size() > 0) {
            Photo ph = mainAlbum.getPhotoById(avatarPhotoId);
            if (ph != null) {
                avatarURL = ph.mUrl;
            }
        }

    }

    /**
     * Uses only the first element of "albums". It returns -1 with a load error when the array is
     * missing or empty. It returns -10 with a wrong-password message when that element has no
     * "foto" key; in that case the album's photos are flagged outdated and nothing else changes.
     * An empty LPResponse means success.
     */
    public LPResponse initCurrentAlbum(Album album, JSONObject result) {

        JSONArray allAlbums = result.optJSONArray("albums");
        if (allAlbums == null) {
            return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_cant_load_album), result.toString());
        }
        if (allAlbums.length() == 0) {
            return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_cant_load_album), result.toString());
        }
        JSONObject joAlbum = allAlbums.optJSONObject(0);

        if (joAlbum.has("foto")) {
            album.init(joAlbum);
        } else {
            for (Photo ph : album.photos) {
                ph.outDated = true;
            }
            return new LPResponse(-10, LPApplication.getInstance().getString(R.string.err_wrong_album_password), result.toString());
        }
        return new LPResponse();
    }


    /**
     * Computes the age in whole years from birth, parsed with DateParser.SDF_BIRTHDAY, without
     * reading the age field. One year is subtracted when today's day of the year comes before the
     * birth day; for example, someone born on day 200 of 1990 is 30 - 1 = 29 on day 150 of 2020.
     */
    public String getAge (){
        String fixedAge;
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(DateParser.stringToDate(birth, DateParser.SDF_BIRTHDAY));
        int tmpAge = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            tmpAge--;
        }
        fixedAge = new Integer(tmpAge).toString();
        return fixedAge;
    }
    @Column(name = "zodiac")
    public int zodiac;
    /**
     * zodiac is 1-based, so 1 reads LPApplication.zodiac[0]; the default 0 would use index -1 and
     * throw. The sign name then keys zodiacMap for a resource id, and unboxing a missing entry
     * would also throw.
     */
    public int  getZodiacResId (){
        String sign = LPApplication.zodiac[zodiac-1];
        return LPApplication.zodiacMap.get(sign);
    }
    public String getZodiacName () {
        String sign = LPApplication.zodiac[zodiac-1];
        return  sign;
    }
    /**
     * Returns the most specific non-empty name, trying city, then region, then country, and gives
     * "" if all are empty. The result is also stored in locationName.
     */
    public String getLocationName (Context ctx){
        if (cityName != null && !cityName.isEmpty()){
            locationName = cityName;
        }else{
            if (regionName != null && !regionName.isEmpty()){
                locationName = regionName;
            }else{
                if (countryName != null && !countryName.isEmpty()){
                    locationName = countryName;
                }else{
                    locationName = "";
                }
            }
        }
        return locationName;
    }
    @Column(name = "currentAppClientId")
    public int currentAppClientId;

    /**
     * uid and login are both unique with REPLACE on conflict, so saving a user whose uid or login
     * matches an existing row replaces that row instead of failing.
     */
    @Column(name = "uid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long uid;
    @Column(name = "login", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String login;// логин

    public boolean streamFavorite = false;

    /**
     * Keyed by block name; the insertion order sets the order that getBlocks returns.
     */
    protected Map<String, UserBlock> profileBlocks = new LinkedHashMap<String, UserBlock>();

    // парсим все интересы пользователя из json в объект
    public void initUserInterests (JSONObject result) {
        // Precondition: "tags" must be present, because length() is called on the array. The list
        // is cleared and then rebuilt in the order of the JSON array.
        JSONArray tagsArray = result.optJSONArray("tags");
        interestList.clear();

        for (int t = 0; t < tagsArray.length(); t++) {
            JSONObject jo = tagsArray.optJSONObject(t);
            Interest tmp = new Interest();
            tmp.init(jo);
            interestList.add(tmp);
        }
    }
    public boolean isFromRussia (){
        return countryId == 3159;
    }
    /**
     * Turns one attribute into display text through the layout element's convertValueToString. If
     * the user block lacks the attribute, it is treated as the value "0". Any exception, such as
     * one from an unknown blockName, is printed and falls through to the fallback. A null or empty
     * result becomes the str_not_set_value string.
     */
    public String getAttStringValue (String blockName, String attrName){
        String result = "";
        try {
            ProfileBlock rootBlock = ProfileManager.getBlocks().get(blockName);
            ProfileAttrAbstract element = rootBlock.getElements().get(attrName);
            UserBlock userBlock = getBlocksMap().get(blockName);
            if (userBlock != null && element != null) {
                UserBlockAttr attrib = userBlock.getAttribut(attrName);
                if (attrib == null) {
                    attrib = new UserBlockAttr(attrName, String.valueOf(0));
                }
                result = element.convertValueToString(this, attrib);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
       if (result == null || result.isEmpty()){
           result = LPApplication.getInstance().getString(R.string.str_not_set_value);
       }
        return result;
    }
    /**
     * Returns the raw stored value of the named attribute, or null when the block or the attribute
     * is absent. Only the first block with that name is checked, because the loop returns inside
     * it either way.
     */
    public String getBlockAttributeValue (String blockName, String attributeName){
        for (UserBlock ub: getBlocks()) {
            if (!blockName.equals(ub.name))
                continue;

            ProfileBlock pBlock = ProfileManager.getBlocks().get(ub.name);

            for (UserBlockAttr attr: ub.getListAttr()) {
                if (!attributeName.equals(attr.name))
                    continue;
                return attr.mValue;
            }
            return null;
        }
        return null;
    }

}
