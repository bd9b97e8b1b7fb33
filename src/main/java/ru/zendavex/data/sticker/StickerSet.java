/*
 * Persisted sticker set row holding ownership, price, sort order and panel visibility, plus the
 * in-memory stickers of the set and the static base URLs and density used to build image
 * addresses. Rows are unique by stickerSetId. The URL getters insert the set id and a density
 * suffix into the matching base URL.
 */
package ru.zendavex.data.sticker;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import ru.zendavex.app.LPApplication;

@Table(name = "stickerset", id = "_id")
public class StickerSet extends Model implements Serializable{

    /**
     * Saving a set whose id is already stored replaces that row instead of failing.
     */
    @Column(name = "stickerSetId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int stickerSetId;

    @Column(name = "stickerSetName")
    public String stickerSetName;

    @Column(name = "isOwned")
    public boolean isOwned;

    @Column(name = "cost")
    public int cost;

    @Column(name = "isNew")
    public boolean isNew;

    @Column(name = "sortPosition")
    public int sortPosition;

    /**
     * A new set shows on the panel unless this is changed.
     */
    @Column(name = "isVisibleOnPanel")
    public boolean isVisibleOnPanel = true;

    //базовые URL картинок, последний "@" в них заменяется на id и множитель плотности
    public static String
            img_stickerset_panel_icon_url_base,
            img_stickerset_url_base,
            img_sticker_url_base;

    //кол-во новых стикерсетов
    public static int newStickerSetCounter;

    //стикеры сета по id
    public Map<Integer, Sticker> stickerSetMap = new TreeMap<>();

    /**
     * No-argument constructor, so the ORM can create an instance before the filler loads its
     * columns.
     */
    public StickerSet(){
        super();
    }

    public StickerSet(int stickerSetId, String stickerSetName, boolean isNew, int cost) {
        super();
        this.stickerSetId = stickerSetId;
        this.stickerSetName = stickerSetName;
        this.isNew = isNew;
        this.cost = cost;
    }

    //адрес картинки сета
    public String getStickerSetImageURL(){
        // Same id-plus-suffix scheme as in Sticker, for example 5x3 for set 5 at density 3.
        int density = getDensity();
        String appendix;
        if(density > 1) appendix = "x" + density;
        else appendix = "";
        String new_value = String.valueOf(stickerSetId) + appendix;
        return LPApplication.replaceFromEnd(img_stickerset_url_base, "@", new_value);
    }

    //адрес иконки сета для панели
    public String getStickerSetIconImageURL(){
        int density = getDensity();
        String appendix;
        if(density > 1) appendix = "x" + density;
        else appendix = "";
        String new_value = String.valueOf(stickerSetId) + appendix;
        return LPApplication.replaceFromEnd(img_stickerset_panel_icon_url_base, "@", new_value);
    }

    /**
     * A sticker whose id is already present replaces the old one, and the TreeMap keeps stickers
     * sorted by id.
     */
    public void addSticker(Sticker sticker) {
        this.stickerSetMap.put(sticker.stickerId, sticker);
    }

    //базовый размер стикера
    private static int baseStickerSize = 150;
    //максимальный уровень плотности
    private final static int max_density = 3;
    /**
     * Picks the highest density from 3 down to 2 at which more than two stickers of 150 times that
     * density fit across the screen width, otherwise 1. For 1080 px, 1080/450 is 2.4, which gives
     * 3. For 720 px, 720/450 is 1.6 and then 720/300 is 2.4, which gives 2. For 480 px no density
     * passes, so the result is 1.
     */
    public static int getDensity(){
        int current_density = max_density;
        while (current_density > 1) {
            if (((float) LPApplication.displayMetrics.widthPixels / (float) (baseStickerSize * current_density)) > 2)
                break;//по ширине экрана помещается больше двух стикеров - плотность найдена
            current_density--;
        }
        return current_density;
    }
}
