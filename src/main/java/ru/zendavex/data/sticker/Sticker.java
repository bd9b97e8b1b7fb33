/*
 * Serializable sticker with its set id and pixel size, which builds its image address from
 * StickerSet's shared sticker base URL and the density that StickerSet computes.
 */
package ru.zendavex.data.sticker;

import java.io.Serializable;

import ru.zendavex.app.LPApplication;

public class Sticker implements Serializable {

    public int stickerId;
    public int stickerSetId;
    public int width;
    public int height;

    public Sticker(int stickerId, int stickerSetId, int width, int height) {
        this.stickerId = stickerId;
        this.stickerSetId = stickerSetId;
        this.width = width;
        this.height = height;
    }

    //адрес картинки стикера: последний "@" базового адреса заменяется на id стикера и множитель плотности
    public String getStickerImageURL(){
        int density = StickerSet.getDensity();
        String appendix;
        // For example, with density 2 and stickerId 17 the inserted text is 17x2; at density 1 it
        // is just 17.
        if(density > 1) appendix = "x" + density;
        else appendix = "";
        String new_value = String.valueOf(stickerId) + appendix;
        return LPApplication.replaceFromEnd(StickerSet.img_sticker_url_base, "@", new_value);
    }
}
